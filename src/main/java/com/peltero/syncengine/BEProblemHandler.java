/*
 * Reconciles a user's problems between the source list and the persistent list and returns the
 * problems to deliver. assembleList removes duplicate source problems and creates a persistent
 * record for each source problem that lacks one. It then checks the persistent list's private,
 * public and out-of-sync counts with checkPersistList. Next it decides for each persistent problem
 * whether to delete it, reset it, refresh it from the source or keep it. The collected problems
 * are saved through ProblemAccess in the caller's transaction, and only then are the deleted ones
 * dropped from the result. The patient list must already be in assembled, since private problems
 * of patients outside its HUPL-or-placeholder subset are deleted.
 */
package com.peltero.syncengine;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ProblemAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProblem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BEProblemHandler implements BEClassHandler
{
  /**
   * Class objects are loaded once by loadClass and cached in these static fields, then reused.
   */
  static Class problemClass;
  static Class patientClass;

  //keeps the first problem per patient and external nomenclature id; problems without one are always kept
  private ProblemList removeDuplicates(ProblemList list) throws PelteRoException {
    ProblemList results = new ProblemList();
    HashSet hashSet = new HashSet();
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      Problem problem = (Problem)iter.next();
      if (problem.getExternalNomenclatureId() == 0) {
        results.add(problem);
      } else {
        // For patient 12 and nomenclature id 345 the key is "12.345". A later problem with the
        // same key fails hashSet.add and is dropped.
        String key = problem.getPatientId() + "." + problem.getExternalNomenclatureId();
        if (hashSet.add(key)) {
          results.add(problem);
        }
      }
    }
    return results;
  }

  public PKList assembleList(Transaction trans, Session session, BELists beLists, PKLists assembled, PKList problemIDs, SemanticStack ss) throws PelteRoException {
    session.getLog();
    ProblemList cernerList = (ProblemList)beLists.getLists("CERNER").getList(problemClass != null ? problemClass : (problemClass = loadClass("com.peltero.datamodel.Problem")));
    //the cerner list may contain duplicate problems (same patient and external nomenclature id)
    cernerList = removeDuplicates(cernerList);

    ProblemList persistList = (ProblemList)beLists.getLists("PERSISTENT").getList(problemClass != null ? problemClass : (problemClass = loadClass("com.peltero.datamodel.Problem")));
           
    PatientList patList = (PatientList)assembled.getList(patientClass != null ? patientClass : (patientClass = loadClass("com.peltero.datamodel.Patient")));
    // This subset is used below to decide whether a private problem's patient still qualifies.
    PatientList huplPhp = patList.getPatientList(Patient.HUPLOrPlaceHolder);
    
    ProblemList populated = new ProblemList();
    PProblem repPubProblem = new PProblem();
    User user = session.getUser();
    ProblemAccess probAccess = Accessors.getInstance().getProblemAccess(session);
    
    for(Iterator i = cernerList.iterator(); i.hasNext();) {
      Problem cernerProblem = (Problem)i.next();
      Problem persistProblem = (Problem)persistList.getObjectById(cernerProblem.getObjectId());
      // A source problem without a persistent record gets a new one: not private, not out of sync,
      // carrying the source sync key and marked changed. It is added to persistList so the
      // reconcile loop sees it.
      if(persistProblem == null) {
        persistProblem = new Problem();
        persistProblem.setObjectId(cernerProblem.getObjectId());
        persistProblem.setSyncUserId(session.getUser().getId());
        persistProblem.setPrivate(false);
        persistProblem.setSyncKey(cernerProblem.getSyncKey());
        persistProblem.setOutOfSync(Problem.NOT_OUTOFSYNC);
        persistProblem.setChanged(true);
        persistList.add(persistProblem);
      }
    }
    // The check runs after the additions above, so new records are counted, and any invalid state
    // throws RuntimeException here.
    checkPersistList(persistList);
    // reconcile the persistent problems against the cerner list
    for(Iterator iter = persistList.iterator(); iter.hasNext();) {
      // A problem that fits none of the branches below is not added to the result.
      Problem persistProblem = (Problem)iter.next();
      Problem cern = cernerList.getProblemById(persistProblem.getId());
      // A public problem that is no longer in the source list is marked deleted. It is still
      // added, so the deletion gets saved.
      if(cern == null && persistProblem.isPublic())
          {
              persistProblem.setDeleted(true);
              persistProblem.setChanged(true);
              populated.add(persistProblem);
              continue;
          }
          
          // A private problem kept in step with the source survives only while its patient is in
          // the HUPL-or-placeholder subset. It is added either way, with any deletion included.
          if(cern == null && persistProblem.getPrivate() && !persistProblem.isOutOfSync()) {
              //if the patient that this belonged to is no longer in the huplOrPhp set delete the problem
              long patId = persistProblem.getPatientId();
              if(!huplPhp.contains(patId)) {
                  persistProblem.setDeleted(true);
                  persistProblem.setChanged(true);
              }
              populated.add(persistProblem);
              continue;
          }
          
          // An out-of-sync private problem with no source counterpart goes back to a normal
          // private problem that is no longer held private.
          if(cern == null && persistProblem.getPrivate() && persistProblem.isOutOfSync())
          {
              persistProblem.setPrivate(true);
              persistProblem.setOutOfSync(Problem.NOT_OUTOFSYNC);
              persistProblem.setStayPrivate(false);
              persistProblem.setChanged(true);
              populated.add(persistProblem);
              continue;
          }
          
          if(cern != null && persistProblem.isPublic()) {
              //update syncKey if it is null or the cern sync key is different than the one stored
              if(persistProblem.getSyncKey() == null || !persistProblem.getSyncKey().equals(cern.getSyncKey())) {
                persistProblem.setSyncKey(cern.getSyncKey());
                persistProblem.setChanged(true);
              }
              if (persistProblem.isOutOfSync()) {
                Log.rawDebugln("Public outofsync: " + persistProblem.getId());
              }
              PKPersistentObject.copyFields(cern, persistProblem, repPubProblem);
              // The result holds the source object, not the persistent one.
              populated.add(cern);
              continue;
          }
          
          // A private problem that still has a source counterpart is valid only as half of an
          // out-of-sync pair; otherwise the state is rejected.
          if(cern != null && persistProblem.getPrivate()) {
              if(persistProblem.isOutOfSync()) {
                populated.add(persistProblem);
              } else {
                throw new PelteRoCriticalException("ProblemAssembler: invalid state - private and public problems exist - should be out of sync: " +
                                                         "Private:"+persistProblem + "\n\nPublic:" + cern);
              }
              continue;
          }
    }
    
    // Deleted entries are passed to the save before removeDeleted runs. Removing them first would
    // keep their deletions from reaching the save.
    probAccess.saveChangedProblemsToPK(trans, user, populated, ss);
    populated.removeDeleted();

    return populated;
  }

  /**
   * Counts private, public and out-of-sync records per problem id. A single record must not be out
   * of sync, and a private/public pair must have an outOfSyncCount of 2; any other mix throws. For
   * example, a pair with only one out-of-sync record fails.
   */
  void checkPersistList(ProblemList persistList) throws PelteRoException {
    HashMap debugMap = new HashMap();
    for (Iterator iter = persistList.iterator();iter.hasNext();) {
      Problem persistProblem = (Problem)iter.next();
      Long key = new Long(persistProblem.getId());
      DebugEntry debugEntry = (DebugEntry)debugMap.get(key);
      if (debugEntry == null) {
        debugEntry = new DebugEntry(key);
        debugMap.put(key, debugEntry);
      }
      if (persistProblem.getPrivate()) {
        debugEntry.privateCount++;
      }
      if (persistProblem.isPublic()) {
        debugEntry.publicCount++;
      }
      if (persistProblem.isOutOfSync()) {
        debugEntry.outOfSyncCount++;
      }
    }
    for (Iterator iter = debugMap.values().iterator();iter.hasNext();) {
      DebugEntry e = (DebugEntry)iter.next();
      String msg = "problem with id " + e.problemId + " has invalid state: " + e;
      if (e.privateCount + e.publicCount == 1) {
        //only one - should not be outofsync
        assertTrue(msg, e.outOfSyncCount == 0);
      } else if (e.privateCount == 1 && e.publicCount == 1) {
        //a pair - private, public - outOfSyncCount should be 2
        assertTrue(msg, e.outOfSyncCount == 2);
      } else {
        assertTrue(msg, false);
      }
    }
  }

  void assertTrue(String msg, boolean cond) {
    if (!cond) {
      // An unchecked exception is thrown, so the failure passes through without a throws clause
      // and ends the assembly.
      throw new RuntimeException(msg);
    }
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Per-id counters for checkPersistList; toString supplies the detail in the failure message.
   */
  private static class DebugEntry {
    DebugEntry(Long problemId) {
      this.problemId = problemId;
    }
    int privateCount=0;
    int publicCount=0;
    int outOfSyncCount=0;
    Long problemId;

    public String toString() {
      return "(problem debug entry, id: " + problemId +
          " privateCount: " + privateCount +
          " publicCount: " + publicCount +
          " outOfSyncCount: " + outOfSyncCount +
          ")";
    }
  }
}
