package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ServiceSite;
import com.peltero.datamodel.ServiceSiteList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PServiceSite;

/**
 * ServiceSite Persistent Client
 * 
 */
public class PServiceSiteClient extends PClient {

	/**
	 * Generates an PersistentObject for ServiceSite
	 */
	public PKPersistentObject generatePersistentObject() {

		// Extends PClient directly rather than PClientPersonal or PClientAdmin.
		return new PServiceSite();
	}

	/**
	 * Creates a new Empty ServiceSiteList
	 */

	public PKList generatePKList() {

		return new ServiceSiteList();
	}

	/**
	 * Returns a ServiceSite
	 */

	public PKSyncObject generatePKSyncObject() {

		// The child hooks below are empty, so a service site is stored as a single record with
		// nothing to populate or remove.
		return new ServiceSite();
	}

	/**
	 * Service SerSite does'nt have child
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
	}

	/**
	 * Service SerSite does'nt have child
	 */

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {

	}

	/**
	 * Service SerSite does'nt have child
	 */

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {

	}

}
