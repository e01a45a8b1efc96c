/*
 * Exercises sync-engine submit and delete for patient categories by overriding TestSyncEngine
 * hooks: one list type to fetch, one new category to submit, and at most one existing category to
 * delete. Both the submit and the delete choices read the list that extractTestList pulls from the
 * initially fetched lists.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PatientCategory;
import com.peltero.datamodel.PatientCategoryList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.persistencemodel.PPatientCategoryClient;
import com.peltero.repository.Transaction;

public class TestPatientCategory extends TestSyncEngine {
	public TestPatientCategory(String name) throws PelteRoException {
		super(name);
	}

	protected PKLists listsToUpdate() {
		PKLists toUpdate = new PKLists("TestSyncEngine(MPI)");
		toUpdate.insertList(new PatientCategoryList());

		return toUpdate;
	}

	protected PKList getObjectsToSubmit(PKLists initialLists, Transaction trans) throws PelteRoException {
		PatientCategoryList toSubmit = new PatientCategoryList();
		PatientCategoryList initial = (PatientCategoryList) extractTestList(initialLists);

		PatientCategory newCat = new PatientCategory();
		// The id comes from the persistence client, using the caller's transaction, rather than
		// being made up locally.
		newCat.setId(new PPatientCategoryClient().getUniqueId(trans));
		newCat.setSyncUserId(user.getId());

		// An empty initial list gives the name "PatCat"; otherwise the name is the first
		// category's name plus "pat", so "Clinic" becomes "Clinicpat".
		if (initial.size() == 0) {
			newCat.setName("PatCat");
		} else {
			newCat.setName(initial.getPatientCategoryByIndex(0).getName() + "pat");
		}

		toSubmit.add(newCat);

		return toSubmit;
	}

	protected PKList generatePKList() {
		return new PatientCategoryList();
	}

	protected PKList getObjectsToDelete(PKLists initialLists, Transaction trans) throws PelteRoException {
		PatientCategoryList toDelete = new PatientCategoryList();
		PatientCategoryList initial = (PatientCategoryList) extractTestList(initialLists);

		// With no categories there is nothing to delete and an empty list is returned; otherwise
		// only the first category is chosen.
		if (initial.size() == 0) {
		} else {
			toDelete.add(initial.getPatientCategoryByIndex(0));
		}

		return toDelete;
	}

	public static void main(String[] args) {
		MobilizerRunner.run(args, TestPatientCategory.class);
	}
}
