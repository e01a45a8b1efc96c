/*
 * Logs a user in by sending the user name and password. On a Success status, it copies the
 * returned user details and first position into the caller's User object and stores that user in
 * the backend cookie. Any other status raises a login exception with the status description. exec
 * returns a fixed Success status because failures are reported by exceptions.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.xmltranslator.QueryDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Do user authentication
 *
 */
public class GetAuthenticationStatus extends PcsKeyedHandler implements PcsExec, XmlOperation {

	final private User user;

	public GetAuthenticationStatus(PcsBackend backend, User user) {
		super(backend);
		this.user = user;
	}

	public PKList getIdList() {
		return null;
	}

	public String createXmlRequest(List ids, int start, int end) {
		SimpleXmlBuilder builder = makeEmptyXmlRequest("SecurityLogin");
		builder.addTextElement("Username", user.getUserName());
		builder.addTextElement("Password", user.getPassword());
		builder.end();
		return builder.toString();
	}

	public String getQueryFileName() {
		return "UserDetail.xml";
	}

	public PKList createPKList() {
		return new PKPersonnelList();
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		Element el = getElementForXmlRequest("AuthStatus", this, ss);
		if (!status.equals("Success"))
			throw new PelteRoLoginException(this.statusDescription);
		// Otherwise, get the user info:
		QueryDefinition qd = new QueryDefinition(getQueryFileName());
		// The reply is converted through UserDetail.xml and only the first user is used; an empty
		// list makes get(0) throw IndexOutOfBoundsException.
		ArrayList list = qd.convertElement(el, true, this);
		System.out.println("MORGAN: user list size: "+list.size());
		User thisUser = (User) list.get(0);
		// Fields are copied one by one, so the caller's own User instance is updated in place
		// rather than replaced.
		user.setSyncId(thisUser.getSyncId());
		user.setSyncKey(thisUser.getSyncKey());
		user.setUserName(thisUser.getUserName());
		user.setFullName(thisUser.getFullName());
		user.setPassword(thisUser.getPassword());
		user.setMnemonic(thisUser.getMnemonic());
		System.out.println("MORGAN: got user "+user.getIdNoException()+" with mn: "+user.getMnemonic());
		
		// Now, get the user's position information:
		qd = new QueryDefinition("PcsUserPosition.xml");
		// Positions come from the same reply element, and only the first is kept.
		list = qd.convertElement(el, false, null);
		System.out.println("MORGAN: got "+list.size()+" positions.");
		user.setPosition((Position) list.get(0));
		// The cookie receives the caller's updated instance, and only after its position is set.
		getBackend().getBackendCookie().setUser(user);
	}

	public Status exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this, ss);
		return new Status("Success", "OK", 1);
	}

}
