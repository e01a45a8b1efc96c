/*
 * Supplies patient-category types to the PClientPersonal persistence flow: a PatientCategory in
 * memory, a PPatientCategory as the stored row and a PatientCategoryList for query results. Its
 * three child hooks do nothing, so a category is stored, loaded and removed as a single record
 * with no related objects touched.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PatientCategory;
import com.peltero.datamodel.PatientCategoryList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatientCategory;

public class PPatientCategoryClient extends PClientPersonal {

	public PKSyncObject generatePKSyncObject() {
		return new PatientCategory();
	}

	public PKPersistentObject generatePersistentObject() {
		return new PPatientCategory();
	}

	public PKList generatePKList() {
		return new PatientCategoryList();
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// Parent method overridden with an empty method.

	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// Parent method overridden with an empty method.

	}

	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoException {
		// Parent method overridden with an empty method.

	}

}
