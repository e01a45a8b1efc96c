package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;

/**
 * Transfers an account token submitted from the handheld.
 */
public class TokenHandler extends TokenHandlerBase {

	/**
	 * Send the token with sendToken if the session user is the receiver,
	 * otherwise save it with saveToken.
	 */
	protected void sendOrSaveToken(final Token token, final SemanticStack ss, final Transaction trans)
			throws PelteRoException {
		User user = session.getUser();

		// Sends the token when the session user is the receiver, otherwise saves it for the
		// receiver.
		if (token.getReceiverId() == user.getId()) {
			sendToken(ss, token, trans, user);
		} else {
			saveToken(ss, token, trans, user);
		}
	}

}
