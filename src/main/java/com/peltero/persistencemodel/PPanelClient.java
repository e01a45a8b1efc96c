/*
 * Handles panel persistence through PClientPersonal, supplying Panel, PPanel and PanelList as the
 * in-memory object, stored row and list types. The child hooks are empty, so panels are saved,
 * loaded and removed without related objects. getByUser builds a match object carrying only a sync
 * user id and passes it to getListByMatch.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPanel;

/** 
 *  PPanelClient Used to manage panels
 */

public class PPanelClient extends PClientPersonal {
	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
	 */
	public PKSyncObject generatePKSyncObject() {
		return new Panel();
	}

	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PPanel();
	}

	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePKList()
	 */
	public PKList generatePKList() {
		return new PanelList();
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {}

	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {}
	
	public PanelList getByUser(Transaction trans, long userId) throws PelteRoException{
		// Only the sync user id is set on the match, so every panel of that user is returned.
		PPanel match = (PPanel)generatePersistentObject();
		match.setSyncUserId(userId);
		return (PanelList)getListByMatch(trans, match);
	}
	
}
