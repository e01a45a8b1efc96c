/*
 * Tests how the sync engine handles problems, which come in private and public forms that are
 * separated by filters. listsToUpdate and extractTestList tell the base test which lists to load
 * and where the problem list sits. getObjectsToSubmit and getObjectsToDelete build the edits to
 * push, and determineListChanges and validSubmitListChanges compare the lists from before and
 * after. checkProblemsAssembled asserts that problems from two sources appear in an assembled list
 * with matching public, private and out-of-sync states. The Class objects for Problem and Patient
 * are looked up on first use and cached in static fields shared by all instances.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.junit.MobilizerRunner;
import com.peltero.persistencemodel.PProblemClient;
import com.peltero.repository.Transaction;

import java.util.Calendar;
import java.util.Iterator;

import junit.framework.Assert;

public class TestDxKeeper extends TestSyncEngine {
	private static final String CERNER_BACKEND = "CERNER";
	private static final String CERNER_CACHE = "CERNER_CACHE";
	private static final String PERSISTENT_BACKEND = "PERSISTENT";
	public TestDxKeeper(String name) throws PelteRoException {
		super(name);
	}
	protected PKLists listsToUpdate() {
		PKLists toUpdate = new PKLists("TestSyncEngine(Problem)");
		toUpdate.insertList(new PatientList());
		toUpdate.insertList(new AccountList());
		toUpdate.insertList(new ProblemList());
		return toUpdate;
	}
	protected PKList generatePKList() {
		return new ProblemList();
	}
	/**
	 * The assembled lists are keyed by item class, so the Problem class selects the problem list.
	 */
	protected PKList extractTestList(PKLists assembledLists) {
		return (ProblemList) assembledLists.getList((problemClass == null) ?
				(problemClass = classForName("com.peltero.datamodel.Problem")) :
				problemClass);
	}
	
	/**
	 * Calculates the deleted and added problems given the original and updated lists
	 * @param original the Original List
	 * @param current the Updated List
	 * @param added receives the added problems
	 * @param deleted receives the deleted problems
	 */
	public void determineListChanges(PKList original,PKList current,PKList added,PKList deleted) throws PelteRoException {
		// Each list is split into private and public parts, and each part is compared with
		// contains only against the same part of the other list. For example, original private {A,
		// B} and current private {B, C} give deleted A and added C. A problem that is private
		// before and public after lands in both deleted and added. Results are appended to the
		// caller's lists, which this method does not clear.
		ProblemList origpriv = ((ProblemList)original).getProblemList(Problem.FILTER_PRIVATE);
		ProblemList origpub = ((ProblemList)original).getProblemList(Problem.FILTER_PUBLIC);
		ProblemList currpriv = ((ProblemList)current).getProblemList(Problem.FILTER_PRIVATE);
		ProblemList currpub = ((ProblemList)current).getProblemList(Problem.FILTER_PUBLIC);
		PKSyncObject pkobj;
		Iterator origprivit = origpriv.iterator();
		Log.rawDebugln("Original Private List: " + origpriv);
		while(origprivit.hasNext()) {
			pkobj = (PKSyncObject) origprivit.next();
			Log.rawDebugln("SyncId: " + ((Problem)pkobj).getObjectId());
			if(!currpriv.contains(pkobj))
				deleted.add(pkobj);
		}
		Iterator currprivit = currpriv.iterator();
		Log.rawDebugln("Current Private List: " + currpriv);
		while(currprivit.hasNext()) {
			pkobj = (PKSyncObject) currprivit.next();
			Log.rawDebugln("SyncId: " + ((Problem)pkobj).getObjectId());
			if(!origpriv.contains(pkobj))
				added.add(pkobj);
		}
		Iterator origpubit = origpub.iterator();
		Log.rawDebugln("Original Public List: " + origpub);
		while(origpubit.hasNext()) {
			pkobj = (PKSyncObject) origpubit.next();
			Log.rawDebugln("SyncId: " + ((Problem)pkobj).getObjectId());
			if(!currpub.contains(pkobj))
				deleted.add(pkobj);
		}
		Iterator currpubit = currpub.iterator();
		Log.rawDebugln("Current Public List: " + currpub);
		while(currpubit.hasNext()) {
			pkobj = (PKSyncObject) currpubit.next();
			Log.rawDebugln("SyncId: " + ((Problem)pkobj).getObjectId());
			if(!origpub.contains(pkobj))
				added.add(pkobj);
		}
		Log.rawDebugln("Deleted: " + deleted);
		Log.rawDebugln("Added: " + added);
	}
	/**
	 * Validates that the added SyncIds are in the the added lists and the data is exactly the same
	 * @param submitList the Submitted List
	 * @param added the Added List
	 * @param finalLists the final lists
	 * @return true if the test passes
	 */
	protected boolean validSubmitListChanges(PKList submitList, PKList added, PKLists finalLists) throws PelteRoException {
		ProblemList subpriv = ((ProblemList)submitList).getProblemList(Problem.FILTER_PRIVATE);
		ProblemList subpub = ((ProblemList)submitList).getProblemList(Problem.FILTER_PUBLIC);
		ProblemList addedpriv = ((ProblemList)added).getProblemList(Problem.FILTER_PRIVATE);
		ProblemList addedpub = ((ProblemList)added).getProblemList(Problem.FILTER_PUBLIC);
		PKSyncObject submitted;
		PKSyncObject updated;
		Iterator iter = subpriv.iterator();
		boolean result = true;
		String message = "";
		// Every submitted problem is checked even after a failure, so the message gathers all
		// mismatches. continue skips the data comparison when the id is absent, because there is
		// then no updated object to fetch.
		while(iter.hasNext()) {
			submitted = (PKSyncObject) iter.next();
			if(!addedpriv.contains(submitted)) {
				message += "\nSubmitted Id not in added list: " + submitted.getObjectId();
				result = false;
				continue;
			}
			updated = addedpriv.getObjectById(submitted.getObjectId());
			// Data equality is judged only on the compareDataString of both objects.
			if(!submitted.compareDataString().equals(updated.compareDataString())) {
				message+= "\nSubmitted Data not the same as Updated data: " + submitted.compareDataString() + "\n" + updated.compareDataString() + submitted.toString() + "\n" + updated.toString();
				result = false;
			}
		}
		iter = subpub.iterator();
		while(iter.hasNext()) {
			submitted = (PKSyncObject) iter.next();
			if(!addedpub.contains(submitted)) {
				message += "\nSubmitted Id not in added list: " + submitted.getObjectId();
				result = false;
				continue;
			}
			updated = addedpub.getObjectById(submitted.getObjectId());
			if(!submitted.compareDataString().equals(updated.compareDataString())) {
				message+= "\nSubmitted Data not the same as Updated data: " + submitted.compareDataString() + "\n" + updated.compareDataString() + submitted.toString() + "\n" + updated.toString();
				result = false;
			}
		}
		// Mismatches are logged once at the end; the message stays empty when every check passes.
		Log.rawDebugln(message);
		return result;
	}
	public boolean compareDataEqual(PKSyncObject obj1, PKSyncObject obj2) {
		return false;
	}
	/**
	 * Gets the objects from the original list to be submitted
	 */
	protected PKList getObjectsToSubmit(PKLists initialLists,Transaction trans) throws PelteRoException {
		PProblemClient probClient = new PProblemClient();
		PatientList patientList = (PatientList) initialLists.getList((patientClass == null) ?
				(patientClass = classForName("com.peltero.datamodel.Patient")) :
				patientClass);
		// Every problem built below is attached to the middle patient of the HUPL subset, e.g.
		// index 2 when HUPL holds 5 patients.
		PatientList hupl = patientList.getPatientList(Patient.HUPL);
		
		ProblemList originalList = (ProblemList) extractTestList(initialLists);
		ProblemList toSubmit = new ProblemList();
		// With no problems there is nothing to copy, so the empty list is returned before any
		// index is computed.
		if(originalList.size() == 0)
			return toSubmit;
		Problem privateProb = null;
		// Shallow copy of the middle problem; with 6 problems the index is 3. Clearing the
		// repository id, key and version and drawing a fresh sync id from the transaction gives
		// the copy a sync identity separate from its source.
		privateProb = originalList.getProblemByIndex(originalList.size()/2).shallowCopy();
		
		privateProb.setPrivate(true);
		privateProb.setOutOfSync((long) 0);
		privateProb.setSyncUserId(super.user.getId());
		privateProb.setPatientId(hupl.getPatientByIndex(hupl.size()/2).getId());
		privateProb.setSyncRepositoryId(0L);
		privateProb.setSyncKey("");
		privateProb.setSyncVersion(0L);
		privateProb.setSyncId(probClient.getUniqueId(trans));
		toSubmit.add(privateProb);
		
		Problem publicProb = null;
		// Uses index size/3, e.g. 2 for 6 problems. With a single problem both size/2 and size/3
		// are 0, so both copies come from the same source.
		publicProb = originalList.getProblemByIndex(originalList.size()/3).shallowCopy();
		
		publicProb.setPrivate(false);
		publicProb.setOutOfSync((long) 0);
		Log.rawDebugln("Tweaking problem: \n " + publicProb);
		publicProb.setPatientId(hupl.getPatientByIndex(hupl.size()/2).getId());
		// A problem with a non-zero nomenclature id has that id cleared and becomes free text.
		// Either way, the description gets the current time in milliseconds, so each run submits
		// different text.
		if(publicProb.getNomenclatureId() == 0) {
			publicProb.setDescription("new description:  time: " + Calendar.getInstance().getTime().getTime());
		} else {
			publicProb.setNomenclatureId(0L);
			publicProb.setDescription("new free text:  time: " + Calendar.getInstance().getTime().getTime());
		}
		// This later setPrivate(true) replaces the earlier false, so the copy is submitted private
		// with stayPrivate false.
		publicProb.setPrivate(true);
		publicProb.setStayPrivate(false);
		publicProb.setOutOfSync((long) 0);
		publicProb.setSyncRepositoryId(0L);
		publicProb.setSyncKey("");
		publicProb.setSyncVersion(0L);
		publicProb.setSyncId(probClient.getUniqueId(trans));
		toSubmit.add(publicProb);
		
		// The first private problem is used as getProblemByIndex returns it, with no copy. It
		// keeps its sync id while its repository id, key and version are cleared, and it is
		// skipped when there are no private problems.
		ProblemList privProblemList = originalList.getProblemList(Problem.FILTER_PRIVATE);
		Problem newPubProblem = null;
		if(privProblemList.size() != 0)
			newPubProblem = privProblemList.getProblemByIndex(0);
		if(newPubProblem != null) {
			newPubProblem.setPrivate(true);
			newPubProblem.setPatientId(hupl.getPatientByIndex(hupl.size()/2).getId());
			newPubProblem.setPrivate(true);
			newPubProblem.setStayPrivate(false);
			newPubProblem.setSyncRepositoryId(0L);
			newPubProblem.setSyncKey("");
			newPubProblem.setSyncVersion(0L);
			toSubmit.add(newPubProblem);
		}

		return toSubmit;
	}
	/**
	 * Gets the objects from the original list to be deleted
	 */
	protected PKList getObjectsToDelete(PKLists initialLists,Transaction trans) throws PelteRoException {
		// Queues for deletion a clone of the middle private problem and a clone of the middle
		// public problem. A kind with no problems is only logged, so the result holds zero, one or
		// two problems.
		ProblemList originalList = (ProblemList) extractTestList(initialLists);
		Problem privateProb = null;
		ProblemList toDelete = new ProblemList();
		ProblemList privateList = originalList.getProblemList(Problem.FILTER_PRIVATE);
		if(privateList.size() != 0) {
			try {
				privateProb = (Problem) privateList.getProblemByIndex(privateList.size()/2).clone();
			} catch (CloneNotSupportedException e) {
				// A clone failure is rethrown wrapped in PelteRoCriticalException instead of being
				// passed over.
				throw new PelteRoCriticalException(e);
			}
			toDelete.add(privateProb);
		} else
			Log.rawDebugln("No Private Problems to test");
		ProblemList publicList = originalList.getProblemList(Problem.FILTER_PUBLIC);
		Problem publicProb = null;
		if(publicList.size() != 0) {
			try {
				publicProb = (Problem) publicList.getProblemByIndex(publicList.size()/2).clone();
			} catch (CloneNotSupportedException e) {
				throw new PelteRoCriticalException(e);
			}
			// Only the public clone gets a lifecycle status id and a cancel reason reference; the
			// private clone is queued unchanged.
			publicProb.setLifeCycleStatusId(259L);
			ReferenceDataValue reason = new ReferenceDataValue();
			reason.setId(633912L);
			publicProb.setCancelReason(reason);
			toDelete.add(publicProb);
		} else
			Log.rawDebugln("No Public Problems to test");
		return toDelete;
	}
	/**
	 * Problems are matched by id. Each problem in the first list must appear public in the
	 * assembled list; if it is out of sync, it must be server out of sync and have a private twin
	 * with the same id that is isHHOutOfSync. Only private problems of the second list are
	 * checked, under the mirrored rule. The out-of-sync subset is only logged.
	 */
	public void checkProblemsAssembled(ProblemList cernerList, ProblemList persistList, ProblemList assembledList) throws PelteRoException{
		ProblemList publicAssembled = assembledList.getProblemList(Problem.FILTER_PUBLIC);
		Log.rawDebugln("public assembled: " + publicAssembled);
		ProblemList privateAssembled = assembledList.getProblemList(Problem.FILTER_PRIVATE);
		Log.rawDebugln("private assembled: " + privateAssembled);
		ProblemList outofsyncAssembled = assembledList.getProblemList(Problem.FILTER_OUTOFSYNC);
		Log.rawDebugln("outofsync assembled: " + outofsyncAssembled);
		//grab public problems and check that they are present
		Log.rawDebugln("Checking public problems exist");
		Iterator cerniter = cernerList.iterator();
		while(cerniter.hasNext()) {
			Problem cernProblem = (Problem) cerniter.next();
			Problem assembled = publicAssembled.getProblemById(cernProblem.getId());
			// The null assertion comes first because assertTrue throws on failure, which stops the
			// method before isPublic would be called on null.
			Assert.assertTrue("No Public Problem for: " + cernProblem,assembled != null);
			Assert.assertTrue("problem not public: " + assembled,assembled.isPublic());
			if(assembled.isOutOfSync()) {
				Assert.assertTrue("should be server out of sync " + assembled,assembled.isServerOutOfSync());
				Problem priv = privateAssembled.getProblemById(cernProblem.getId());
				Assert.assertTrue("No private out of sync for: " + assembled,priv != null);
				Assert.assertTrue("should be hh out of sync " + priv,priv.isHHOutOfSync());
			}
		}
		//grab private problems and check that they are present
		Log.rawDebugln("Checking private problems exist");
		Iterator persistIter = persistList.iterator();
		while(persistIter.hasNext()) {
			Problem persistProblem = (Problem) persistIter.next();
			if(persistProblem.getPrivate()) {
				Problem assembled = privateAssembled.getProblemById(persistProblem.getId());
				Assert.assertTrue("No Private Problem for: " + persistProblem,assembled != null);
				Assert.assertTrue("problem not private: " + assembled,assembled.getPrivate());
				// A stored problem that was out of sync must stay out of sync after assembly, with
				// isHHOutOfSync set.
				if(persistProblem.isOutOfSync()) {
					Assert.assertTrue("assembled should be out of sync: " + persistProblem + assembled,assembled.isHHOutOfSync());
				}
				if(assembled.isOutOfSync()) {
					Assert.assertTrue("should be hh out of sync " + assembled,assembled.isHHOutOfSync());
					Problem pub = publicAssembled.getProblemById(persistProblem.getId());
					Assert.assertTrue("No public out of sync for: " + assembled,pub != null);
					Assert.assertTrue("Should be server out of sync " + pub, pub.isServerOutOfSync());
				}
			}
		}
	}
	
	
		   /**
		 * Launches the test under the Mobilizer runner.
		 * @param args command-line arguments passed to the runner
		 */
		public static void main(String[] args) {
		MobilizerRunner.run(args, 
								(testDxKeeperClass == null) ? 
									(testDxKeeperClass = classForName("com.peltero.syncengine.TestDxKeeper")) : 
										testDxKeeperClass);
	}
	static Class problemClass;
	static Class patientClass;
	static Class testDxKeeperClass;
	/**
	 * Turning ClassNotFoundException into the unchecked NoClassDefFoundError lets main and the
	 * lookups use this without catching or declaring a checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Convert to NoClassDefFoundError
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
