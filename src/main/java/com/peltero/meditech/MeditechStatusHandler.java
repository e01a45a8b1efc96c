/*
 * Logs a user in to Meditech and loads that user's details and first position. createIdRequest
 * sends the login transaction with the user name, password and current date. translate reads the
 * status from the reply and turns bad or expired password descriptions into exceptions. It then
 * parses user details and positions from the same reply. The resulting detail user replaces the
 * user on the session cookie and on the args.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoCustomPasswordException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.DOMHelper;

import java.util.Iterator;

import org.w3c.dom.Element;

public class MeditechStatusHandler extends MeditechMnemonicHandler implements BackendIdHandler {

	public MeditechStatusHandler() throws PelteRoException {
		super("Status", 5000, null);
	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
		TransactionMap.Entry entry = getTransactionEntry(TransactionMap.TRANSACTION_SECURITY_LOGIN);
		try {
			BackendRequest request = getBasicRequest(bsess, args, entry);
			User user = args.getUser();

			String username = user.getUserName();
			String password = user.getPassword();
			PKTimestamp currentTime = new PKTimestamp();
			String message = entry.getRequestName() + "|" + username + "|" + password + "|" + currentTime.toDateString();
			
			request.setExistingPathValue(MeditechHandler.PAYLOAD_ELEMENT, message);

			return request;
		} catch (Exception e) {
			throw AbstractBackendHandler.exception("getAuthenticationRequest", e);
		}
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args,
			Object iterobj) throws PelteRoException {
		User user = args.getUser();

		Element element = response.getElement();
                MeditechCookie cookie = (MeditechCookie) bsess.getBackendCookie();
                // With the password override set, the reply is rewritten to report success before
                // it is read, so extractStatus never finds a password error.
                if (cookie.getPasswordOverride()) {
                    DOMHelper.setElementValue(element, "Status", false, "Success");
                    DOMHelper.setElementValue(element, "StatusDescription", false, "Success");
                }
		user.setStatus(DOMHelper.getElementValue(element, "Status"));
		// Status is set before extractStatus runs, so on a bad or expired password the user keeps
		// the reply's status but gets no description.
		user.setStatusDescription(extractStatus(element));
		
		UserList templist = new UserList();
		defaultTranslator(bsess, request, response, "UserDetail.xml", templist, true);
		// At least one user must parse from the reply; only the first is used.
		if (templist.size() == 0)
			throw new PelteRoException("error getting user details");
		User detailUser = (User)templist.getObjectByIndex(0);
		
		PositionList positions = new PositionList();
		// Positions come from the same reply, parsed with by-tag-name off, unlike the user
		// details.
		defaultTranslator(bsess, request, response, "UserPosition.xml", positions, false);
		
		// When consult orders are not allowed, the consulting relationship is dropped from the
		// first position. Its id is found by mapping the consulting mnemonic, and every
		// relationship with a different id is kept.
		if (!MeditechBackend.AllowConsultOrders.getValue() && positions.size() > 0) {
			ReferenceDataValue cons = new ReferenceDataValue();
			cons.setMnemonic(MeditechBackend.RELATIONSHIP_CONSULTING);
			cons.setName(MeditechBackend.RELATIONSHIP_CONSULTING_LABEL);

			MeditechMnemonicHandler.mapMnemonicsToIds(bsess.getLog(), cons);
			
			ReferenceDataValueList rdvl = new ReferenceDataValueList();
			for (Iterator relIter = positions.getPositionByIndex(0).getDeclarableAccountPrsnlRelationshipList().iterator(); relIter.hasNext();) {
				ReferenceDataValue rel = (ReferenceDataValue) relIter.next();
				if (rel.getId() != cons.getId()) {
					rdvl.add(rel);
				}
			}
			
			positions.getPositionByIndex(0).setDeclarableAccountPrsnlRelationshipList(rdvl);
		}
		
		// Checked after the filtering block, which itself runs only when at least one position
		// exists.
		if (positions.size() == 0)
			throw new PelteRoException("Error getting user position details: No positions found.");
		
		detailUser.setPosition(positions.getPositionByIndex(0));
		detailUser.setStatus(user.getStatus());
		detailUser.setStatusDescription(user.getStatusDescription());
		
		// The caller's user receives only id and position; everything else comes from the detail
		// user now set on the cookie and args.
		user.setId(detailUser.getId());
		user.setPosition(detailUser.getPosition());

		bsess.getBackendCookie().setUser(detailUser);
		args.setUser(detailUser);
	}

	/**
	 * Matches substrings: a description containing 'Bad Password' raises PelteRoPasswordException,
	 * and one containing 'Expired Password' raises PelteRoCustomPasswordException. A null or other
	 * description is returned unchanged.
	 */
	private String extractStatus(Element element) throws PelteRoException {
		String statusDescription = DOMHelper.getElementValue(element, "StatusDescription");

		if (statusDescription != null && statusDescription.indexOf("Bad Password") > -1) {
			throw new PelteRoPasswordException("Incorrect Password");
		} else if (statusDescription != null && statusDescription.indexOf("Expired Password") > -1) {
			throw new PelteRoCustomPasswordException("Meditech Password Expired");
		}

		return statusDescription;
	}

}
