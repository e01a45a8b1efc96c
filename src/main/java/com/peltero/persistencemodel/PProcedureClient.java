package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Procedure;
import com.peltero.datamodel.ProcedureField;
import com.peltero.datamodel.ProcedureFieldList;
import com.peltero.datamodel.ProcedureList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProcedure;
import com.peltero.submit.HHIdRemapper;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;
import java.util.Vector;

/**
 * Persistence client for Procedure that builds ProcedureList lists. Its child ProcedureFields are
 * stored through PProcedureFieldClient, keyed by the procedure's repository id.
 */
public class PProcedureClient extends PClientPersonal implements HHIdRemapper.RemappingClient {

	/**
	 * Create a new Procedure
	 * 
	 * @return returns an empty proc
	 */
	public PKSyncObject generatePKSyncObject() {
		return new Procedure();
	}

	/**
	 * Create a Persistent object
	 * 
	 * @return a persistent object correspended to procedure
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PProcedure();
	}

	/**
	 * Returns an empty procedure list
	 * 
	 * @return a Procedure list
	 */
	public PKList generatePKList() {
		return new ProcedureList();
	}

	/**
	 * Take the ProcedureFields out of the SyncObject persist them and
	 * associate them to a parent object
	 * 
	 * @param trans
	 *            pass in transaction
	 * @param pkobj
	 *            pass in syncobject
	 * 
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// The field list is iterated without a null check, so a procedure with a null field list
		// throws NullPointerException here.
		Procedure proc = (Procedure) pkobj;
		ProcedureFieldList fields = proc.getFieldList();
		// get parent object id.
		long parentRepId = proc.getSyncRepositoryId();
		// ASSUMPTION: the parent object is persisted first,
		// so the parent id already exists.

		for (Iterator i = fields.iterator(); i.hasNext();) {
			// Every field gets the parent id before persistChanges runs, so fields added since the
			// last save are linked to this procedure too.
			ProcedureField field = (ProcedureField) i.next();
			// associate this object to the parent.
			field.setSyncParentId(parentRepId);
		}
		PProcedureFieldClient childClient = new PProcedureFieldClient();
		// get oldfields
		ProcedureFieldList oldFields = (ProcedureFieldList) childClient
				.getListByParentId(trans, parentRepId);
		childClient.persistChanges(trans, fields, oldFields);
	}

	/**
	 * populate child object and add to procedure simple getlistbyparentid.
	 * 
	 * @param trans
	 *            transaction
	 * @param pkobj
	 *            procedure to add field to.
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		Procedure proc = (Procedure) pkobj;
		long parentRepId = proc.getSyncRepositoryId();
		// get procedurefield client
		PProcedureFieldClient childClient = new PProcedureFieldClient();
		// get all the procedurefieldlist by parent.
		ProcedureFieldList fieldList = (ProcedureFieldList) childClient
				.getListByParentId(trans, parentRepId);
		// A null lookup result leaves whatever field list the procedure already holds.
		if (fieldList != null) {
			proc.setFieldList(fieldList);
		}

	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		Procedure proc = (Procedure) pkobj;
		long parentRepId = proc.getSyncRepositoryId();

		PProcedureFieldClient childClient = new PProcedureFieldClient();

		// Removes every field stored under the parent id. A null result means nothing is stored
		// and nothing is removed.
		ProcedureFieldList fieldList = (ProcedureFieldList) childClient
				.getListByParentId(trans, parentRepId);
		if (fieldList != null) {
			childClient.remove(trans, fieldList);
		}
	}

	/**
	 * Get matching procedures.
	 * 
	 * @param trans
	 *            transaction
	 * @param match
	 *            match object
	 * @return return PKList matching persistent object.
	 * @throws PelteRoCriticalException
	 */
	public PKList getListByMatchObject(Transaction trans, PKPersistentObject match)
			throws PelteRoCriticalException {

		Vector matches = new Vector();
		// getListByMatch takes a collection of match objects, so the single match is wrapped in a
		// one-element Vector.
		matches.add(match);
		return getListByMatch(trans, matches);

	}

	public com.peltero.datamodel.PKSyncObject getObjectByRefId(
			long userId, long refId, long refTime, Transaction t)
			throws PelteRoException {
		// Finds a procedure by user id, the HHID column and the created time. refTime is stored as
		// the sync created time, unlike PProcedureFieldClient, which matches it against the
		// HHCREATETIME column.
		PProcedure matchObj = new PProcedure();
		matchObj.setSyncUserId(userId);
		matchObj.setValue("HHID", refId);
		matchObj.setSyncCreatedTime(new PKTimestamp(refTime));

		return getByMatch(t, matchObj, false);
	}
}
