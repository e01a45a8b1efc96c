package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionInfo;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PVitalDefinition;
import com.peltero.repositoryobjects.PVitalDefinitionInfo;

import java.util.Iterator;

/**
 * Client used to fetch and persist VitalDefinitionInfo sync objects and their VitalDefinition children.
 *
 */
public class PVitalDefinitionInfoClient extends PClient{
	/**
	 * One child client per instance. It is used for every read, removal and save of the
	 * definitions under an info.
	 */
	PVitalDefinitionClient vitalDefClient = new PVitalDefinitionClient();
	
	/*
	 * (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
	 */
	public PKSyncObject generatePKSyncObject() {
		return new VitalDefinitionInfo();
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePKList()
	 */
	public PKList generatePKList() {
		return new VitalDefinitionInfoList();

	}

	/*
	 * (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PVitalDefinitionInfo();
	}
	
	/**
	 * Get vital definition info by name.
	 * @param trans Repository transaction
	 * @param name Vital definition info name to match
	 * @return VitalDefinitionInfo if name matches
	 * @throws PelteRoException 
	 */
	public VitalDefinitionInfo getByName(Transaction trans, String name) throws PelteRoException {
		// Matches on NAME only.
		PVitalDefinitionInfo match = new PVitalDefinitionInfo();
		match.setValue("NAME", name);
		return (VitalDefinitionInfo) getByMatch(trans, match, false);
	}
	
	// fetch the vital definitions whose parent is the given repository id
	private VitalDefinitionList getChildObjects(Transaction trans, long syncRepositoryId) throws PelteRoException {
		PVitalDefinition match = new PVitalDefinition();
		// Children are found by a parent id equal to the info's repository id. persistChildObjects
		// stamps that same id so they can be found here.
		match.setSyncParentId(syncRepositoryId);
		return (VitalDefinitionList)vitalDefClient.getListByMatch(trans, match);
	}
	
	// remove child objects from db
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		// Removes every definition currently stored under this info, whatever the in-memory list
		// holds.
		VitalDefinitionList vitalDefList = getChildObjects(trans, pkobj.getSyncRepositoryId());
		vitalDefClient.remove(trans, vitalDefList);
	}

	//populate child objects from db into parent
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		VitalDefinitionList vitalDefList = getChildObjects(trans, pkobj.getSyncRepositoryId());
		VitalDefinitionInfo info = (VitalDefinitionInfo) pkobj;
		info.setVitalDefinitionList(vitalDefList);
	}

	// persist state of parent object's children
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		VitalDefinitionInfo info = (VitalDefinitionInfo) pkobj;
		// The stored list is read before anything is written, so persistChanges can compare it
		// with the current one.
		VitalDefinitionList original = getChildObjects(trans, info.getSyncRepositoryId());
		// Must not be null: the loop below calls iterator() on it.
		VitalDefinitionList current = info.getVitalDefinitionList();
		for (Iterator iter = current.iterator(); iter.hasNext();) {
			VitalDefinition def = (VitalDefinition) iter.next();
			// Stamps the parent id on every current definition, including new ones, so
			// getChildObjects finds them afterwards.
			def.setSyncParentId(info.getSyncRepositoryId());
		}
		vitalDefClient.persistChanges(trans, current, original);
	}
}
