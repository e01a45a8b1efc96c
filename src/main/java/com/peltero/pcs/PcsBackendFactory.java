/*
 * Adds PCS-specific behaviour to the generic BackendFactory. After the generic personalization,
 * each HUPL account stored in the session's PcsCookie gets a personnel relationship for the
 * current user if it lacks one. The allergy list is thrown away and rebuilt from comma-separated
 * allergy strings on the med orders that ApplyBizLogicTask posted to the session blackboard. Date
 * strings are parsed in PCS format, and the lab keeper type and viewed-status choice are fixed
 * values.
 */
package com.peltero.pcs;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.Backend;
import com.peltero.backenddatahandler.BackendFactory;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.syncengine.ApplyBizLogicTask;
import com.peltero.utils.Logic;
import com.peltero.utils.PKTimestamp;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class PcsBackendFactory extends BackendFactory
{

   public PcsBackendFactory(Class backendClass)
   {
      super(backendClass);
   }

   public Backend createBackend()
      throws InstantiationException, IllegalAccessException
   {
      return super.createBackend();
   }

   public void personalizeAccountList(Session session,
                                      AccountList accountList,
                                      BEData beData)
      throws PelteRoException
   {
      super.personalizeAccountList(session, accountList, beData);

      long userId = session.getUser().getId();
      String name = session.getUser().getFullName();
      PcsCookie cookie = (PcsCookie)session.getBackendCookie();
      AccountList huplAccounts = cookie.getHuplAccounts();

      Iterator i = huplAccounts.iterator();
      while(i.hasNext())
      {
         Account huplAccount = (Account)i.next();
         // The HUPL account's id selects the matching account in accountList, and that account is
         // the one updated.
         Account account = accountList.getAccountById(huplAccount.getId());
         fixupMissingRelationship(session.getLog(), name, userId, account);
      }
   }

   private void fixupMissingRelationship(Log log, String name, long userId,
                                         Account account)
      throws PelteRoException
   {
      // Iterate through the relationship list.  See if you can find one that
      // has the user as the personnel id.  If you do not, you have to add
      // one in for the account "Assigned Physician".

      boolean foundOne = false;
      Iterator i = account.getAccountPrsnlRelationshipList().iterator();
      AccountPrsnlRelationship rel;
      // The search stops at the first relationship whose personnel id equals the user's id.
      while(!foundOne && i.hasNext())
      {
         rel = (AccountPrsnlRelationship)i.next();
         if (rel.getPersonnelId() == userId)
            foundOne = true;
      }

      if(!foundOne)
      {
         // Build a relationship object and add it to the account.
         AccountPrsnlRelationship newRel = new AccountPrsnlRelationship();
         newRel.setPersonnelId(userId);
         newRel.setPersonnelName(name);
         newRel.setTypeId(1006L);
         newRel.setDisplay("Assigned Physician");
         newRel.setAbbrevName("Assigned Physician");

         log.debugln(Log.SUBMIT, 2,
            "Adding 'Assigned Physician' relationship to account: "
                    + account.getVisitNumber());
         account.addAccountPrsnlRelationshipGenId(log, newRel);
      }

   }

   public void postprocessBackendAllergies(Session session, 
                                           AllergyList allergyList)
      throws PelteRoException
   {
      super.postprocessBackendAllergies(session, allergyList);

      // Allergies come back on the med orders.  Rebuild the allergy list
      // from the allergies of the first med order of each patient.
      BlackBoard bb = ((SyncSession)session).getBlackBoard();
      MedOrderList medOrderList = (MedOrderList)
          bb.getOutput(ApplyBizLogicTask.class, MedOrderList.class);

      Logic.assertTrue(medOrderList != null);
      // Backend-supplied allergies are discarded; the list holds only what is rebuilt below.
      allergyList.removeAll();
      // Ids run from 1 across all patients, for example 1 and 2 for one patient's two allergies,
      // then 3 for the next patient.
      int nextId = 1;

      Set processedPatients = new HashSet();
      MedOrder medOrder;
      Iterator i = medOrderList.iterator();
      while (i.hasNext())
      {
         medOrder = (MedOrder) i.next();
         Long patientId = new Long(medOrder.getPatientId());
         if (processedPatients.contains(patientId))
            continue;

         // The patient is marked before the empty check. If a patient's first med order has no
         // allergies, that patient gets none, even when later orders list some.
         processedPatients.add(patientId);

         String allergyString = medOrder.getAllergies();
         if ((allergyString == null) || (allergyString.length() == 0))
            continue;

         // StringTokenizer skips empty fields, so "Penicillin,,Latex" yields two allergies. A
         // field of spaces still yields one allergy with an empty substance after trim.
         StringTokenizer tokens = new StringTokenizer(allergyString, ",");
         while (tokens.hasMoreTokens())
         {
            String token = tokens.nextToken().trim();
            Allergy allergy = new Allergy();
            allergy.setId(nextId++);
            allergy.setSubstance(token);
            allergy.setPatientId(medOrder.getPatientId());
            allergy.setAccountId(medOrder.getAccountId());
            allergy.setSetDefId(1);
            allergyList.add(allergy);
         }
      }
   }

   public PKTimestamp parseDateTime(String dateString)
   {
      PKTimestamp cal = new PKTimestamp();
      // The parsing is delegated to PKTimestamp.parsePCSDateString on a freshly created timestamp.
      cal.parsePCSDateString(dateString);
      return cal;
   }

   public int getLabKeeperEventSetType()
   {
      return 2;
   }

   public boolean useViewedStatusFromBackend()
   {
      return true;
   }

}
