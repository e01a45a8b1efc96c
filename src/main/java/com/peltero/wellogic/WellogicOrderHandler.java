/*
 * Configures the shared clinical-data handler for orders. The package-private getters supply the
 * key and detail transaction names, the two query definition files and the payload path to the
 * order ids. translate lets the superclass fill the list first and then, for detail requests only,
 * stamps each order with a new timestamp and set definition id 2.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Order;
import com.peltero.datamodel.PKList;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class WellogicOrderHandler 
	extends WellogicClinicalDataHandler
	implements BackendIdHandler, BackendDetailHandler 
{
    public WellogicOrderHandler()
		throws PelteRoException {
		// The list class is looked up once and cached in the static field below; later
		// constructions reuse it.
		super("Order", 500, orderListClass == null ?
                                 (orderListClass = classForName("com.peltero.datamodel.OrderList")) : orderListClass);
	}	
    
    String getKeyRequestName() {
		return "ReadPelteRoOrdersKey";
	}
	
    String getDetailPayloadPath() {
		return "Payload/OrderIds/OrderId";
	}
	
    String getDetailQueryDefinitionName() {
		return "WellogicOrder.xml";
	}
	
    String getDetailRequestName() {
		return "ReadPelteRoOrders";
	}
	
    String getIdQueryDefinitionName(){
		return "WellogicOrderId.xml";
	}
	
    public void translate(
		BackendSession bsess, 
		BackendRequest request, 
		BackendResponse response, 
		PKList list, 
		BackendArgs args,
		Object iterobj)
		throws PelteRoException {
		
		super.translate(bsess, request, response, list, args, iterobj);
		
		// Id requests keep the superclass result untouched; only detail lists are rewritten.
		if (args.isDetailRequest()){
			Iterator iter = list.iterator();
			while (iter.hasNext()){
				Order order = (Order)iter.next();
				order.setDate(new PKTimestamp());
				// Id 2 is the id that WellogicOrderDefinitionHandler gives to its "Lab"
				// definition.
				order.setSetDefId(2L);
			}
		}
	}
        
        static Class orderListClass;

        /**
         * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so a missing
         * list class fails construction with an Error instead of a PelteRoException.
         */
        static Class classForName(String className) {

        try {
          return Class.forName(className);
        } catch (java.lang.ClassNotFoundException cnfe) {
          throw new NoClassDefFoundError(cnfe.getMessage());
        }
      }
}
