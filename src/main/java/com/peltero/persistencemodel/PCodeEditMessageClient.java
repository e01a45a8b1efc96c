/*
 * Binds the generic PClient machinery to code edit messages through three factories for the
 * PCodeEditMessage record, the CodeEditMessageList and the CodeEditMessage data object. getIDList
 * runs the inherited match query against a fresh, unset PCodeEditMessage. All three child hooks
 * return at once, so nothing beyond the message itself is handled here.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.CodeEditMessageList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PCodeEditMessage;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PCodeEditMessageClient extends PClient {

	/**
	 * constructor
	 */
	public PCodeEditMessageClient() {

		super();

	}

	public PKPersistentObject generatePersistentObject() {

		return (new PCodeEditMessage());

	}

	public PKList generatePKList() {

		return (new CodeEditMessageList());

	}

	public PKSyncObject generatePKSyncObject() {

		return (new CodeEditMessage());

	}

	protected void persistChildObjects(
		Transaction trans,
		PKSyncObject pkobj)
		throws PelteRoCriticalException {

		return;

	}

	protected void populateChildObjects(
		Transaction trans,
		PKSyncObject pkobj)
		throws PelteRoCriticalException {

		return;

	}

	protected void removeChildObjects(
		Transaction trans,
		PKSyncObject pkobj)
		throws PelteRoCriticalException {

		return;

	}

	public PKList getIDList(Transaction trans)
		throws PelteRoException {

		// The template comes from generatePersistentObject rather than a shared field, so each
		// query starts from its own unset record.
		return getListByMatch(trans, generatePersistentObject());

	}

}
