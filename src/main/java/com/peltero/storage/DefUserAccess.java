/*
 * User lookups and additions here go through the backend layer rather than a local persistence
 * client. addUser wraps a single user in a UserList and hands it to a Backend created for the
 * current session, together with the session user and the session log's stack. findUserByUserName
 * opens a transaction and fetches user info from a BEData object for the session user. It then has
 * the personnel access assemble personnel data onto that user within the same transaction.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.accessmodel.UserAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefUserAccess extends DefAccessBase implements UserAccess {

	public DefUserAccess(Session session) {
		super(session);
	}

	public User findUserById(long id) {
		return null;
	}

	public UserList findUsersAll() throws PelteRoException {
		return null;
	}

	public UserList findUsersByPosition(Position position)
			throws PelteRoException {
		return null;
	}

	public void saveUser(User user) throws PelteRoException {
	}

	/**
	 * Builds a User from the given fields and forwards it to addUser(User), which makes the
	 * backend call.
	 */
	public void addUser(String firstName, String lastName, String username,
			String password) throws PelteRoException {
		User user = new User();
		user.setId((long)1);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setPassword(password);
		user.setUserName(username);
		addUser(user);
		
	}
	
	public void addUser(User user) throws PelteRoException {
		Backend backend = BERepository.getInstance().createBackend(session);
		UserList userList = new UserList();
		userList.add(user);
		// The session user is the acting user for this add, while the user being added travels
		// only inside userList.
		backend.addUser(session.getUser(), userList, "Provider", session.getLog().getStack());
	}

	public User findUserByUserName(String userName, SemanticStack ss) throws PelteRoException {
		Transaction trans = null;
		try {
			SemanticStack ssTop = new SemanticStack (null, "findUserByUserName");
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			
			//Retrieve the BEData Object
			SemanticStack sPointer = ssTop.start("beData"); 
			BEData beData = BERepository.getInstance().createBEData(session);
			sPointer.end();

			//Get Cerner user info from the backend
			sPointer = ssTop.start("cernerUser");
			// The lookup is keyed on the session's user, and the caller's ss stack is passed
			// through to the backend.
			User cernerUser = beData.getUserInfo(session.getUser(), ss);
			sPointer.end();
			
			// Returning here leaves trans set, so the finally block aborts the transaction, and
			// the caller gets null with the reason to be found in the log.
			if (cernerUser == null) 
				return null; //User not found  or some error occured, get error message from log
			
			//Assemble personnel object and attach to user
			PKPersonnelAccess access = Accessors.getInstance().getPKPersonnelAccess(session);
			// Assembly runs inside this method's transaction, which is ended only after assembly
			// succeeds.
			access.assemble(trans, cernerUser, ss);
		
			trans.end();
			trans = null;
			return cernerUser;

		} finally {
			if (trans != null)
				trans.abort();
		}
	}
}
