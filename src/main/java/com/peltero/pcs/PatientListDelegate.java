package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.User;

import java.util.Iterator;

/**
 * Caches the HUPL lists and the full account and patient lists, each fetched at most once per
 * instance. The synchronized getters keep concurrent callers from issuing the same request twice.
 */
class PatientListDelegate
{
   /**
    * A non-null handler marks its lists as loaded. It is assigned only after exec returns, so if
    * exec throws, later calls retry the request.
    */
   private GetHuplAccounts getHuplAccounts = null;
   private GetAccountIdList getAccountIdList = null;
   AccountList huplAccountIds = null;
   AccountList accountIds = null;
   PatientList huplIds = null;
   PatientList patientIds = null;
   PatientList extraHplPats = null;
   AccountList extraHplAccts = null;

   /**
    * Get the list of high use patient list patients and return it.
    *
    * @param backend The backend.
    * @param user The user.
    * @param importantIds The important accounts.
    * @param manuallyRemovedIds The manually removed accounts.
    * @param ss The semantic stack.
    * @return The list of high use patient list patients.
    * @throws PelteRoException.
    */
   public synchronized PatientList getHuplIds(PcsBackend backend, 
                                              User user, 
                                              AccountList importantIds,
                                              AccountList manuallyRemovedIds,
                                              SemanticStack ss)
      throws PelteRoException
   {
      // Only populate the huplIds list the first time through
      if(getHuplAccounts == null)
         populateHuplLists(backend, user, importantIds, manuallyRemovedIds, ss);

      return huplIds;
   }

   /**
    * Get the list of high use patient list accounts and return it.
    *
    * @param backend The backend.
    * @param user The user.
    * @param importantIds The important accounts.
    * @param manuallyRemovedIds The manually removed accounts.
    * @param ss The semantic stack.
    * @return The list of high use patient list accounts.
    * @throws PelteRoException.
    */
   public synchronized AccountList getHuplAccountIds(PcsBackend backend,
                                           User user,
                                           AccountList importantIds,
                                           AccountList manuallyRemovedIds,
                                           SemanticStack ss)
      throws PelteRoException
   {
      // Only populate the huplIds list the first time through.
      if(getHuplAccounts == null) {
         populateHuplLists(backend, user, importantIds, manuallyRemovedIds, ss);
      }                                

      return huplAccountIds;
   }


   /**
    * Get the list of patients and return it.
    *
    * @param backend The backend.
    * @param user The user.
    * @param ss The semantic stack.
    * @return The list of patients.
    * @throws PelteRoException.
    */
   public synchronized PatientList getPatientIds(PcsBackend backend,
                                                 User user,
                                                 SemanticStack ss)
      throws PelteRoException
   {
      // Only populate the full lists the first time through
      if(getAccountIdList == null){
         // The full lists use the profile's HPL filter, and the filter is null when the user has
         // no PlProfile.
         Institution inst = user.getInstitution();

         PlDataFilter filter = null;
         PlProfile profile = user.getPlProfile();
         if (profile != null)
            filter = profile.getHplFilter();
         populateFullLists(backend, user, inst, filter, ss);
      }                                

      return patientIds;
   }

   /**
    * Get the list of accounts and return it.
    *
    * @param backend The backend.
    * @param user The user.
    * @param ss The semantic stack.
    * @return The list of accounts.
    * @throws PelteRoException.
    */
   public synchronized AccountList getAccountIds(PcsBackend backend,
                                                 User user,
                                                 SemanticStack ss)
      throws PelteRoException
   {
      // Only populate the full lists the first time through
      if(getAccountIdList == null){
         Institution inst = user.getInstitution();

         PlDataFilter filter = null;
         PlProfile profile = user.getPlProfile();
         if (profile != null)
            filter = profile.getHplFilter();
         populateFullLists(backend, user, inst, filter, ss);
      }                                

      return accountIds;
   }
   

   /**
    * Request the account and patient lists from PCS.
    */
   private void populateFullLists(PcsBackend backend,
                                   User user,
                                   Institution inst,
                                   PlDataFilter filter,
                                   SemanticStack ss)
      throws PelteRoException
   {
      // First populate the account list
      GetAccountIdList request = new GetAccountIdList(
         backend,user,
         inst,filter);
      accountIds = request.exec(ss);
      getAccountIdList = request;

      // HUPL accounts and patients are merged into the full lists only if the HUPL lists were
      // loaded before the first full-list call. Otherwise they are never added, because the full
      // lists are not rebuilt.
      if (huplAccountIds != null)
         accountIds.addAll(huplAccountIds);
      if (extraHplAccts != null)
         accountIds.addAll(extraHplAccts);

      // Use the GetAccountIdList exec above to populate some of the
      // patientIds list.
      patientIds = getAccountIdList.getPatientIds();

      // Add any extra patients hpl have returned.
      if (extraHplPats != null)
         patientIds.addAll(extraHplPats);

      // Add any HUPL patients to the patient list.
      if (huplIds != null)
         patientIds.addAll(huplIds);
  }

   /**
    * Request the HUPL account and patient lists from PCS.
    */
   private void populateHuplLists(PcsBackend backend,
                                   User user,
                                   AccountList importantIds,
                                   AccountList manuallyRemovedIds,
                                   SemanticStack ss)
      throws PelteRoException
   {
      // First populate the huplIds list
      GetHuplAccounts request = new GetHuplAccounts(
         backend,user,
         importantIds,
         manuallyRemovedIds);
      // exec must run before the getters below, since they return lists produced by this request.
      huplAccountIds = request.exec(ss);
      getHuplAccounts = request;
      huplIds = getHuplAccounts.getHuplIds();
      extraHplAccts = getHuplAccounts.getExtraHplAcctIds();
      extraHplPats = getHuplAccounts.getExtraHplIds();
   }


   /**
    * This adds to the moreAccounts and morePatients lists the
    * lists retrieved from the pops defined in the user's PlProfile.
    */
   public void moreHuplAccountsPatients(PcsBackend backend,
                                        User user,
                                        AccountList moreAccounts,
                                        PatientList  morePatients,
                                        SemanticStack ss)
      throws PelteRoException
   {
      Institution inst = user.getInstitution();
      PlProfile profile = user.getPlProfile();
      if (profile != null)
      {
         PlDataFilterList filterList = profile.getHuplPopulators();
         if(filterList != null)
         {
            GetAccountIdList popAccountIdList;
            PlDataFilter filter;

            Iterator i = filterList.iterator();
            while (i.hasNext())
            {
               filter = (PlDataFilter)i.next();
               popAccountIdList = new GetAccountIdList(
                  backend,user,
                  inst,filter);

               moreAccounts.addAll(popAccountIdList.exec(ss));
               // Read after exec, which fills this handler's patient ids.
               morePatients.addAll(popAccountIdList.getPatientIds());
            }
         }
      }
   }
}
