/*
 * Logs the user in. createIdRequest builds a "SecurityLogin" XML message from the user's name and
 * password and the domain from Mobilizer. translate then reads the response: it rejects password
 * errors, records the status, and maps user details and position through UserDetail.xml and
 * UserPosition.xml. The resulting detail user is written into the session's CodigentToken and into
 * args, and its id and position are copied back onto the original user. The session's backend
 * token must be a CodigentToken.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

/**Logs the user in and loads the user's details and position.*/
public class CodigentStatusHandler extends CernerHandler implements BackendIdHandler {
    public CodigentStatusHandler() throws PelteRoException {
        super("Status", 5000, null);
    }

    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
        String transName = "SecurityLogin";
        try {
            BackendRequest request = new XmlMessage(transName, -1L, DOMHelper.createNewDocument("RequestMessage"));
            request.setPathValue("TransactionName", transName);
            User user = args.getUser();
            request.setExistingPathValue("Payload/Username", user.getUserName());
            request.setExistingPathValue("Payload/Password", user.getPassword());
            request.setExistingPathValue("Payload/Domain", Mobilizer.getInstance().getDomain());
            return request;
        } catch (Exception ex) {
            // Any failure while building the message, such as a null user, is rethrown as the
            // wrapped exception labelled getAuthenticationRequest.
            throw AbstractBackendHandler.exception("getAuthenticationRequest", ex);
        }
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, 
                          PKList list, BackendArgs args, Object iterobj)
      throws PelteRoException {
        User user = args.getUser();
        Element element = response.getElement();

        String errorType = DOMHelper.getElementValue(element, "ErrorType");
        // Case-insensitive substring test: an ErrorType of "InvalidPassword" lowers to
        // "invalidpassword", contains "password" and throws. A null or any other error type falls
        // through to normal translation.
        if(errorType != null && errorType.toLowerCase().indexOf("password") > -1)	
        	throw new PelteRoPasswordException("Incorrect password");

        // Status is kept on the incoming user first, because the detail user is a separate object
        // built from the same response below.
        user.setStatus(DOMHelper.getElementValue(element, "Status"));
        user.setStatusDescription(DOMHelper.getElementValue(element, "StatusDescription"));
        
        UserList templist = new UserList();
        defaultTranslator(bsess, request, response, "UserDetail.xml", templist, true);
        // Only the first mapped user is used; no match aborts the login.
        if (templist.size() == 0) throw new PelteRoException("error getting user details");
        User detailUser=(User) templist.getObjectByIndex(0);

        PositionList allowableRelts = new PositionList();
        defaultTranslator(bsess, request, response, "UserPosition.xml", allowableRelts, false);
        // Likewise only the first position is used, and none is an error.
        if (allowableRelts.size() == 0) throw new PelteRoException("error getting user position details");
        detailUser.setPosition(allowableRelts.getPositionByIndex(0));
        
        // Status flows to the detail user, and id and position flow back to the original, so both
        // objects agree afterwards.
        detailUser.setStatus(user.getStatus());
        detailUser.setStatusDescription(user.getStatusDescription());
        user.setId(detailUser.getId());
        user.setPosition(detailUser.getPosition());
        
        // A token of any other type fails here with a ClassCastException.
        CodigentToken token = (CodigentToken) bsess.getBackendToken();
        token.setUser(detailUser);
        
        // Anything reading args after this call gets the detail user in place of the one passed
        // in.
        args.setUser(detailUser);
 
    }
}
