package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PClinicalEvent;

import java.util.Vector;

/**
	Persistence model for clinical events flagged as important.
	It has no child objects.
*/
public abstract class PClientFlagged extends PClientPersonal
{

	/** Returns the clinical events flagged as important for <strong>User. </strong> 
	*/
	public PKList getImportantIdList(Transaction trans, User pUser) throws PelteRoException {
		// Matches the user's events whose IMPORTANT flag is true. Other fields of the template are
		// left as generated.
		PClinicalEvent match = (PClinicalEvent)generatePersistentObject();
		Vector v = null;
		match.setSyncUserId(pUser.getId());
		match.setValue("IMPORTANT", true);
		
		return getListByMatch(trans, match);
		
	}
	/**
	 * These hooks are no-ops because flagged events have no child objects to save, load or remove.
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoCriticalException {
		// do nothing
	}
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoCriticalException {
		// also do nothing
	}
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoCriticalException {
		// once again do nothing.
	}

}
