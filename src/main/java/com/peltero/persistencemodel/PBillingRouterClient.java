package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.BillingRouterList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PBillingRouter;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Persistence client for billing routers. Routers have no child objects to load, save or remove.
 */
public class PBillingRouterClient extends PClient {

	public PKPersistentObject generatePersistentObject() {
		return new PBillingRouter();
	}

	public PKList generatePKList() {
		return new BillingRouterList();
	}

	public PKSyncObject generatePKSyncObject() {
		return new BillingRouter();
	}

	/**
	 * Looks a router up by NAME, passing false to getByMatch. Checked errors are rethrown as
	 * PelteRoCriticalException, so callers only handle that type.
	 */
	public BillingRouter getByName(Transaction trans, String name) throws PelteRoCriticalException {
		
		try{
			PBillingRouter match = new PBillingRouter();
			match.setValue("NAME", name);
			return (BillingRouter) getByMatch(trans, match, false);
		}catch(PelteRoException e){
			throw new PelteRoCriticalException(e);
		}
		
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
		// nothing to do here yet
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
		// nothing to do here yet
	}
	
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException {
		// nothing to do here yet
	}

	
}
