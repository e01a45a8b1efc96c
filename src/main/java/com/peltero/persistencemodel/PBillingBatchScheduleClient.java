/*
 * Maps billing batch schedules to their persistent, sync and list types for the PClient base;
 * schedules have no child objects, so the persist, remove and populate hooks do nothing.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingBatchSchedule;
import com.peltero.datamodel.BillingBatchScheduleList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PBillingBatchSchedule;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PBillingBatchScheduleClient extends PClient {

	public PBillingBatchScheduleClient() {
		super();
	}

	public PKSyncObject generatePKSyncObject() {
		return new BillingBatchSchedule();
	}

	public PKPersistentObject generatePersistentObject() {
		return new PBillingBatchSchedule();
	}

	public PKList generatePKList() {
		return new BillingBatchScheduleList();
	}

	/**
	 * All three hooks are empty, so no child data is saved, removed or loaded along with a
	 * schedule.
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// nothing yet
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// nothing yet
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// nothing yet
	}

}
