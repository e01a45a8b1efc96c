/*
 * Requests the personnel list for the "PKPDA" group class through "ReadPatientManagerPrsnlList".
 * It converts the reply with the CodigentPersonnel.xml definition through the inherited default
 * translator.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerPersonnelHandler;
import com.peltero.datamodel.PKList;

public class CodigentPersonnelHandler extends CernerPersonnelHandler {
    
    public CodigentPersonnelHandler() throws PelteRoException {
        setXsltPropertyNames(3L, null);
    }
    
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
    throws PelteRoException 
    {
		BackendRequest request = getBasicRequest(bsess, args, "ReadPatientManagerPrsnlList");
        // The group class meaning limits the backend list to one personnel group.
        request.setPathValue("Payload/PrsnlGroupClass/Meaning", "PKPDA");
        return request;
	}
    
	public void translate(BackendSession bsess, 
			 			  BackendRequest request, 
			 			  BackendResponse response, 
			 			  PKList list, 
			 			  BackendArgs args,
                          Object iterobj)
			   throws PelteRoException 
	{
		// The converted objects go into the caller's list, so nothing in this class filters the
		// reply.
		defaultTranslator(bsess, request, response, "CodigentPersonnel.xml", list, false);
	}
}
