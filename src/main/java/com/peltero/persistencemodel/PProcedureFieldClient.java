package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProcedureField;
import com.peltero.datamodel.ProcedureFieldList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProcedureField;
import com.peltero.submit.HHIdRemapper;

/**
 * Leaf client: procedure fields have no children, so the child hooks do nothing. Parent ids are
 * set by the procedure clients before persistChanges is called.
 */
public class PProcedureFieldClient extends PClientPersonal implements
		HHIdRemapper.RemappingClient {

	/**
	 * Does not have childs
	 */
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// DO NOTHING
	}

	/**
	 * Does not have childs
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// DO NOTHING
	}

	/**
	 * Return an Persistent Object of type Procedure Field
	 * 
	 * @return PersistentObject giving for the Procedure Field :)
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PProcedureField();
	}

	/**
	 * Returns an empty ProcedureFieldList
	 */
	public PKList generatePKList() {
		// The procedure clients cast lists read through this client to ProcedureFieldList, so this
		// must stay that type.
		return new ProcedureFieldList();
	}

	/**
	 * Returns an empty ProcedureField
	 */
	public PKSyncObject generatePKSyncObject() {
		return new ProcedureField();
	}

	/**
	 * Procedure Field does not have childs
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// DO NOTHING
	}

	public com.peltero.datamodel.PKSyncObject getObjectByRefId(
			long userId, long refId, long refTime, Transaction t)
			throws PelteRoException {
		// this is for procedurefields
		PProcedureField matchObj = new PProcedureField();
		matchObj.setSyncUserId(userId);
		matchObj.setValue("HHID", refId);
		matchObj.setValue("HHCREATETIME", refTime);

		return getByMatch(t, matchObj, false);
	}
}
