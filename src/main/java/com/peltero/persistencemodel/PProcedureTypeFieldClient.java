package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProcedureTypeField;
import com.peltero.datamodel.ProcedureTypeFieldList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProcedureTypeField;

/**
 * Transaction Client to persist or remove data form the repository
 * 
 */
public class PProcedureTypeFieldClient extends PClient {

	/**
	 * ProcedureTypeField does not have childs in my model
	 */
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// DO NOTHING

	}

	/**
	 * ProcedureTypeField does not have childs in my model
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// DO NOTHING

	}

	/**
	 * Return an Persistent Object of type ProcedureTypeField
	 * 
	 * @return PersistentObject giving for the ProcedureTypeField :)
	 */
	public PKPersistentObject generatePersistentObject() {
		// Leaf client for procedure type fields. Parent id and seq are assigned by
		// PProcedureTypeClient before persistChanges is called.
		return new PProcedureTypeField();
	}

	/**
	 * Returns an empty ProcedureTypeFieldList
	 */
	public PKList generatePKList() {
		// PProcedureTypeClient casts lists read through this client to ProcedureTypeFieldList, so
		// this must stay that type.
		return new ProcedureTypeFieldList();
	}

	/**
	 * Returns an empty ProcedureTypeField
	 */
	public PKSyncObject generatePKSyncObject() {
		return new ProcedureTypeField();
	}

	/**
	 * ProcedureTypeField does not have childs in my model
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// DO NOTHING

	}

}
