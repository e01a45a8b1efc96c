/*
 * Saves a user's vital definition preference submitted from the handheld. Each request's
 * preference is stamped with the session user as sync user and personnel owner, and with the
 * info's id as sync id, then submitted through the persistence client. The request status records
 * whether that created a new entry or modified an existing one. A critical exception that wraps a
 * repository exception is treated as transient: an alert asking the user to resubmit is saved, and
 * the request is still answered as submitted with a transient-failure status. Any other critical
 * exception propagates.
 */
package com.peltero.subhandlers;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinitionInfo;
import com.peltero.datamodel.VitalDefinitionPref;
import com.peltero.persistencemodel.PVitalDefinitionPrefClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;

public class VitalDefinitionInfoHandler extends SubmitHandler {

   /**
    * Loaded from its name by the first critical exception, then reused for later checks.
    */
   static Class pkRepositoryExceptionClass;

   /** Submits the vitals def prefs. */
   public Response process(final Transaction trans, final Request req,
         final SemanticStack ss) throws PelteRoException {
      User user = session.getUser();
      VitalDefinitionInfo info = (VitalDefinitionInfo) req.getSyncObject();
      long infoId = info.getId();

      VitalDefinitionPref defPref = info.getVitalDefinitionPref();
      defPref.setSyncUserId(user.getId());
      defPref.setSyncId(infoId);
      defPref.setOwnerId(user.getId());
      defPref.setOwnerType(Owner.TYPE_PERSONNEL);

      PVitalDefinitionPrefClient prefClient = new PVitalDefinitionPrefClient();
      boolean newEntry = false;
      try {
         newEntry = prefClient.submitIt(trans, user, defPref);
      } catch (PelteRoCriticalException e) {
         if (e.containsException(pkRepositoryExceptionClass == null ?
               (pkRepositoryExceptionClass = loadClass("com.peltero.repository.PKRepositoryException")) :
                  pkRepositoryExceptionClass)) { 
               
            AlertAccess aa = Accessors.getInstance().getAlertAccess(session);
            Alert alert = aa.createAlertForUser(trans, user);
            alert.setPriority(Alert.ALERT_PRIORITY_LOW);
            alert.setLabel("Submission Problem");
            alert.setMessage("Please try submitting Vitals pref again.");
            aa.saveAlert(trans, alert);
            addStatusForRequest("transient failure");
            return Response.SUBMITTED;
         } else throw e;
      }
      if (newEntry) {
         addStatusForRequest("new");
      } else {
         addStatusForRequest("modified");
      }
      return Response.SUBMITTED;
   }

   /**
    * Turns a missing class into an error rather than a checked exception, so it can be called
    * inside the conditional expression.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
