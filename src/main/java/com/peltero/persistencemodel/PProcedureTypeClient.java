package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProcedureType;
import com.peltero.datamodel.ProcedureTypeField;
import com.peltero.datamodel.ProcedureTypeFieldList;
import com.peltero.datamodel.ProcedureTypeList;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProcedureType;

import java.util.Iterator;

/**
 * Transaction Client to persist or remove data form the repository
 * 
 */
public class PProcedureTypeClient extends PClient {

	/**
	 * Create a new ProcedureType Object
	 * 
	 * @return empty ProcedureType
	 */
	public PKSyncObject generatePKSyncObject() {
		return new ProcedureType();
	}

	/**
	 * Create a new Persistent Object of Procedure Type
	 * 
	 * @return empty Persistent Object
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PProcedureType();
	}

	/**
	 * Returns an iteratable list of ProcedureType
	 * 
	 * @return new Procedure Type List
	 */
	public PKList generatePKList() {
		return new ProcedureTypeList();
	}

	/**
	 * Persists the fields of the procedure type, linking each to the parent
	 * and numbering them in list order.
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// The field list is iterated without a null check, so a procedure type with a null field
		// list throws NullPointerException.
		ProcedureType ptype = (ProcedureType) pkobj;
		ProcedureTypeFieldList fields = ptype.getFieldList();
		long parentRepId = ptype.getSyncRepositoryId();
		// Seq is reassigned from 0 in list order on every save. Three fields are stored as 0, 1
		// and 2, and reordering the list changes their stored seq.
		int seqNumber = 0;

		for (Iterator i = fields.iterator(); i.hasNext();) {
			ProcedureTypeField field = (ProcedureTypeField) i.next();
			// Every field gets the parent id and seq before persistChanges runs, so new fields are
			// linked and numbered too.
			field.setSyncParentId(parentRepId);
			field.setSeq(seqNumber++);

		}
		PProcedureTypeFieldClient childClient = new PProcedureTypeFieldClient();
		// The stored fields are read in the same transaction, so persistChanges compares the
		// incoming list against what this transaction currently sees.
		ProcedureTypeFieldList oldFields = (ProcedureTypeFieldList) childClient
				.getListByParentId(trans, parentRepId);
		childClient.persistChanges(trans, fields, oldFields);
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {

		ProcedureType ptype = (ProcedureType) pkobj;
		long parentRepId = ptype.getSyncRepositoryId();

		PProcedureTypeFieldClient childClient = new PProcedureTypeFieldClient();

		ProcedureTypeFieldList fieldList = (ProcedureTypeFieldList) childClient
				.getListByParentId(trans, parentRepId);
		// A null lookup result leaves whatever field list the procedure type already holds.
		if (fieldList != null) {
			ptype.setFieldList(fieldList);
		}

	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		ProcedureType ptype = (ProcedureType) pkobj;
		long parentRepId = ptype.getSyncRepositoryId();

		PProcedureTypeFieldClient childClient = new PProcedureTypeFieldClient();
		// Removes every field stored under the parent id. A null result means nothing is stored
		// and nothing is removed.
		ProcedureTypeFieldList fieldList = (ProcedureTypeFieldList) childClient
				.getListByParentId(trans, parentRepId);
		if (fieldList != null) {
			childClient.remove(trans, fieldList);
		}
	}

	/**
	 * Returns a ProcedureType object by ProcedureType Id.
	 * 
	 * @param trans
	 *            the Transaction Object
	 * @param id
	 *            requested procedure type
	 * @return ProcedureType with the id specified
	 * @throws PelteRoCriticalException
	 */
	public ProcedureType findProcedureTypeById(Transaction trans, long id)
			throws PelteRoCriticalException {
		return (ProcedureType) getBySyncID(trans, id);
	}

	/**
	 * Returns a non-hidden ProcedureType object by ProcedureType Name.
	 * 
	 * @param trans
	 *            the Transaction Object
	 * @param name
	 *            requested procedure type
	 * @return ProcedureType with the name specified
	 * @throws PKRepositoryException
	 */
	public ProcedureType findProcedureTypeByName(Transaction trans, String name)
			throws PKRepositoryException, PelteRoCriticalException {
		PProcedureType matchObj = new PProcedureType();
		// HIDDEN set to 0 limits the match to non-hidden types, so a hidden type with the same
		// name is never returned.
		matchObj.setValue("NAME", name);
		matchObj.setValue("HIDDEN", 0);
		return (ProcedureType) getByMatch(trans, matchObj, false);
	}

}
