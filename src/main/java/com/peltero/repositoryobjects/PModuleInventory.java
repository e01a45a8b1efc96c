/*
 * Records which modules are installed, keyed by sync id, with a name and an active flag that
 * defaults to false. The static helpers check for a module and add one inside a transaction that
 * the caller supplies. Repository errors are wrapped in PelteRoException.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;

import java.util.Vector;

/**
 * This class captures the modules installed into the mobilizer.
 */

public class PModuleInventory extends PKPersistentObject {

	private static Definition definition = new Definition();

	public static final String NAME = "NAME";
	public static final String ACTIVESTATUS = "ACTIVE";

	static {
		definition.setName("moduleinventory");
		definition.addStringField(NAME, 1024).setIdField(true);
		definition.addBooleanField(ACTIVESTATUS).setDefault(Boolean.FALSE);
	}

	public PModuleInventory() {
		super(definition);
	}


	public void setName(String s) throws PelteRoException {
		try {
        	setValue(NAME, s);
		} catch (PKRepositoryException exc) {
			throw new PelteRoException(exc);
		}
	}


	public String getName() throws PelteRoException {
		try {
			return (String)getValue(NAME);
		} catch (PKRepositoryException exc) {
			throw new PelteRoException(exc);
		}
	}


	/**
	 * Builds a probe object with only the sync id set and asks for every matching row; a null or
	 * empty result means the module is absent.
	 */
	public static boolean moduleExists(Transaction trans, long moduleID) throws PelteRoException {
		try {
			PModuleInventory match = new PModuleInventory();
			match.setSyncId(moduleID);
			Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, match, null);
			if (v == null || v.size() == 0) 
				return false;
			else
				return true;
		} catch (PKRepositoryException exc) {
			throw new PelteRoException(exc);
		}
	}

	/**
	 * Writes a new row without checking for an existing one; moduleExists is the separate query
	 * for that, and it can run in the same transaction first.
	 */
	public static void insertModule(Transaction trans, long moduleID, String name) throws PelteRoException {
		try {
			PModuleInventory module = new PModuleInventory();

			module.setSyncId(moduleID);
			module.setName(name);
			module.persist(trans);
		} catch (PKRepositoryException exc) {
			throw new PelteRoException(exc);
		}
	}
}
