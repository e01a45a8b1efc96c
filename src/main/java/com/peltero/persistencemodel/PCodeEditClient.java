/*
 * Binds the generic PClient machinery to code edits. The three generate methods hand it a
 * PCodeEdit record, a CodeEditList and a CodeEdit data object to fill. getIDList runs the
 * inherited match query with a fresh, unset PCodeEdit as its template. The populate and remove
 * hooks return without doing anything.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PCodeEdit;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PCodeEditClient extends PClient {

	/**
	 * constructor
	 */
	public PCodeEditClient() {

		super();

	}

	public PKPersistentObject generatePersistentObject() {

		return (new PCodeEdit());

	}

	public PKList generatePKList() {

		return (new CodeEditList());

	}

	public PKSyncObject generatePKSyncObject() {

		return (new CodeEdit());

	}

	protected void persistChildObjects(
		Transaction trans,
		PKSyncObject pkobj)
		throws PelteRoCriticalException {

		throw new UnsupportedOperationException("PCodeEditClient.persistChildObjects(): " + "not implemented");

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

		// A new template is built on every call, so no match values carry over from an earlier
		// query.
		return getListByMatch(trans, generatePersistentObject());

	}

}
