/*
 * Requests the position list for the "PKPDA" group class through "ReadPatientManagerPositionList".
 * translate picks a converter definition by request kind and adds the converted positions to the
 * caller's list. The request and the translation run in that order for each reply.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerPositionHandler;
import com.peltero.datamodel.PKList;
import com.peltero.xmltranslator.XmlToObjectConverter;

public class CodigentPositionHandler extends CernerPositionHandler {

    public CodigentPositionHandler() throws PelteRoException {
    }
    
	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
    throws PelteRoException 
    {
		BackendRequest request = getBasicRequest(bsess, args, "ReadPatientManagerPositionList");
        request.setPathValue("Payload/PrsnlGroupClass/Meaning", "PKPDA");
        return request;
	}
	
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
            PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
		
		// Id requests use the Codigent id definition; detail requests use the shared Position.xml
		// definition.
		String xmlFilename = args.isIdRequest() ? "CodigentPositionId.xml" : "Position.xml";
        XmlToObjectConverter xmlConverter = createConverter(bsess, converterPathname(xmlFilename));
        // The converter reads the reply element in read-only form, and its results go in through
        // addAllIgnoreDuplicateIds rather than addAll.
        list.addAllIgnoreDuplicateIds(xmlConverter.generatePKList(request.getString(), response
                .getElementReadOnly(), true, true, this));
    }

}
