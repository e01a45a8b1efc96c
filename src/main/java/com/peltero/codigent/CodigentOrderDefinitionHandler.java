/*
 * Builds order definitions from a reference code set whose name comes from the order-status
 * code-set configuration. translate obtains that code set through the base translation, then adds
 * it to the output as a set definition.
 */
package com.peltero.codigent;

import com.peltero.apps.OrderStatus;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerCodeSetAsSetDefinitionHandler;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.SetDefinitionList;
import com.peltero.utils.Configuration;

import java.util.HashSet;

public class CodigentOrderDefinitionHandler extends CernerCodeSetAsSetDefinitionHandler {

    private HashSet orderTypeSubset = new HashSet();

    public CodigentOrderDefinitionHandler() throws PelteRoException {
        super( "OrderDefinition", OrderDefinitionList.class, Configuration.AppOrderStatusCodeSet.getValue());
        String[] orderTypes = OrderStatus.getOrderTypes();
        for( int i=0; i < orderTypes.length; i++) {
            orderTypeSubset.add( orderTypes[i].toUpperCase());
        }
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
            PKList outList, BackendArgs args, Object iterobj ) throws PelteRoException {

        // baseTranslate fills outList and also returns the code set it read. The cast below needs
        // outList to be a SetDefinitionList, or it throws ClassCastException.
        ReferenceDataSet codeSet = baseTranslate(bsess, request, response, outList, args, iterobj);
        addCodeSetAsSetDefinition( (SetDefinitionList)outList, codeSet);
    }
}
