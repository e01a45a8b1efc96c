package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PModule;
import com.peltero.repositoryobjects.PModuleXML;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * Provides transaction aware CRUD methods for PModule objects.
 * </p>
 */

public class PModuleClient extends PClient {

	/**
	 * Returns a ModuleList for the given replicas which are synced for the specified PKPersonnel.
	 *
	 * @param trans
	 * @param user
	 *            PKPersonnel
	 * @param clientType
	 *            String representing the client type
	 *
	 * @return List of application ids as a ModuleList
	 */
	public ModuleList getIdList(Transaction trans, PKPersonnel user, String clientType) throws PelteRoException {
		// This first gets all modules of the client type, then the ones synced for the user. The
		// join keeps only modules that appear in both lists, matched by sync repository id.
		PKPersistentObject match = this.generatePersistentObject();
		match.setValue("CLIENTTYPE", clientType);
		ModuleList list = (ModuleList) this.getIDListByMatch(trans, match);
		ModuleList userList = new PJModulePKPersonnelClient().getModuleSyncRepositoryIdList(trans, user);
		return populateJoinList(trans, list, userList);
	}

	/**
	 * Returns a ModuleList for the given replicas which are synced for the specified Institution.
	 *
	 * @param trans
	 * @param inst
	 *            Institution
	 * @param clientType
	 *            String representing the client type
	 *
	 * @return List of application ids as a ModuleList
	 */
	public ModuleList getIdList(Transaction trans, Institution inst, String clientType) throws PelteRoException {
		// This works like the personnel overload, except the synced modules come from the
		// institution.
		PKPersistentObject match = this.generatePersistentObject();
		match.setValue("CLIENTTYPE", clientType);
		ModuleList typeList = (ModuleList) this.getIDListByMatch(trans, match);
		ModuleList instList = new PJModuleInstitutionClient().getModuleSyncRepositoryIdList(trans, inst);
		return populateJoinList(trans, typeList, instList);
	}

	/**
	 * Keeps only the modules of typeList that are also in ownedList and populates their child objects.
	 *
	 * @param trans
	 * @param typeList
	 *            modules to filter
	 * @param ownedList
	 *            modules that are synced
	 * @return the filtered typeList
	 */
	private ModuleList populateJoinList(Transaction trans, ModuleList typeList, ModuleList ownedList) throws PelteRoException {
		// typeList is filtered in place and returned, so the caller's list is changed. Removal
		// goes through the iterator, and child XML is loaded only for the modules kept.
		Iterator i = typeList.iterator();
		while (i.hasNext()) {
			Module module = (Module) i.next();
			// Remove the replicas that are not synced for the user.
			if (null != ownedList.getModuleBySyncRepositoryId(module.getSyncRepositoryId())) {
				populateChildObjects(trans, module);
			} else {
				i.remove();
			}
		}
		return typeList;
	}

	/**
	 * Returns the Module for the application id and client type, or null if there is none.
	 *
	 * @param trans
	 * @param appId
	 *            Application Id for replica
	 * @param clientType
	 *            String representing the client type
	 *
	 * @return Module for replica
	 */
	public Module getDescriptionByApplicationId(Transaction trans, long appId, String clientType) throws PelteRoException {
		PKPersistentObject match = this.generatePersistentObject();
		match.setSyncId(appId);
		match.setValue("CLIENTTYPE", clientType);
		ModuleList list = (ModuleList) this.getIDListByMatch(trans, match);
		// No match gives null. More than one module with the same application id and client type
		// is an error.
		if (null == list || list.size() == 0) {
			return null;
		} else if (list.size() > 1) {
			throw new PelteRoException(
					"PModuleClient.getDescriptionByApplicationId: invalid result size " + (null != list ? String.valueOf(list.size())
							: "null"));
		}
		return list.getModuleByIndex(0);
	}

	/**
	 * Returns the Module for the application id and client type.
	 *
	 * @param trans
	 * @param appId
	 *            Application Id for replica
	 * @param clientType
	 *            String representing the client type
	 *
	 * @return Module for replica
	 */
	public Module getByApplicationId(Transaction trans, long appId, String clientType) throws PelteRoException {
		PKPersistentObject match = this.generatePersistentObject();
		match.setSyncId(appId);
		match.setValue("CLIENTTYPE", clientType);
		return (Module) this.getByMatch(trans, match, false);
	}

	/**
	 * This method will create a PModule
	 *
	 * @return Module persistent object
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PModule();
	}

	/**
	 * Method will generate a ModuleList.
	 *
	 * @return a ModuleList
	 */
	public PKList generatePKList() {
		return new ModuleList();
	}

	/**
	 * Method will generate a Module.
	 *
	 * @return a Module
	 */
	public PKSyncObject generatePKSyncObject() {
		return new Module();
	}

	/**
	 * Method to persist child objects
	 *
	 * @param trans
	 *            transaction to persist under
	 * @param pkobj
	 *            Module to persist child objects for
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		// All XML fragments are replaced. Every existing row for this module id and client type is
		// removed, then one row is written per fragment in list order. An empty fragment list
		// leaves no rows.
		Module m = (Module) pkobj;
		PModuleXML mXML = new PModuleXML();
		mXML.setModuleId(m.getSyncId());
		mXML.setClientType(m.getClientType());
		Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, mXML, null);
		for (int i = 0; i < v.size(); i++) {
			mXML = (PModuleXML) v.get(i);
			mXML.remove(trans);
		}
		for (int i = 0; i < m.getXmlFragments().size(); i++) {
			PModuleXML mx = new PModuleXML((String) m.getXmlFragments().get(i));
			mx.setModuleId(m.getSyncId());
			mx.setClientType(m.getClientType());
			mx.persist(trans);
		}
	}

	/**
	 * Method to populate child objects
	 *
	 * @param trans
	 *            transaction to populate under
	 * @param pkobj
	 *            Module to populate child objects for
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		// Fragments are appended to whatever the module already holds, so populating the same
		// Module twice duplicates them.
		PModuleXML mXML = new PModuleXML();
		Module m = (Module) pkobj;
		mXML.setModuleId(m.getSyncId());
		mXML.setClientType(m.getClientType());
		Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, mXML, null);
		for (int i = 0; i < v.size(); i++) {
			mXML = (PModuleXML) v.get(i);
			m.addXmlFragment(mXML.getBody());
		}
	}

	/**
	 * This method will remove child objects from the persistent object since we are in the process of deleting them.
	 */
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		// Rows are keyed by module sync ID and client type, the same key used when persisting and
		// populating.
		PModuleXML mXML = new PModuleXML();
		Module m = (Module) pkobj;
		mXML.setModuleId(m.getSyncId());
		mXML.setClientType(m.getClientType());
		PKPersistentObjectBase.removeMatchingPersistentObjects(trans, mXML);
	}
}
