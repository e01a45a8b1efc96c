/*
 * Compares the patient and account id lists the backend returns on two separate logins, and checks
 * their sync keys and some patient fields. setUp logs in, fetches both id lists and stores the
 * account count and the HUPL and HPL patient counts in instance fields. testPatientManagerList
 * logs in again, fetches the lists anew and fails if any of those three counts changed, so it
 * depends on setUp having filled the fields first. It then fails on any patient or account whose
 * sync key is "-1", and only logs patients lacking an MRN, a first name or dynamic properties.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

import junit.framework.Assert;

/*
 * This test is the sniff test for patient and account id lists being created during login.
 * It checks for valid sync keys on the lists and does a sanity check on some patient data.
 */

public class TestPatientManagerList extends MobilizerTestCase {
  /**
   * Baseline counts written by setUp; they stay zero until it runs, and the test compares its
   * fresh counts against them.
   */
  private int lastHEL = 0, lastHUPL = 0, lastHPL = 0;
  
  public TestPatientManagerList(String name) {
    super(name);
  }
  public void setUp() throws Exception{
	  // patTotal is only logged here; it is not stored for the later comparison.
	  int patTotal = 0;
	  
	  Session session = defaultLogin();
	  BEData beData = BERepository.getInstance().createBEData(session);
	  
	  Log.rawDebugln("Retrieving Id Lists for initial size");
	  
	  PatientList patIdList = null;
	  AccountList acctIdList = null;
	  
	  patIdList = beData.getPatientIdList(session.getUser(), session.getLog().getStack());
	  acctIdList = beData.getAccountIdList(session.getUser(), session.getLog().getStack());
	  
	  patTotal = patIdList.size();
	  // HEL is the size of the account id list, not a patient count.
	  lastHEL = acctIdList.size();
	  // HUPL and HPL are the sizes of the sublists that getPatientList returns for each list type,
	  // both taken from the same patient id list.
	  lastHUPL = patIdList.getPatientList(Patient.HUPL).size();
	  lastHPL = patIdList.getPatientList(Patient.HPL).size();
	  
	  Log.rawDebugln("Total Patients: " + patTotal);
      Log.rawDebugln("HUPL: " + lastHUPL);
      Log.rawDebugln("HPL: " + lastHPL);
      Log.rawDebugln("Total Accounts (HEL)" + lastHEL);
	  	  
  }
  public void testPatientManagerList() throws Exception {
    int patNegCount = 0, acctNegCount = 0;
    int HEL=0, HUPL=0, HPL=0;
    int patTotal = 0;
    Session session = defaultLogin();
    
    //Looping test to check consistency in the lists being returned
    //from the backend
    for (int i=0; i < 1; i++){
        BEData beData = BERepository.getInstance().createBEData(session);
            
        Log.rawDebugln("Retrieving Id Lists");
            
        PatientList patIdList = null;
        AccountList acctIdList = null;
        
        patIdList = beData.getPatientIdList(session.getUser(), session.getLog().getStack());
        acctIdList = beData.getAccountIdList(session.getUser(), session.getLog().getStack());
        
        //Getting the quick totals and comparing to initial run
        //with the assumption database is unchanged
        patTotal = patIdList.size();
        HEL = acctIdList.size();
        HUPL = patIdList.getPatientList(Patient.HUPL).size();
        HPL = patIdList.getPatientList(Patient.HPL).size();
        
        Log.rawDebugln("Total Patients: " + patTotal);
        Log.rawDebugln("HUPL: " + HUPL);
        Log.rawDebugln("HPL: " + HPL);
        Log.rawDebugln("Total Accounts (HEL)" + HEL);
        
        // The total patient count is left out of this check, so only the three per-list counts
        // must match; for example, setUp seeing 3 HPL patients and this pass seeing 4 fails here.
        if (HEL != lastHEL || HPL != lastHPL || HUPL != lastHUPL)
        	Assert.fail("Lists don't match");
        
        //Checking valid sync keys
        Log.rawDebugln("Checking Patient Keys");

        Iterator iter = patIdList.iterator();
        while (iter.hasNext()) {
            Patient patient = (Patient) iter.next();
            // A null key or modified time throws PelteRoCriticalException at once instead of
            // counting toward the assertion below.
            if (patient.getSyncKey() == null ||  patient.getSyncKeyModifiedTime() == null) {
                throw new PelteRoCriticalException("Patient key problem: " + patient);
            }
            /* patient.getSyncKey() should not be -1 at this point */
            if (patient.getSyncKey().equals("-1")) {
                patNegCount++;
            }
        }
        
        Log.rawDebugln("Checking Account Keys");

        Iterator iter1 = acctIdList.iterator();
        while (iter1.hasNext()) {
            Account account = (Account) iter1.next();
            if (account.getSyncKey() == null ||  account.getSyncKeyModifiedTime() == null) {
                throw new PelteRoCriticalException("Account key problem: " + account);
            }
            if (account.getSyncKey().equals("-1")) {
                // Accounts with a "-1" key are logged one by one, while patients with one are only
                // counted.
                Log.rawDebugln("Account with key = -1" + account);
                acctNegCount++;
            }
        }
        
        //An example of getting a specific patient from the list and pulling data from it
        Patient pat = patIdList.getPatientByIndex(0);
        long patId = pat.getId();
        
        Log.rawDebugln("First PatientId: " + patId);
        Log.rawDebugln("Patients with key = -1: " + " " + patNegCount);
        Log.rawDebugln("Accounts with key = -1: " + acctNegCount);
        
        // Either count above zero fails; two patients keyed "-1" and no such accounts gives
        // patNegCount 2 and a failure.
        if (patNegCount > 0 || acctNegCount > 0)
            	Assert.fail("negative patient/account activity counts");
        
        //Testing the total patient list for some data
        PatientList patientDataList = beData.getPatientList(session.getUser(), patIdList, session.getLog().getStack());                   
                Iterator iter2 = patientDataList.iterator();
                while (iter2.hasNext()){
                    Patient patData = (Patient) iter2.next();
                    
                    // Missing or empty fields here are only logged and never fail the test.
                    if(patData.getMedicalRecordNumber() == null || "".equals(patData.getMedicalRecordNumber()))
                        Log.rawDebugln("no mrn" + patData);
                    
                    if(patData.getFirstName() == null || "".equals(patData.getFirstName()))
                        Log.rawDebugln("No First Name " + patData);
                    
                    if(patData.getDynamicPropertyList() == null || patData.getDynamicPropertyList().size() == 0)
                        Log.rawDebugln("no dynamic properties" + patData);
                }

    }
  }

  public static void main(String[] args) {
    MobilizerRunner.run(args, testPatientManagerListClass == null
        ? testPatientManagerListClass = classForName("com.peltero.cerner.TestPatientManagerList")
        : testPatientManagerListClass);
  }
  static Class testPatientManagerListClass;

static Class classForName(String className) {
    try {
	return Class.forName(className);
    } catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
    }
}

}
