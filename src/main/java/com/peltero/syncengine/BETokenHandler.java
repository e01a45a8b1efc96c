/*
 * Resolves a list of token ids against the persistent backend's Token list and keeps the stored
 * tokens in input order. Ids whose lookup yields null are left out, and any lookup exception is
 * rethrown as a critical one that ends the assembly.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.TokenList;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BETokenHandler implements BEClassHandler {

	static Class tokenClass;

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList tokenIds,
		SemanticStack ss) throws PelteRoCriticalException {
		// The Token class is loaded by name once and cached in the static field.
		PKList persist = beLists.getLists(BETask.PERSISTENT_BACKEND).getList(tokenClass == null ?
				(tokenClass = BETokenHandler.classForName("com.peltero.datamodel.Token"))
				: tokenClass);
		TokenList populated = new TokenList();
		Iterator i = tokenIds.iterator();
		while (i.hasNext()) {
			Token token = (Token) i.next();
			try {
				Token persistToken = (Token) persist.getObjectById(token.getObjectId());
				// If ids A and B come in and only A's lookup returns a token, the result holds
				// just A, so it can be shorter than the input.
				if(persistToken != null)
				{
					populated.add(persistToken);
				}	
			} catch (PelteRoException e) {
				throw new PelteRoCriticalException (
					"BEAssembler.assembleTokenList : Could not add Token to list.\n", e);
			}
		}
		return populated;
	}

	// loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class classForName(String className) {
		Class myClass = null;
		try {
			myClass = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return myClass;
	}
}
