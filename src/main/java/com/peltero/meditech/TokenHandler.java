/*
 * Supplies the save step for the shared token handling: each token is sent to the user of this
 * handler's session, along with the given semantic stack and transaction.
 */
package com.peltero.meditech;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.subhandlers.TokenHandlerBase;

public class TokenHandler extends TokenHandlerBase
{
	protected void sendOrSaveToken(Token token, SemanticStack ss, Transaction trans) throws PelteRoException
	{
		
		// Send the token to the session's user.
		User user = this.session.getUser();
		sendToken(ss, token, trans, user);
	}	
}
