/*
 * Adapts the inherited personnel handler to one backend. Id requests ask for the personnel list
 * key, and replies are translated with DukePersonnel.xml for detail requests or
 * DukePersonnelId.xml for id requests. Objects parsed without an id get one from mnemonic mapping.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.wellogic.WellogicPersonnelHandler;

public class DukePersonnelHandler extends WellogicPersonnelHandler {

// Constructors
    public DukePersonnelHandler() throws PelteRoException {
        // Registers the XSLT property name ReadPatientManagerPrsnlList under key 2L.
        setXsltPropertyNames(2L, "ReadPatientManagerPrsnlList");
    }
// Methods
    @Override
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterObj)
               throws PelteRoException {
        BackendRequest request = getBasicRequest(bsess, args, "ReadPatientManagerPrsnlListKey");
        // Only personnel in the group class whose meaning is "PelteRo" are listed.
        request.setPathValue("Payload/PrsnlGroupClass/Meaning", "PelteRo");
        return request;
    }

    @Override
	public void translate(
        BackendSession bsess,
        BackendRequest request,
        BackendResponse response,
        PKList list,
        BackendArgs args,
        Object iterObj) throws PelteRoException {
        // The two branches differ only in the query file and the final flag, which is false for
        // details and true for ids.
        if (args.isDetailRequest())
            defaultTranslator(bsess, request, response, "DukePersonnel.xml", list, false);
        else
            defaultTranslator(bsess, request, response, "DukePersonnelId.xml", list, true);
    }
    /**
     * Maps mnemonics to ids only for an object with id 0, and only while the active backend name
     * matches the literal checked here.
     */
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
        if (Mobilizer.getInstance().getBackendName().equals("Duke") && o.getIdNoException() == 0) 
           DukeBackend.mapMnemonicsToIds(log, o);   
    }
}
