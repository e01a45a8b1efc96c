/*
 * Sends a ModifyPassword request to a separate URL, by default the one built from the backend
 * servlet security setting. The request carries the user name, the current and new passwords and
 * the Mobilizer domain. Any status other than Success in the reply becomes an exception that
 * carries the status description.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

class CernerSetPasswordHandler extends CernerHandler implements BackendIdHandler {
	/**
	 * Target URL set on every request. It is fixed when the handler is constructed.
	 */
	private String setPasswordUrl;

	public CernerSetPasswordHandler(String setPasswordUrl)
			throws PelteRoException {
		super("SetPassword", 5000, null);

		this.setPasswordUrl = setPasswordUrl;
	}

	public CernerSetPasswordHandler() throws PelteRoException {
		this(XmlHandler.makeUrl(Configuration.BackendServletSecurity.getValue()));
	}

	public BackendRequest createIdRequest(BackendSession bsess,
			BackendArgs args, Object iterobj) throws PelteRoException {
		
		String transName = "ModifyPassword"; //$NON-NLS-1$
		try {
			// Any failure while the message is built is rethrown as a PelteRoException.
			BackendRequest request = new XmlMessage(transName, -1, DOMHelper
					.createNewDocument("RequestMessage")); //$NON-NLS-1$
			// This handler builds its own RequestMessage document instead of calling
			// getBasicRequest, so the transaction name is written here by hand.
			request.setPathValue("TransactionName", transName); //$NON-NLS-1$

			BackendArgsDef.SetPasswordArgs spwargs = (BackendArgsDef.SetPasswordArgs) args;
			// Username, current password and domain go through setExistingPathValue, while the new
			// password uses setPathValue. args must be SetPasswordArgs; otherwise the cast throws,
			// and the catch turns that into a PelteRoException.
			request.setExistingPathValue("Payload/Username", spwargs.username); //$NON-NLS-1$
			request
					.setExistingPathValue("Payload/Password", spwargs.curPassword); //$NON-NLS-1$
			request.setExistingPathValue("Payload/Domain", Mobilizer //$NON-NLS-1$
					.getInstance().getDomain());
			request.setPathValue("Payload/NewPassword", spwargs.newPassword); //$NON-NLS-1$
			request.setUrl(setPasswordUrl);

			return request;
		} catch (Exception e) {
			throw AbstractBackendHandler.exception("getAuthenticationRequest", e); //$NON-NLS-1$
		}

	}

    public void translate(
            BackendSession bsess,
            BackendRequest request,
            BackendResponse response,
            PKList list,
            BackendArgs args,
            Object iterobj) throws PelteRoException {
        
		Element ele = response.getElement();
        String status = DOMHelper.getElementValue(ele, "Status");

        // The comparison ignores case, so SUCCESS or success also pass. The list is left untouched
        // either way.
        if (!status.equalsIgnoreCase("Success")) {
        	String desc = DOMHelper.getElementValue(ele, "StatusDescription");
        	throw new PelteRoException(desc);
        }
    }
}
