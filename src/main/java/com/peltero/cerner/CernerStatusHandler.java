/*
 * Logs a user in against the backend with the user's stored credentials and records the outcome on
 * that user. createIdRequest builds a SecurityLogin XML message with username, password and
 * domain; translate then reads the reply, throwing PelteRoPasswordException for password errors
 * and otherwise copying Status and StatusDescription onto the User taken from the args. Both
 * methods read the user from args, so they expect args that carry a user.
 */
package com.peltero.cerner;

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
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.User;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

public class CernerStatusHandler extends CernerHandler
    implements BackendIdHandler {

    public CernerStatusHandler() throws PelteRoException {
        super("Status", 5000, null);
    }

    /**
     * Builds a SecurityLogin request from the user's stored credentials.
     */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
        final String transName = "SecurityLogin";
        try {
            // Each call builds a fresh RequestMessage document with id -1. Any failure while
            // building it, such as args with no user, is rethrown through
            // AbstractBackendHandler.exception under the name getAuthenticationRequest.
            BackendRequest request = new XmlMessage(transName, -1, DOMHelper.createNewDocument("RequestMessage"));
            request.setPathValue("TransactionName", transName);

            User user = args.getUser();
            request.setExistingPathValue("Payload/Username", user.getUserName());
            request.setExistingPathValue("Payload/Password", user.getPassword());
            request.setExistingPathValue("Payload/Domain", Mobilizer.getInstance().getDomain());

            return request;
        } catch (Exception e) {
            throw AbstractBackendHandler.exception("getAuthenticationRequest", e);
        }
        
    }

    public void translate(
            BackendSession bsess,
            BackendRequest request,
            BackendResponse response,
            PKList list,
            BackendArgs args,
            Object iterobj) throws PelteRoException {
        
        // The status is written onto the User held by these args, the same object whose
        // credentials createIdRequest sends when both calls get the same args.
        User user = args.getUser();

        Element ele = response.getElement();
        
        // A missing ErrorType comes back as null and passes the password check below.
        String errorType = DOMHelper.getElementValue(ele, "ErrorType");
        
        // Any ErrorType containing "password" (case ignored) throws before the user is touched, so
        // the user's status keeps its old value.
        if (errorType != null && errorType.toLowerCase().indexOf("password") > -1) {
            throw new PelteRoPasswordException("Incorrect password");
        }
        
        // In every other case, status and description are copied onto the user even when they
        // report a failure or are absent.
        user.setStatus(DOMHelper.getElementValue(ele, "Status"));
        user.setStatusDescription(DOMHelper.getElementValue(ele, "StatusDescription"));

    }
}
