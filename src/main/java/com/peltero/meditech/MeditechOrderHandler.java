/*
 * Fetches orders for each account, using MeditechOrder.xml for both the id and detail queries and
 * separate key and detail transactions. The payload limits the query to the last day. Each order
 * is identified by its backend mnemonic, and ids are assigned through the inherited mnemonic fixup
 * of the parent chain.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.SetInstance;
import com.peltero.utils.PKTimestamp;
import java.util.Calendar;

public class MeditechOrderHandler extends MeditechClinicalDataHandler
{
    static Class orderListClass = null;
    
    public MeditechOrderHandler() throws PelteRoException
    {
        // The list class is resolved once and cached in the static field. IteratorType.ACCOUNTS
        // makes the parent query per account.
        super("Order", 16, (orderListClass == null ? (orderListClass = classForName("com.peltero.datamodel.OrderList")) : orderListClass), IteratorType.ACCOUNTS );
    }
    
    String getDetailQueryDefinitionName()
    {
        return "MeditechOrder.xml";
    }

    String getIdQueryDefinitionName()
    {
        return "MeditechOrder.xml";
    }
    
    String getDetailTransactionName()
    {
        return TransactionMap.TRANSACTION_ORDER;
    }
    
    String getIdTransactionName()
    {
        return TransactionMap.TRANSACTION_ORDER_KEY;
    }
    
    String getPayloadValue(BackendSession bsess, BackendArgs bargs, PKList list)
    throws PelteRoException
    {
        // just look back one day
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        // The cutoff is the end of today moved back one calendar day, which is the end of
        // yesterday. This is a far shorter window than the 30 days used for notes.
        past.add(Calendar.DATE, -1);
        return createDaysBackArgString(past, list, bsess);
    }
    
    String getClinicalDataInstanceIdentifier(Object o)
    {
    	  // The object must be a SetInstance. Any other type fails with ClassCastException.
    	  SetInstance inst = (SetInstance) o;
    	  return inst.getBackendMnemonic();
    }

    /**
     * Turns a missing class into NoClassDefFoundError so the lookup can be used inside the super()
     * argument.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
