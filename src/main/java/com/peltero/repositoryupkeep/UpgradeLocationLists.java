/*
 * Gives every user who has no patient list profile one built from the configured visit types and
 * the user's HPL location set. run reads the visit type ids from the configuration once. For each
 * user without a profile it builds a filter holding those visit types and the set's locations,
 * then persists the filter and profile under new ids and marks the user changed. Users with a
 * profile are skipped, so a rerun adds profiles only for users still without one. At the end only
 * changed users are persisted, in the caller's transaction, which main commits or aborts.
 */
package com.peltero.repositoryupkeep;

import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PLocationSetClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPlDataFilterClient;
import com.peltero.persistencemodel.PPlProfileClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.Iterator;

/**
 * This program creates a patient list profile for every user who has none,
 * filtering on the configured visit types and the user's HPL location set.
 */
public class UpgradeLocationLists
{
    public void run(Transaction trans) throws PelteRoException
    {
         PLocationSetClient locSetClient = new PLocationSetClient();
         PPKPersonnelClient persClient = new PPKPersonnelClient();
         PPlDataFilterClient filterClient = new PPlDataFilterClient();
         PPlProfileClient profileClient = new PPlProfileClient();
         Log.rawDebugln("Retrieving users");

         PKPersonnelList persList = (PKPersonnelList)persClient.getAll(trans);

         new LocationSetList();
         Log.rawDebugln(new StringBuffer().append("Found ").append(persList.size()).append(" users").toString());
         // True only when at least one visit type is configured, and then every user without a
         // profile gets one.
         boolean useVisit = false;
         String[] visitTypes = Configuration.AppMpiEncounterTypeIds.getValue();
         ReferenceDataValueList visitTypeList = new ReferenceDataValueList();
         if ((visitTypes != null)  && (visitTypes.length > 0))  {
             useVisit = true;
             long codeSetId = ReferenceDataSetManager.getInstance().lookupId("VisitType");
             System.out.println("Using visit types: ");
             for (int i = 0; i < visitTypes.length; i++)  {
                 ReferenceDataValue value = new ReferenceDataValue();
                 // Each configured id must parse as a long. Text that does not parse throws
                 // NumberFormatException, which ends the run and aborts the transaction.
                 value.setId(Long.parseLong(visitTypes[i]));
                 // Each visit type value is tied to the VisitType reference data set looked up
                 // above.
                 value.setReferenceDataSetId(codeSetId);
                 visitTypeList.add(value);
                 System.out.println(new StringBuffer().append(value.getId()).append(" ").toString());
             }
         }
         ReferenceDataSetManager.getInstance().lookupId("Location");
         Iterator iter = persList.iterator();
         while (iter.hasNext())
         {
             PKPersonnel user = (PKPersonnel)iter.next();
             LocationSet hplSet = null;
             LocationSet roundSet = null;
             PlProfile profile = new PlProfile();
             // Starts as useVisit, so without configured visit types a profile is created only for
             // a user whose HPL set has locations. Example: no visit types and HPL set id 0, so no
             // set is loaded and no profile is made.
             boolean useProfile = useVisit;
             PlDataFilter hplFilter = new PlDataFilter();
             
             if (user.getPlProfile() == null)
             {
                 if (useVisit)  {
                     hplFilter.addCriteria(visitTypeList);
                 }
                 // An id of 0 means the user has no HPL set, so no lookup is made.
                 if (user.getHPLLocationSetId() != 0)
                 {
                     hplSet = (LocationSet)locSetClient.getByUserAndSyncID(trans, user.getId(), user.getHPLLocationSetId());
                 }
                 // A set with no locations is treated the same as no set.
                 if ((hplSet != null) && (hplSet.getLocationList().size() != 0))
                 {
                     useProfile = true;
                     hplFilter.addCriteria(hplSet.getLocationList());
                     // The filter takes the set's name, or "Location Filter" when the set has
                     // none.
                     if  (hplSet.getName() != null)  {
                         hplFilter.setName(hplSet.getName());
                     }
                     else  {
                         hplFilter.setName("Location Filter");
                     }
                 }
                 if ((roundSet != null) && (roundSet.getLocationList().size() != 0))
                 {
                     useProfile = true;
                     profile.setRoundingOrder(roundSet);
                 }
                 if (useProfile)
                 {
                     profile.setId(profileClient.getUniqueId(trans));
                     profile.setSyncUserId(user.getId());
                     profile.setOwnerType(Owner.TYPE_PERSONNEL);
                     profile.setOwnerId(user.getId());
                     // The filter is persisted and attached only when it holds at least one
                     // criteria entry.
                     if (hplFilter.getCriteria().size() > 0)  {
                         hplFilter.setId(filterClient.getUniqueId(trans));
                         hplFilter.setOwnerType(Owner.TYPE_PERSONNEL);
                         hplFilter.setOwnerId(user.getId());
                         hplFilter.setType(PlDataFilter.TYPE_HPL); 
                         profile.setHplFilter(hplFilter);
                         filterClient.persistIt(trans, hplFilter);
                     }
                     user.setPlProfile(profile);
                     // Marked changed so that persistChanged at the end writes this user with the
                     // new profile.
                     user.setChanged(true);
                     profile.setName("Location Profile");
                     profileClient.persistIt(trans, profile);
                 }
             }                                                                            
         }
         // Only users marked changed above are written.
         persClient.persistChanged(trans, persList);		
    }
	public static void main(String[] args)
    {
        Transaction trans = null;
        try
        {                        
            Mobilizer.getInstance().initialize(args);
            trans = new Transaction();
            trans.start();
            new UpgradeLocationLists().run(trans);
            trans.end();
            // Cleared only after a successful end, so the finally block aborts only when something
            // has thrown.
            trans = null;
            Log.systemDebugln("Changes commited");
        } catch (Exception ex) {
            ex.printStackTrace();					
        } finally {
            if (trans != null) {
                trans.abort();
                Log.systemDebugln("Errors detected; changes rolled back");
            }
        }
    }
}
