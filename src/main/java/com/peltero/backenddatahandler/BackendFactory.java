package com.peltero.backenddatahandler;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ClinicalEventList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.SetInstance;
import com.peltero.datamodel.SetInstanceList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PClientFlagged;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is for providing Backend specific functions.  These functions are in the
 * Backends package so they don't have to be in the backend-independent code, and do little
 * of the role of the factory.
 */
public class BackendFactory {

    //====================== Fields ==========================================================
    private Class backendClass;
    //====================== Constructor =====================================================
    public BackendFactory(Class bec) {
        backendClass = bec;
    }

    //====================== Class Methods ===================================================
    public Backend createBackend() throws InstantiationException, IllegalAccessException {
        // Each call creates a new instance. The class must implement Backend, or this throws
        // ClassCastException, and it needs an accessible no-argument constructor.
        return (Backend) backendClass.newInstance();
    }
    public Class getBackendClass() {
        return backendClass;
    }

    /**
     * Always returns a fresh timestamp parsed in the Cerner date format.
     */
    public PKTimestamp parseDateTime(String dateString) {
        PKTimestamp cal = new PKTimestamp();
        cal.parseCernerDateString(dateString);
        return cal;
    }

    /**
     * Allergy list specific... Postprocess Backend acquired allergies.
     */
    public void postprocessBackendAllergies(Session session, AllergyList allergyList) 
            throws PelteRoException {
    }

    /**
     * This method does personalization of account list  
     */
    public void personalizeAccountList(Session session, AccountList accountList, BEData beData) 
            throws PelteRoException {
        // Appointment info is attached to every account first, and only then are the filtered
        // accounts marked.
        generateOutPatInfo(session.getLog().getStack(), session, accountList);        
        beData.markFilteredAccounts(accountList);      
    }

    /**
     * Sets the appointment time on outpatient accounts (or accounts without a visit type)
     * and attaches the matching "AppointmentTime" reference value as a dynamic property.
     */
    protected void generateOutPatInfo(SemanticStack ss, Session session, AccountList accountList) throws PelteRoException {
       
        SemanticStack sst = ss.start("Generating the Appointment Time");
        SemanticStack sstemp = null;
        ReferenceDataSetAccess refDataSetAccess = 
            Accessors.getInstance().getReferenceDataSetAccess(session);
        ReferenceDataSetManager rdsm = ReferenceDataSetManager.getInstance();
        long id = rdsm.lookupId("AppointmentTime");
        // The lookup uses the caller's stack ss, not the child stack sst.
        ReferenceDataSet patientCategory = refDataSetAccess.findCodeSetByCodeSetId(id, ss);
        
        // Without the AppointmentTime set, no account is changed, and sst is still ended before
        // returning.
        if (patientCategory == null) {
            sstemp = sst.start("System can not find PatientCategory");
            sstemp.end();
            sst.end();
            return;
        }
         
        ReferenceDataSet visitType = 
            refDataSetAccess.findCodeSetByCodeSetId(ReferenceDataSetManager.getInstance().lookupId("VisitType"), ss);
         
        // Keys are abbreviated names. If two values share one, the later value wins.
        HashMap maps = new HashMap();
        ReferenceDataValueList rdvl = patientCategory.getReferenceDataValueList();
        for (int j = 0; j < rdvl.size(); j++) {
            ReferenceDataValue rdv = rdvl.getReferenceDataValueByIndex(j);
            maps.put(rdv.getAbbrevName(), rdv);
        }
        
        // this should be end of today, not start of today!
        // simple dates should use End of today, not start of today, otherwise
        // one day is missing at the very end of the day.
        long now = PKTimestamp.generateEndOfToday().getTime();
         
        for (int i = 0; i < accountList.size(); i++) {
            Account acct = accountList.getAccountByIndex(i);
             
            // If several properties belong to the visit type set, the last one in the list wins.
            DynamicProperty visitTypeProp = null; 
            for (Iterator iter = acct.getDynamicPropertyList().iterator(); visitType != null && iter.hasNext(); ) {
                DynamicProperty dynProp = (DynamicProperty)iter.next();
                ReferenceDataValueList refValues = visitType.getReferenceDataValueList();
                if (refValues.contains(dynProp.getId())) {
                    visitTypeProp = dynProp;
                }         
            }
             
            // if ar date is empty or 
            // if visit type information is available but not outpatient
            // continue processing next account
            if ((visitTypeProp == null || 
                visitTypeProp.getName() == null ||
                visitTypeProp.getName().equalsIgnoreCase("Outpatient")))
            {
                // Only accounts with no visit type, an unnamed one, or "Outpatient" in any case
                // reach here. An account without an arrive date is left untouched.
                PKTimestamp pkts = acct.getArriveDate();
                if (pkts != null) {
                    // this should be the end of the day, not start
                    // because it is telling us which day the patient is coming
                    // on rather than how many days since midnight.
                    int k = (int) Math.round((now - PKTimestamp.generateEndOfDay(pkts).getTime()) / (double)(24 * 60 * 60 * 1000));                    
                    // k counts whole days from the end of the arrive day to the end of today.
                    // Arrival yesterday gives 1, today 0 and tomorrow -1.
                    acct.setAppointmentDateTime(pkts);
                    // The key is the decimal day offset, so AppointmentTime abbreviations must
                    // read like "0", "1" or "-2".
                    ReferenceDataValue rdv = (ReferenceDataValue)maps.get(String.valueOf(k));                     
                    // If no value matches the offset, the appointment time is still set but no
                    // property is added.
                    if (rdv != null) {
                        DynamicProperty dp = new DynamicProperty();
                        dp.setId(rdv.getId());
                        dp.setName(rdv.getName());
                        dp.setValue(rdv.getAbbrevName());
                        acct.setDynamicProperty(dp);
                    }
                }
            }
        } 
        // Ends the stack only on the normal path. An exception above leaves it open.
        sst.end();
    }

    public String removePassword(String in, User user) {
        if (user == null || user.getPassword() == null) { 
            return in; 
        } else {            
            // With no user or no password, the input comes back unchanged.
            return removePassword(in, user.getPassword());
        }        
    }

    public String removePassword(String in, String pw) {       
        // A null input becomes "", and a null password returns the input as is.
        if (in == null) {
            return "";
        } else if (pw == null) {
            return in;
        } else {
            // Masks only text directly after "Password>". The fixed eight-character mask hides the
            // password's length.
            return PKUtils.replaceSubstring(in, "Password>" + pw, "Password>XXXXXXXX");
        }
    }

    /**
     * id value within a lab keeper EventSetList for things with Labkeeper EventSets.
     */
    public int getLabKeeperEventSetType() {
        // Default for subclasses to override.
        return 0;
    }
    
    /**
     * makes the Username consistent with internal usernames and passwords for matching 
     * up with the repository.
     */
    public String normalizeUsername(String username) {
        // Default is the identity, and subclasses may override it.
        return username;
    }
    
    /**
     * makes the password consistent with internal username and passwords for matching up 
     * with the repository.
     */
    public String normalizePassword(String pass) {
        return pass;
    }
    
    /**
     * This is to allow backend-provided mechanisms to relate important ClinicalEvents 
     * to EventSetListAndInstances, and have the instances marked as being important,
     * based on feedback from the backend.  A filter is used here, so 
     * that no big objects get stuffed into the blackboard PKLists to do this matching,
     * just the ids.
     */
    public EventSetList applyFilterLogicAfterGetIdsForClinicalEventsList(
            ClinicalEventList currentList, Transaction trans, 
            Session session, long moduleId, SetInstanceList.FilterType filterType, Class defListType,
            PClientFlagged client) throws PelteRoException 
    {
        // for Cerner, we will also need to check to see if the lab is on the important lab 
        // list, and adjust the SetInstance accordingly.
        PKList importIds = client.getImportantIdList(trans, session.getUser());
        
        // step through the instances in the labs list, and mark the instance as important if 
        // the ClinicalEvent it is based on is also in the ImportantAlerts list for the User.
        for (Iterator iter = currentList.iterator(); iter.hasNext(); ) {
            SetInstance inst = (SetInstance)iter.next();
            // Instances are matched by id against the user's important list. This only ever sets
            // the flag and never clears it.
            if (importIds.getObjectById(inst.getId()) != null) {
                inst.setImportant(true);
            }
        }
        
        // The session must be a SyncSession, or this throws ClassCastException.
        SyncSession ss = (SyncSession)session;
        BlackBoard bb = ss.getBlackBoard();
        
        // It is possible we need both lists (preflist and defs)
        PreferenceList prefs = 
            (PreferenceList)bb.getPKListFromTask(assembleTaskClass == null
                    ? assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask") 
                    : assembleTaskClass, 
                    preferenceListClass == null 
                    ? preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")
                    : preferenceListClass);
        
        // Throws if the assemble task has not put a preference list on the blackboard.
        if (prefs == null) {
            throw new PelteRoException(
                    "Unable to retrieve assembled pref list from blackboard");
        }
            
        // labkeeper also gets the def, to find the normalmin, max.
        EventSetList setDefs = 
            (EventSetList)bb.getPKListFromTask(assembleTaskClass == null
                    ? assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask") 
                    : assembleTaskClass, 
                    defListType);
        
        // The definitions come from the same task's blackboard entry, typed by defListType.
        if (setDefs == null) {
            throw new PelteRoException(
                    "Unable to retrieve assembled " + defListType + " from black board");
        }
        return setDefs;
    }

    /**
     * returns whether the viewed status should be taken from the Backend
     * @return false by default
     */
    public boolean useViewedStatusFromBackend() {
        // Default for subclasses to override.
        return false;
    }
    
    // cached class references, loaded lazily on first use
    static Class assembleTaskClass;
    /**
     * These are filled on first use without synchronization. A race just repeats the lookup and
     * stores the same Class.
     */
    static Class preferenceListClass; 
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cfe) {
            // Turns a missing class into an unchecked Error, so callers need not declare it.
            throw new NoClassDefFoundError(cfe.getMessage());
        }                   
    }

    
} //end of BackendFactory.java
