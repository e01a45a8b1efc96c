/*
 * Builds the user list by walking the persistent backend's User list and looking each user up
 * again by its object id. One entry is added for each user walked, in list order. Any lookup
 * exception is rethrown as a critical exception that ends the assembly.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEUserHandler implements BEClassHandler {

	static Class userClass;

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList userIDs,
		SemanticStack ss) throws PelteRoCriticalException {
		// The User class is loaded by name on first use and cached in the static field.
		PKList persist = beLists.getLists(BETask.PERSISTENT_BACKEND).getList(userClass == null ?
				(userClass = BEUserHandler.classForName("com.peltero.datamodel.User"))
				: userClass);
		UserList populated = new UserList();
		// The loop runs over persist, so the result has one entry per persistent user, and an
		// empty persistent list gives an empty result.
		Iterator i = persist.iterator();
		while (i.hasNext()) {
			User u = (User) i.next();
			try {
				User persistUser = (User) persist.getObjectById(u.getObjectId());
				populated.add(persistUser);
			} catch (PelteRoException e) {
				throw new PelteRoCriticalException (
					"BEAssembler.assembleUserList : Could not add User to list.\n", e);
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
