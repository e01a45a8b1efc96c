/*
 * Reads and writes a patient's problems, which live in three places: the backend, reached through
 * BEData; a public local store, PProblemClient; and a per-user private store,
 * PPrivateProblemClient. Reads fetch backend problems through the session cache, append the user's
 * private problems and fill in local nomenclature ids within one pooled transaction. Writes take
 * the caller's transaction and route each problem by its private and stayPrivate flags. Problems
 * that stay private are only persisted locally, while the others are added to or modified in the
 * backend before the public copy is saved. Two fallbacks, a placeholder patient and an unresolved
 * nomenclature, leave an alert for the user instead of failing.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.ProblemAccess;
import com.peltero.apps.DxKeeper;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Cache;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PPrivateProblemClient;
import com.peltero.persistencemodel.PProblemClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.Iterator;

public class DefProblemAccess extends DefAccessBase
   implements ProblemAccess {
   
   private PProblemClient pubClient;
   private PPrivateProblemClient privClient;
   /**
    * Resolved once per instance from the session and used to find external nomenclature ids when a
    * problem is sent to the backend.
    */
   private DiagnosisNomenclatureAccess nomenAccess = null;

   public DefProblemAccess(Session session) {
      super(session);
      pubClient = new PProblemClient();
      privClient = new PPrivateProblemClient();
      nomenAccess = Accessors.getInstance().getDiagnosisNomenclatureAccess(session);
   }

   public Problem createProblem(Transaction trans, PKPersonnel user, 
      long patientId, boolean isPublic)
      throws PelteRoException {

      Problem prob = new Problem();
      // The id comes from the public client even for a problem that stays private.
      prob.setId(pubClient.getUniqueId(trans));
      prob.setPatientId(patientId);
      prob.setSyncUserId(user.getId());
      prob.setOutOfSync(0);
      
      // Both branches mark the problem private; only stayPrivate differs. With stayPrivate false,
      // submitProblemForUser later adds it to the backend and makes it public, while stayPrivate
      // true keeps it in the private store.
      if (isPublic) {
         prob.setPrivate(true);
         prob.setStayPrivate(false);
      } else {
         prob.setPrivate(true);
         prob.setStayPrivate(true);
      }
      
      //
      // Default problemRelationship needs to be set
      //
      ReferenceDataSetManager refManager = 
         ReferenceDataSetManager.getInstance();
      String relCSName = "ProblemRelationship";
      String lifeCSName = "LifeCycleStatus";
      String courseCSName = "Course";
      String confirmCSName = "ConfirmationStatus";
      ProblemRelationship recorderRel = new ProblemRelationship();
      recorderRel.setPersonnel(user);
      // Each default is looked up by code set and value name to get a local id, then translated
      // with lookupBEId into the backend id that the problem stores.
      long pkId = refManager.lookupPKId(relCSName, "Recorder");
      recorderRel.setTypeId(refManager.lookupBEId(pkId));
      // The recorder relationship is the problem's only relationship at this point, and it gets id
      // 1.
      recorderRel.setId(1);
      prob.addProblemRelationship(recorderRel);
      long pkLSId = refManager.lookupPKId(lifeCSName, "Active");
      prob.setLifeCycleStatusId(refManager.lookupBEId(pkLSId));
      long pkCSId = refManager.lookupPKId(courseCSName, "Stable");
      prob.setCourseId(refManager.lookupBEId(pkCSId));
      long pkCONId = refManager.lookupPKId(confirmCSName, "Confirmed");
      prob.setConfirmationStatusId(refManager.lookupBEId(pkCONId));
      
      //
      // Initialize other settings;
      //
      prob.setCreationDate(PKTimestamp.now());
      prob.setOnsetDate(PKTimestamp.now());
      
      return prob;   
   }

   public ProblemList findProblemListForPatientList(final User user, 
      final PatientList patients, final SemanticStack ss)
      throws PelteRoException {
      
      Transaction trans = null;
      try {
         trans = TransactionPool.getInstance().getTransaction();
         trans.start();
         // Backend problems come first and private ones are appended; a null private list is
         // skipped, leaving only the backend problems.
         ProblemList allProbs = getBackendProblems(user, patients, ss);
         ProblemList privProbs = privClient.getListForUserAndPatientList(
            trans, user, patients);
         if (null != privProbs) {
            allProbs.addAll(privProbs);
         }
         // Nomenclature ids are filled in over the merged list while the transaction is still
         // open, because insertPKNomenId is given trans.
         allProbs.insertPKNomenId(session, trans, log, ss);
         trans.end();
         // Clearing trans after end() keeps the finally block from aborting a committed
         // transaction.
         trans = null;
         return allProbs;
      } finally {
         if (null != trans)
          trans.abort();
      }
   }

   public ProblemList findProblemListForPatient(final User user, 
      final Patient patient, final SemanticStack ss)
      throws PelteRoException {
      
      Transaction trans = null;
      try {
         trans = TransactionPool.getInstance().getTransaction();
         trans.start();

         // Wrapping the single patient in a list lets this read share the backend query and cache
         // path with the multi-patient read.
         PatientList patList = new PatientList();
         patList.add(patient);
         ProblemList allProbs = getBackendProblems(user, patList, ss);
                          
         ProblemList privateProbs = privClient.getListForUserAndPatient(
            trans, user, patient);
         if (privateProbs != null) {
            allProbs.addAll(privateProbs);
         }
         allProbs.insertPKNomenId(session, trans, log, ss);
         trans.end();
         trans = null;
         return allProbs;
      } finally {
         if (trans != null) 
            trans.abort();
      }
   }

   private ProblemList getBackendProblems(final User user,
      final PatientList patList, final SemanticStack ss) 
      throws PelteRoException {

      final BEData beData = BERepository.getInstance().createBEData(session);
      // Only ids are read from the backend at first; the cache then supplies full problems,
      // calling getData with the ids it needs loaded from the backend.
      ProblemList publicProbIds =
         beData.getProblemIdList(user,
            patList, ss);

      Cache cache = getCache();
      ProblemList allProbs =
         (ProblemList) cache.withCachingRetrieve(publicProbIds,
            new Cache.RetrieveData() {
               public PKList getData(PKList idList)
                  throws PelteRoException {
                  return beData.getProblemList(user,
                     (ProblemList) idList, ss);
               }
            });
      return allProbs;
   }

   public void removeProblemForUser(Transaction trans, User user,
      Problem problem, SemanticStack ss)
      throws PelteRoException {

      // A private problem is deleted only locally; any other problem is flagged deleted and passed
      // to submitProblemForUser, whose routing decides how the deletion is stored.
      if (problem.getPrivate()) {
         removeProblemFromPK(trans, user, problem, ss);
      } else {
         problem.setDeleted(true);
         submitProblemForUser(trans, user, problem, ss);
      }
   }

   public void removeProblemFromPK(Transaction trans, User user,
      Problem problem, SemanticStack ss)
      throws PelteRoException {

      problem.setSyncUserId(user.getId());
      problem.setDeleted(true);
      if (problem.getPrivate()) {
         privClient.submitIt(trans, user,  problem);
         // When the private copy is out of sync, the public copy saved for the same user under the
         // same id has its out-of-sync value reset to 0 and is saved again.
         if (problem.isOutOfSync()) {
            Problem pubProb = 
               (Problem) pubClient.getByUserAndSyncID(trans, 
                  user.getId(), problem.getId());
            if (pubProb != null) {
               pubProb.setOutOfSync(0);
               pubClient.persistIt(trans, pubProb);
            }
         }
      } else {
         pubClient.submitIt(trans, user, problem);
      }
   }

   public void saveProblemToPK(Transaction trans, User user,
      Problem problem, SemanticStack ss)
      throws PelteRoException {

      // Only the local store is chosen here; unlike submitProblemForUser, nothing reaches the
      // backend.
      problem.setSyncUserId(user.getId());
      if (problem.getPrivate()) {
         privClient.submitIt(trans, user,  problem);
      } else {
         pubClient.submitIt(trans, user, problem);
      }
   }

   public void saveChangedProblemsToPK(Transaction trans, User user,
      ProblemList problemList, SemanticStack ss)
      throws PelteRoException {
      
      // Every problem is stamped with the user, then split by its private flag, and each half goes
      // to its own client's persistChanged; both calls run even when a list is empty.
      ProblemList pubList = new ProblemList();
      ProblemList privList = new ProblemList();
      Iterator iter = problemList.iterator();
      while (iter.hasNext()) {
         Problem prob = (Problem) iter.next();
         prob.setSyncUserId(user.getId());
         if (prob.getPrivate()) {
            privList.add(prob);
         } else {
            pubList.add(prob);
         }
      }
      privClient.persistChanged(trans, privList);
      pubClient.persistChanged(trans, pubList);
   }

   /**
    * Routing rule: private with stayPrivate stays local. Public, or private without stayPrivate,
    * goes to the backend. Any other combination throws PelteRoCriticalException.
    */
   public void submitProblemForUser(Transaction trans, User user,
      Problem problem, SemanticStack ss)
      throws PelteRoException {
      
      Problem persist;
      // Attempt to pull the problem from persistence

      problem.setSyncUserId(user.getId());
      
      // The stored copy is looked up in the store that matches the problem's current private flag,
      // by user and problem id; null means it was never saved there.
      if (problem.getPrivate()) {
         persist = (Problem) privClient.getByUserAndSyncID(trans, 
            user.getId(), problem.getId());
      } else {
         persist = (Problem) pubClient.getByUserAndSyncID(trans, 
            user.getId(), problem.getId());
      }

      if (persist != null) {
         // Keep track of the version that we've seen based on persist
         if (problem.isPublic() && (problem.getViewed())) {
         	problem.setViewedVersion(persist.getSyncKey());
         }
         // Sync fields are copied for non-private problems and for those that stay private; a
         // private problem headed for the backend skips this, since it gets a new backend id when
         // added.
         if ((problem.getPrivate() == false) || (problem.getStayPrivate())) {
            problem.setSyncRepositoryId(persist.getSyncRepositoryId());
            problem.setSyncVersion(persist.getSyncVersion());
            problem.setSyncKey(persist.getSyncKey());
         }
      }

      // Example routing: private with stayPrivate true is only persisted locally; private with
      // stayPrivate false is added through submitPublicProblem; a non-private problem is modified
      // through modifyPublicProblem.
      if ((problem.getPrivate() == true) && (problem.getStayPrivate() == true)) {
         privClient.persistIt(trans, problem);
      } else if ((problem.isPublic() == true) || ((problem.getPrivate() == true) && (problem.getStayPrivate() == false))) {
         
        //check if we're trying to create a public problem for a placeholder patient
        //if so, create the problem as private and add a DxKeeper Issue alert
        //set stayPrivate to true 
         if (PKUtils.isHandheldId(problem.getPatientId())) {
          log.error(null, "public problem for placeholder", "can't save public problem for placeholder patient, changing to private");
          problem.setPrivate(true);
          problem.setStayPrivate(true);
          
          // A fresh id from the private store replaces the problem's id, so it is saved as a new
          // private record and the backend is never called.
          problem.setId(privClient.getUniqueId(trans));
          privClient.persistIt(trans, problem);
          
          //add the alert
          AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session);
          Alert alert = alertAccess.createAlertForUser(trans, user);
          alert.setModuleId(DxKeeper.MODULE_ID);
          alert.setPriority(Alert.ALERT_PRIORITY_HIGH);
          alert.setPatientId(problem.getPatientId());
          alert.setLabel("DxKeeper issue");
          alert.setMessage("Can't create a public problem for a placeholder patient - made private ");
          alertAccess.saveAlert(trans, alert);
         }
         else {  
         
           // Find the external nomenclature Id if one isn't specified
           // If we can't find an external nomenclature ID, this code is
           //  non-standard so coerce to free text. Never put a non-standard
           //  nomencaltre ID in as a problem.
           if (!problem.isFreeText() && (problem.getExternalNomenclatureId() == 0)) {
             // An external id of 0 means no standard equivalent was found; the nomenclature id is
             // then cleared and the problem goes on as free text.
             long externalId = nomenAccess.getExternalIdForNomenclature(trans,
                                 problem.getNomenclatureId(), ss);
             if (externalId != 0) {
               problem.setExternalNomenclatureId(externalId);
             }
             else {
               // non-standard nomenclature, coerce to free-text and generate
               //  an alert
               problem.setNomenclatureId(0);
               // This alert carries only a label and a message naming the problem's description;
               // it does not set the module, priority or patient that the placeholder alert sets.
               AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session);
               Alert alert = alertAccess.createAlertForUser(trans, user);
               alert.setLabel("Diagnosis Issue");
               alert.setMessage("Diagnosis [" + problem.getDescription() + "] was coerced into a "
                  + "free text problem because the system could not resolve it to a standard problem.");
               alertAccess.saveAlert(alert);
      
             }
           }
         
            if (problem.getPrivate()) {
               submitPublicProblem(trans, user, problem, persist, ss);
            } else {
               modifyPublicProblem(trans, user, problem, persist, ss);
            }
         }
      } else {
         throw new PelteRoCriticalException(
            new StringBuffer().append(
               "Problem with invalid public/private/stay private state").append(
               problem).toString());
      }
   }

   private void submitPublicProblem(Transaction trans, User user, Problem problem, Problem persist, SemanticStack ss)
      throws PelteRoException {
      // Attempt to add problem
      BEData beData = session.getBEData();
      // A null result from addProblem leaves the problem private and unsaved, and no exception is
      // raised here.
      Problem beProblem = beData.addProblem(user, problem, ss);

      // If the add was successful, switch the problem over to being
      // public, set its new id, and save it in persistence.
      if (beProblem != null) {
         long beId = beProblem.getId();
         // The backend id replaces the local id before the public save, so the public record is
         // keyed by the backend's id.
         problem.setId(beId);

         // The old private record is removed only when the looked-up copy is itself private.
         if (persist != null) {
            if (persist.getPrivate()) {
               // Delete the persisted problem
               privClient.remove(trans, persist);
            }
         }
         // Switch it over and save it
         problem.setPrivate(false);

         pubClient.submitIt(trans, user, problem);
      }
   }

   private void modifyPublicProblem(Transaction trans, User user, Problem problem, Problem persistProblem,  
      SemanticStack ss)
      throws PelteRoException {
      
      
      // A non-private problem must already have a stored public copy; without one, the method
      // throws before calling the backend.
      if (persistProblem == null) {
         throw new PelteRoCriticalException("Modify Problem, persist is null " + problem);
      }
      
      // Attempt to modify the problem in the backend.
      BEData beData = session.getBEData();
      // The backend is modified first, so if modifyProblem throws, the local public copy is not
      // overwritten.
      beData.modifyProblem(user, problem, ss);

      // Problem at this point is public.  Save
      // it to persistence.
      pubClient.persistIt(trans, problem);
   }

   public void removeProblemRelationshipForUser(Transaction trans,
      User user, Problem problem, ProblemRelationship rel,
      SemanticStack ss)
      throws PelteRoException {
      rel.setPersonnelId(user.getId());
      if (problem.isPublic()) {
         // For a backend problem, a minimal Problem carrying only the id, the user and the
         // relationship is sent to the backend, and no local copy changes.
         BEData beData = session.getBEData();
         Problem probForReltn = new Problem();
         probForReltn.setId(problem.getId());
         probForReltn.setSyncUserId(user.getId());
         probForReltn.setProblemRelationship(rel);
         beData.removeProblemRelationship(user, probForReltn, ss);
      } else {
         // For a private problem, the stored copy is loaded, the relationship is removed from its
         // list and the whole record is saved again.
         Problem privProb = (Problem) privClient.getByUserAndSyncID(trans,
            user.getId(), problem.getId());
         ProblemRelationshipList privRelList = 
            privProb.getProblemRelationshipList();
         privRelList.remove(rel);
         privClient.persistIt(trans, privProb);
      }
   }
   
   public void updateSortOrderForUser(Transaction trans, User user,
      Problem problem, SemanticStack ss)
      throws PelteRoException {
      // The sort order is copied onto the stored copy rather than saving the incoming problem, so
      // nothing else changes. A missing stored copy throws PelteRoIllegalArgumentException.
      if (problem.getPrivate()) {
         Problem privProb = (Problem) privClient.getByUserAndSyncID(trans,
            user.getId(), problem.getId());
         if (privProb == null) {
            throw new PelteRoIllegalArgumentException(
               "Can't update sort order, problem not found in persistence: "
               + problem);
           }
           privProb.setSortOrder(problem.getSortOrder());
           privClient.persistIt(trans, privProb);
      } else {
         Problem pubProb = (Problem) pubClient.getByUserAndSyncID(trans,
            user.getId(), problem.getId());
         if (pubProb == null) {
            throw new PelteRoIllegalArgumentException(
               "Can't update sort order, problem not found in persistence: "
               + problem);
         }
         pubProb.setSortOrder(problem.getSortOrder());
         pubClient.persistIt(trans, pubProb);
      }
   }   
 
}
