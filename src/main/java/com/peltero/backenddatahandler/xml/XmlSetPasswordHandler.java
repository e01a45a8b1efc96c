/*
 * Sends a "ModifyPassword" XML request built from SetPasswordArgs, which carry the username plus
 * the current and new passwords, and adds the domain of the Mobilizer instance. The request goes
 * to a URL that is either passed in or built from the configured security servlet setting.
 * translate adds nothing to the output list; its only job is to turn a non-success status into a
 * PelteRoException that carries the backend's status description.
 */
package com.peltero.backenddatahandler.xml;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

/**
 * This class provides an XML based implementation of the setPassword operation.
 */
public final class XmlSetPasswordHandler 
    extends XmlHandler 
    implements BackendIdHandler {
    
    /**
     * Fixed at construction and attached to every request this handler builds.
     */
    private String setPasswordUrl;
    
    public XmlSetPasswordHandler(String url) 
		throws PelteRoException
	{
		// Passes a null list class, since this handler produces no objects.
		super("SetPassword", 5000, null);
        setPasswordUrl = url;
	}
		
    public XmlSetPasswordHandler() 
		throws PelteRoException
	{
		this(XmlHandler.makeUrl(Configuration.BackendServletSecurity.getValue()));
	}
    
    public BackendRequest createIdRequest(BackendSession bsess,
                                          BackendArgs bargs,
                                          Object iterObj)
        throws PelteRoException {

        // The message is built directly rather than through getBasicRequest, so the
        // addSecurityTags hook is not called for it.
        String transName = "ModifyPassword";

        try {
            BackendRequest message = new XmlMessage(transName, -1, DOMHelper.createNewDocument("RequestMessage"));
            message.setPathValue("TransactionName",transName);

            // bargs must be SetPasswordArgs; any other type fails this cast, and the catch below
            // wraps that failure.
            BackendArgsDef.SetPasswordArgs spwargs = (BackendArgsDef.SetPasswordArgs) bargs;
            message.setExistingPathValue("Payload/Username", spwargs.username);
            message.setExistingPathValue("Payload/Password", spwargs.curPassword);
            // The domain comes from the Mobilizer singleton, not from the arguments.
            message.setExistingPathValue("Payload/Domain", Mobilizer.
                                         getInstance().getDomain());
            message.setPathValue("Payload/NewPassword", spwargs.newPassword);


            // tack on url
            //
            message.setUrl(setPasswordUrl);

            return message;
        } catch (Exception exception) {
            // Every failure here, including the cast failure, is rethrown through the base helper
            // under the label "getAuthenticationRequest".
            throw AbstractBackendHandler.exception("getAuthenticationRequest",
                exception);
        }
    }

    public void translate(BackendSession bsess, 
    					BackendRequest request,
        				BackendResponse response, 
        				PKList output,
        				BackendArgs bargs,
        				Object iterObj)
    				throws PelteRoException {

        final String status = "Status";
		
		Element element = response.getElement();
		
		String statVal = DOMHelper.getElementValue(element, status); 		
			
		// The comparison ignores case, so "SUCCESS" also passes; on success the method returns
		// without adding anything to output.
		if (!statVal.equalsIgnoreCase("Success")) {
			String description = DOMHelper.getElementValue(element, "StatusDescription");
			// The backend's StatusDescription text becomes the exception message.
			throw new PelteRoException(description);
		}
		
    }

}
