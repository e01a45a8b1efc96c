/*
 * Exercises sync-engine patient updates on HUPL patients. It fetches patients and accounts, flips
 * one patient's hidden flag, and where possible switches a patient between two of its accounts. No
 * patients are added or deleted, so the size check expects empty added and deleted lists. The
 * change check compares each submitted patient's compareDataString with its refetched copy, and
 * the deletion test is replaced by a log message.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.repository.Transaction;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Patient Test Class
 */
public class TestPatients extends TestSyncEngine
{
	public TestPatients(String name) throws PelteRoException {
		super(name);
	}

	protected PKLists listsToUpdate() {
		PKLists toUpdate = new PKLists("TestSyncEngine(Components)");
		toUpdate.insertList(new PatientList());
		toUpdate.insertList(new AccountList());

		return toUpdate;
	}

	/**
	 * Narrows the base list to the patients returned by getPatientList(Patient.HUPL), so
	 * submission and both checks in this class see only that subset.
	 */
	protected PKList extractTestList(PKLists assembledLists) throws PelteRoException {
		PatientList patientList = (PatientList)super.extractTestList(assembledLists);
		return patientList.getPatientList(Patient.HUPL);
	}

	protected PKList getObjectsToSubmit(PKLists initialLists, Transaction trans) throws PelteRoException {
		PatientList toSubmit = new PatientList();
		Patient patient = null;
		PatientList hupl = (PatientList)extractTestList(initialLists);
		AccountList accounts = (AccountList)initialLists.getList(Account.class);
		boolean found2accts = false;

		// Maps each patient id to the first account seen for it; a later account with the same
		// patient id marks a patient with two or more accounts.
		HashMap acctPatientIds = new HashMap();
		for (Iterator iter = accounts.iterator(); iter.hasNext();) {
			Account account = (Account)iter.next();
			long patientId = account.getPatientId();
			if (acctPatientIds.containsKey(new Long(patientId))) {
				if (hupl.contains(patientId)) {
					found2accts = true;
					patient = hupl.getPatientById(patientId);
					long currentacctId = patient.getCurrentAccountId();

					// If the current account differs from this later account, the later one
					// becomes current; otherwise current is set to the first-seen account. Either
					// way the current account changes: accounts 10 then 20 with current 20
					// switches to 10. With several such patients, the last one found is the one
					// submitted.
					if (currentacctId != account.getId()) {
						patient.setCurrentAccountId(account.getId());
						continue;
					}
					account = (Account)acctPatientIds.get(new Long(patientId));
					patient.setCurrentAccountId(account.getId());
				}
			} else {
				acctPatientIds.put(new Long(patientId), account);
			}
		}
		if (found2accts) {
			Log.rawDebugln("Changed current account");
		} else {
			Log.rawDebugln("No HUPL patient with 2 accounts, can't test changing currentAccount");
			// With no two-account HUPL patient, the middle patient by index is used instead, e.g.
			// index 2 of 5.
			patient = hupl.getPatientByIndex(hupl.size()/2);
		}

		// Toggling hidden makes the submitted patient differ from the fetched one even when no
		// account switch happened.
		patient.setHidden(!patient.getHidden());
		toSubmit.add(patient);

		return toSubmit;
	}

	/**
	 * Both failures are gathered into one logged message, so a single run reports every size
	 * mismatch.
	 */
	protected boolean validSubmitListSizes(PKList submitList, PKList added, PKList deleted) throws PelteRoException {
		boolean result = true;
        String message = "";

		if (added.size() != 0) {
			message = message + "Added size != 0" + " : " + added.size();
			result = false;
		}

		if (deleted.size() != 0) {
            message = message + "\nDeleted size != 0" + " : " + deleted.size();
			result = false;
		}
        Log.rawDebugln(message);
		return result;


	}

	protected boolean validSubmitListChanges(PKList submitList, PKList added, PKLists finalLists) throws PelteRoException {
		boolean result = true;
        String message = "";
		PatientList updatedPatients = (PatientList)extractTestList(finalLists);

		for (Iterator iter = submitList.iterator(); iter.hasNext();) {
			PKSyncObject submitted = (PKSyncObject)iter.next();
			PKSyncObject updated = updatedPatients.getObjectById(submitted.getObjectId());
			if (!submitted.compareDataString().equals(updated.compareDataString())) {
                message = message + "\nSubmitted Data not the same as Updated data: " +
                    submitted.compareDataString() + "\n" + updated.compareDataString();
				result = false;
			}
		}
        Log.rawDebugln(message);
		return result;
	}

	protected PKList generatePKList() {
		return new PatientList();
	}

	protected PKList getObjectsToDelete(PKLists initialLists, Transaction trans) throws PelteRoException {
		return new PatientList();
	}

	public void testDeleteUpdate() throws Exception { Log.rawDebugln("No Deletion test"); }

	public static void main(String[] args) {
		MobilizerRunner.run(args, TestPatients.class);
	}
}
