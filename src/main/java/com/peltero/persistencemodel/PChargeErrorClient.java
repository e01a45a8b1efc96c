/*
 * Maps charge errors to their list, sync and persistent types for the PClient base; there are no
 * child objects to handle.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeError;
import com.peltero.datamodel.ChargeErrorList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeError;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PChargeErrorClient extends PClient {

	public PChargeErrorClient() {
		super();
	}

	public PKList generatePKList() {
		return new ChargeErrorList();
	}

	public PKSyncObject generatePKSyncObject() {
		return new ChargeError();
	}

	public PKPersistentObject generatePersistentObject() {
		return new PChargeError();
	}
	
	
	/**
	 * Charge errors have no child data here, so each of these hooks returns at once.
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoException {
		// do nothing
	}
		
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoException {
			// do nothing
		}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
			// do nothing
	}


}
