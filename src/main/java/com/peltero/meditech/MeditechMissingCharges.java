package com.peltero.meditech;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.storage.DefPatientAccess;

import java.util.Iterator;

/**
 * Builds a profile for the session user from other users' HUPL locations, then loads that user's
 * HUPL patients and accounts.
 */
public class MeditechMissingCharges {

  /** The HUPL Accounts held in the cookie. */
  public AccountList recentAccounts;
  
  /** The HUPL Patients of the user. */
  public PatientList recentPatients;
 
  /** The completed PKPersonnel. */
  public PKPersonnelList completedPersonnel;

  /** Gathers the locations of the completed personnel and loads the
    user's HUPL patients and accounts for them. */
  public void loadInterestingData(Session session, SemanticStack ss)
    throws PelteRoException {

    // Transaction for PKPersonnel access
    Transaction trans = null;

    // The username to get the most recent interesting data for; not used yet.
    String billingUser = "billing01";
    
    // Accumulates locations from every other completed user. Duplicate ids overwrite earlier
    // entries, so each location appears once.
    ReferenceDataValueList myLocationList = new ReferenceDataValueList();
    
    // The user that we're searching, from the Session.
    User u = session.getUser();

    PPKPersonnelClient personnelClient = new PPKPersonnelClient();

    try {

      // trans is set to null only after end succeeds. The finally block therefore aborts only when
      // getTransaction, start, the read or end threw.
      trans = TransactionPool.getInstance().getTransaction();

      trans.start();
      completedPersonnel = personnelClient.getCompletedPKPersonnel(trans);
      trans.end();
      trans = null;
    }
    finally {
      // No need to call trans.end() if committed OK.
      if (null != trans) trans.abort();
    }

    // Each entry is checked for a profile, an HPL filter and location criteria. A missing level
    // simply contributes no locations.
    for (Iterator i = completedPersonnel.iterator(); i.hasNext(); ) {
      PKPersonnel who = (PKPersonnel)i.next();
      
      //Don't include the interesting stuff from the input of 
      //the user we're getting
      //interesting data for
      if (who.getUserName().equalsIgnoreCase(u.getUserName()))
	continue;

      // Counts every location seen for this user, including ones that overwrote a duplicate id.
      int count=0;
      PlProfile plp = who.getPlProfile();
        if(null != plp){
          PlDataFilter filt =  plp.getHplFilter();
          if(null !=filt){
          ReferenceDataValueList locationList=filt.getLocationCriteria();
          if(null != locationList ){
              for(Iterator iter = locationList.iterator(); iter.hasNext();){
                  ReferenceDataValue loc =  (ReferenceDataValue)iter.next();
                  myLocationList.addOverwriteDuplicateIds(loc);
                  count++;
              }
          }//if locationList
          }//if filt
      }//if plp
      System.out.println("user: "+ who.getUserName()+ " with "+count+" locations.");
    } //for each completed personnel

    //construct a new PlProfile and set it on the user
    PlDataFilter plfilt = new PlDataFilter();
    // The merged locations become the filter of a new profile, which replaces any profile the user
    // had.
    plfilt.addCriteria(myLocationList);
    PlProfile plprof = new PlProfile();
    plprof.setHplFilter(plfilt);
    
    // Populate the HUPL with all visit types
    long visitTypeId =ReferenceDataSetManager.getInstance().lookupId("VisitType");
    ReferenceDataSetAccess refDataSetAccess=Accessors.getInstance().getReferenceDataSetAccess(session);
    ReferenceDataSet visitType = refDataSetAccess.findCodeSetByCodeSetId(visitTypeId,ss);
    PlDataFilter plPop = new PlDataFilter();
    plPop.addCriteria(visitType.getReferenceDataValueList());
    plPop.setId(1L);
    plprof.setHuplPopulator(plPop);
    // The profile is set on the user before the user goes into the cookie and before the patient
    // lookup below, so both see the new profile.
    u.setPlProfile(plprof);
    
    //Now that this user has a "list", plug it into the Cookie.
    BackendCookie cookie = session.getBackendCookie();
    cookie.setUser(u);
    
    //get all the patients that this HUPL user has interesting data for
    DefPatientAccess dpa = new DefPatientAccess(session);
    // Patients of the HUPL list type are looked up for the same user object that now carries the
    // new profile.
    recentPatients = dpa.findPatientsByListType(Patient.HUPL,u,ss);
    //The HUPL Accounts are taken from the Cookie.
    recentAccounts = ((MeditechCookie)cookie).getHuplAccounts();
  }
}
