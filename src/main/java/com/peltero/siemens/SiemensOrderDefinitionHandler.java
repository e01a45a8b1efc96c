/*
 * Supplies a single fixed order definition labelled ALL instead of querying the backend.
 * createIdRequest returns null, and translate ignores the request and response, appending that one
 * entry to the list on each call.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.OrderDefinition;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.PKList;

public class SiemensOrderDefinitionHandler extends SiemensHandler {

    public SiemensOrderDefinitionHandler() throws PelteRoException {
        super(
                "OrderDefinition",
                500,
                OrderDefinitionList.class);
        // Paired with createIdRequest returning null below; translate reads neither request nor
        // response, so it needs no backend message.
        setWantNullRequestTranslated(true);
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
            PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
        // generate a ALL order definition
        OrderDefinition od = new OrderDefinition();
        // Id 1 matches SiemensOrderHandler.SET_DEFINITION_ID, which every order that handler
        // builds carries as its set definition id.
        od.setId(1);
        od.setLabel("ALL");
        od.setMeaning("ALL");
        od.setParentId(0);
        list.add(od);
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj)
            throws PelteRoException {
        return null;
    }

}
