package com.peltero.persistencemodel;

import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PResult;

/**
 * Result reuses all of PClinicalEventClient's persistence logic. Only the three factory methods
 * differ, and they must stay consistent with each other.
 */
public class PResultClient extends PClinicalEventClient {

	/**
	 * This method generates a Result datamodel obj. If you override
	 * PClinicalEventClient, make sure to override the method below.
	 */
	public PKSyncObject generatePKSyncObject() {
		return new Result();

	}

	/**
	 * Must stay paired with Result and ResultList so the synced object, stored record and list
	 * types match.
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PResult();

	}

	public PKList generatePKList() {
		return new ResultList();
	}

}
