package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AccountAccess;
import com.peltero.accessmodel.PatientAccess;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.TokenList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.persistencemodel.PTokenClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.web.WebUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Business service for manipulating {@link com.peltero.datamodel.Patient patients}.
 * </p>
 */
public class PatientService extends GenericService
{
    public static final String SORT_LASTNAME = "L";
    public static final String SORT_FIRSTNAME = "F";
    public static final String SORT_MIDDLENAME = "M";
    public static final String SORT_BIRTHDATE = "B";
    public static final String SORT_GENDER = "G";
    public static final String SORT_MRN = "Mr";
    public static final String SORT_ADMITDATE = "A";
    public static final String SORT_DISCHARGEDATE = "D";
    public static final String SORT_ROUNDING = "R";
    public static final String SORT_LOCATIONALPHA = "La";
    public static final String SORT_FULLNAME = "L.F.M.";
    
    /**
     * Maps sort codes to patient comparators. SORT_ROUNDING has no entry because sortList handles
     * rounding order with its own comparator.
     */
    private static Map comparators = new HashMap();
    static
    {
        comparators.put
        (
            SORT_LASTNAME,
            Patient.COMPARATOR_LASTNAME
        );
        comparators.put
        (
            SORT_FIRSTNAME,
            Patient.COMPARATOR_FIRSTNAME
        );
        comparators.put
        (
            SORT_MIDDLENAME,
            Patient.COMPARATOR_MIDDLENAME
        );
        comparators.put
        (
            SORT_BIRTHDATE,
            Patient.COMPARATOR_BIRTHDATE
        );
        comparators.put
        (
            SORT_GENDER,
            Patient.COMPARATOR_GENDER
        );
        comparators.put
        (
            SORT_MRN,
            Patient.COMPARATOR_MRN
        );
        comparators.put
        (
            SORT_ADMITDATE,
            Patient.COMPARATOR_ADMITDATE
        );
        comparators.put
        (
            SORT_DISCHARGEDATE,
            Patient.COMPARATOR_DISCHARGEDATE
        );
        comparators.put
        (
            SORT_LOCATIONALPHA,
            Patient.COMPARATOR_LOCATIONALPHA
        );
    }
    
    protected Map getComparators()
    {
        return comparators;
    }
    
    // State
    
    private PatientList currentPatients;
    private Patient currentPatient;
    private PatientList currentHupl;
    
    // Accessors
    
    /**
     * 
     * Current patients accessor.
     * 
     * @return PatientList
     */
    public PatientList getCurrentPatients()
    {
        return currentPatients;
    }
    public void setCurrentPatients(PatientList currentPatients)
    {
        this.currentPatients = currentPatients;
    }
    
    /**
     * Get the specified list sorted by the set sort order
     * 
     * @return List
     */
    
    public List sortList(PKList list, LocationSet roundingOrder)
        throws PelteRoException
    {
        // A null list gives null, not an empty list.
        if (null == list) return null;
        String sortOrder = getSortOrder();
        // With no sort order the list is returned as an unsorted copy.
        if (null == sortOrder)
            return list.toArrayList();
        else
        if (-1 != sortOrder.indexOf(SORT_ROUNDING))
        {
            Account.RoundingOrderComparator comparator =
                new Account.RoundingOrderComparator
                (
                    roundingOrder,
                    SORT_ROUNDING,
                    getComparators(),
                    getSortSubList(),
                    sortOrder
                );
            List result = list.toArrayList();
            Collections.sort(result, comparator);
            return result;
        } else {
            return super.sortList(list);
        }
    }
    
    /**
     * Current patient accessor.
     * @return Patient
     */
    public Patient getCurrentPatient()
    {
        return currentPatient;
    }
    public void setCurrentPatient(Patient currentPatient)
    {
        this.currentPatient = currentPatient;
    }
    
    /**
     * Only the HUPL accessors are synchronized; the current patient and patients fields are not.
     */
    public synchronized PatientList getCurrentHupl()
    {
        return currentHupl;
    }
    public synchronized void setCurrentHupl(PatientList currentHupl)
    {
        this.currentHupl = currentHupl;
    }
    
    /*--------------------------------------------------
      Services
      --------------------------------------------------*/
    
    /**
     * Sets the current account for the specified patient.
     * 
     * @param loginSession the login session
     * @param patient a patient
     * @param account one of the patient's accounts
     * @throws PelteRoException
     */
    public void setCurrentAccount(
        Session loginSession,
        Patient patient,
        Account account)
        throws PelteRoException
    {
        // The id is set on the in-memory patient before persisting, so it stays changed even if
        // the transaction is aborted.
        patient.setCurrentAccountId(account.getId());
        PPatientClient client = new PPatientClient();
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            client.persistIt(trans, patient);
            trans.end();
            // Clearing trans marks a successful commit, so the finally block aborts only when
            // start, persist or end threw.
            trans = null;
        } finally {
            if (null != trans)
                trans.abort();
        }
    }
    
    /**
     * Returns the name of the patient in a form suited for display
     * (<CODE>last, first</CODE>)
     * 
     * @param patient the patient
     * @return the name
     */
    public String getDisplayName(Patient patient)
    {
        StringBuffer patientName = new StringBuffer();
        // The comma is added only when a last name exists: "Smith, John", or just "John". A last
        // name with no first name gives "Smith, ".
        patientName.append(WebUtils.toEmptyString(patient.getLastName()));
        if (patientName.length() > 0)
            patientName.append(", ");
        patientName.append(WebUtils.toEmptyString(patient.getFirstName()));
        return patientName.toString();
    }
        
    /**
     * Returns {@link Patient#getCurrentAccount() the current account}
     * if date validity checking does not apply to the user or the
     * current account's discharge date is valid; otherwise, returns
     * the first valid account, or <CODE>null</CODE> if no accounts are valid.
     * 
     * @param loginSession
     * @param user the user
     * @param patient the patient
     * @return a valid account, if one exists; or <CODE>null</CODE>
     *      if none are valid.
     * @throws PelteRoException
     */
    public Account getValidCurrentAccount
    (
        Session loginSession,
        PKPersonnel user,
        Patient patient
    )
        throws PelteRoException
    {
        // Users above level 3, or with the preference off, get the current account unchecked. A
        // user below level 3 reaches the discharge check, which passes for them, so they also get
        // the current account.
        if
        (
            user.getPATAccessLevel() > 3 ||
            // Availablity is determined by access level 3 only
            // Note: if access level checking is turned OFF, then control
            // does not proceed this point
            ! user.getMergedPreferenceList().getBooleanPreference
            (
                "CheckDateValidity"
            )
        )
            // Nothing to do
            return patient.getCurrentAccount();
        // Exclude current account, if it is not valid
        else
        if
        (
            isValidDischargeDate(
                patient.getCurrentAccount(), user)
        ) return patient.getCurrentAccount();
        else
        {
            // Falls back to the first valid account in the list's iteration order, or null when
            // none is valid.
            AccountList validAccounts = getValidAccounts(loginSession, user, patient);
            if (null==validAccounts || validAccounts.isEmpty())
                return null;
            else
                return (Account)validAccounts.iterator().next();
        }
    }
    
    /**
     * Returns all valid accounts for the specified patient.  If no accounts are
     * valid, the method returns an empty account list.
     * 
     * @param loginSession
     * @param user the user
     * @param patient the patient
     * @return valid accounts, or an empty list
     * @throws PelteRoException
     */
    public AccountList getValidAccounts
    (
        Session loginSession,
        final PKPersonnel user,
        final Patient patient
    ) throws PelteRoException
    {
        // Without date checking this returns the patient's own account list rather than a new
        // filtered list.
        if (! checkDateValidity(user))
            return patient.getAccountList();
        // Only accounts whose discharge date passes isValidDischargeDate are placed in the new
        // list.
        return (AccountList)patient.getAccountList().getMatchList
        (
            new AccountList(),
            new PKSyncObjectList.Match()
            {
                public boolean match(PKSyncObject _obj)
                    throws PelteRoException
                {
                    Account account = (Account)_obj;
                    return isValidDischargeDate(account, user);
                }
            }
        );
    }
    
    private static boolean checkDateValidity(PKPersonnel user)
        throws PelteRoException
    {
        // Date checking applies only at access level exactly 3 with the "CheckDateValidity"
        // preference on; every other level skips it.
        return user.getPATAccessLevel() == 3
        && user.getMergedPreferenceList().getBooleanPreference
        (
            "CheckDateValidity"
        );
    }
    
    /**
     * Checks the discharge date of the specified account to determine
     * whether it is within the permissible range, as specified by the
     * user's merged list of preferences.
     * If more than the user-specified number of days have passed since the discharge date,
     * <CODE>false</CODE> is returned; otherwise, <CODE>true</CODE> is returned.
     * This method uses the Preference "EditPastDischarge" to determine how many days
     * beyond the discharge date should include editing.
     * 
     * @param account the account
     * @param user the user
     * @return <CODE>true</CODE> if the discharge date is within the
     *      permissible range, <CODE>false</CODE> otherwise
     * @throws PelteRoException if anything goes wrong
     */
    public static boolean isValidDischargeDate(Account account, PKPersonnel user)
        throws PelteRoException
    {
        // Accounts without a discharge date, and users not under date checking, are always valid.
        if(checkDateValidity(user) && null != account.getDischargeDate())
        {
            int editPastDischarge = user.getMergedPreferenceList().getIntPreference
            (
                "EditPastDischarge"
            );
            PKTimestamp now = new PKTimestamp();
            // Milliseconds since discharge are compared with the allowance in milliseconds. The
            // 1000L literal makes the product a long, so large day counts cannot overflow int; 3
            // days gives 3 * 86,400,000 = 259,200,000 ms. The test is strict, so an account
            // discharged exactly that long ago is no longer valid, and a discharge date in the
            // future always passes.
            return now.getTime() - account.getDischargeDate().getTime() <
                (editPastDischarge  * 1000L * 60L * 60L * 24L);
        } else
            return true;
    }
    
    // Services - Public
    
    /**
     * 
     * Declares a relationship of the given type between the current user
     * and the account provided.
     * 
     * @param loginSession
     * @param account
     * @param relType
     * @throws PelteRoException
     */
    
    public void declareRelationship(
        Session loginSession,
        Account account,
        long relType)
        throws PelteRoException
    {
        // The relationship type must be one the current user may declare; it is looked up in that
        // user's declarable list.
        ReferenceDataValue rel =
            loginSession.getUser().getDeclarableAccountPrsnlRelationshipList(
            ).getReferenceDataValueById(relType);
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            getAccessor(loginSession).addRelationship(
                trans,
                loginSession.getUser(),
                account,
                rel,
                true,
                loginSession.getLog().getStack());
            trans.end();
            trans = null;
        } finally {
            if (null != trans)
                trans.abort();
        }
        
    }
    
    /**
     * Removes all relationships for the user in all accounts of the specified patients
     * 
     * @param loginSession
     * @param allPatients the patients
     * @param removeIds the internalIds
     * @throws PelteRoException
     */
    
    public void removeRelationships(Session loginSession, PatientList allPatients, long[] removeIds)
        throws PelteRoException
    {
        // Each account is removed in its own transaction, so removals already done stay committed
        // if a later one throws.
        for (int i = 0; i < removeIds.length; i++)
        {
            long removeId = removeIds[i];
            // Every id must be present in allPatients; the lookup result is used without a check.
            Patient patient = allPatients.getPatientById(removeId);
            AccountList accounts = patient.getAccountList();
            removeRelationships(loginSession, accounts);
        }
    }
    
    /**
     * Removes all relationships for the user in all the specified accounts
     * 
     * @param loginSession
     * @param allAccounts the accounts to be removed
     * @param removeIds the internalIds
     * @throws PelteRoException
     */
    
    public void removeRelationships(Session loginSession, AccountList allAccounts, long[] removeIds)
        throws PelteRoException
    {
        for (int i = 0; i < removeIds.length; i++)
        {
            long removeId = removeIds[i];
            // Every id must be present in allAccounts; the lookup result is used without a check.
            Account account = allAccounts.getAccountById(removeId);
            removeRelationships(loginSession, account);
        }
    }
    
    /**
     * Removes all relationships for the user in all the specified accounts
     * 
     * @param loginSession
     * @param accounts the accounts to remove relationships
     * @throws PelteRoException
     */
    
    public void removeRelationships(Session loginSession, AccountList accounts)
        throws PelteRoException
    {
        for (Iterator i = accounts.iterator(); i.hasNext(); )
        {
            Account account = (Account)i.next();
            removeRelationships(loginSession, account);
        }
    }
    
    /**
     * Removes all relationships for the user in the specified account
     * 
     * @param loginSession
     * @param account the account to remove a relationship
     * @throws PelteRoException
     */
    
    public void removeRelationships(Session loginSession, Account account)
        throws PelteRoException
    {
        // Defaults to the logged-in user.
        removeRelationships(loginSession, account, loginSession.getUser());
    }
    
    /**
     * Removes all relationships for the specified user in the specified account
     * 
     * @param loginSession
     * @param account the account to remove a relationship
     * @param user the user
     * @throws PelteRoException
     */
    
    public void removeRelationships(Session loginSession, Account account, User user)
        throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            getAccessor(loginSession).removeRelationships(
                trans,
                user,
                account,
                loginSession.getLog().getStack());
            trans.end();
            trans = null;
        } finally {
            if (null != trans)
                trans.abort();
        }
    }    
    
    /**
     * 
     * Previews the patient list based on the users preferences.  This will not return the
     * patient list, but statistics about it.
     * 
     * @param loginSession
     * @return the patient list statistics
     * @throws PelteRoException
     */
    
    public PatientList.Statistics previewPatientList(Session loginSession)
        throws PelteRoException
    {
        return getAccessor(loginSession).previewPatientList(
            loginSession.getLog().getStack());
    }
    
    public PatientList getHupl(Session loginSession)
        throws PelteRoException
    {
        return getListByListType(
            loginSession, Patient.HUPL);
    }
    
    private void sendTokens(Session loginSession)
        throws PelteRoException
    {
        Log log = loginSession.getLog();
        AccountAccess accountAccess = Accessors.getInstance().getAccountAccess(loginSession);
        PTokenClient tokenAccess = new PTokenClient();
        
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // All pending tokens for the current user are sent in one transaction, so a failure on
            // any token aborts the whole batch.
            TokenList tokens = tokenAccess.getTokenList(
                trans,
                loginSession.getUser().getId(),
                0);
            if(null != tokens && !tokens.isEmpty())
            {
                for (Iterator i = tokens.iterator(); i.hasNext(); )
                {
                    Token token = (Token)i.next();
                    log.debugln(Log.WEB, 2, "Sending token: " +
                        "receive user:" + token.getReceiverName() + " " +
                        "send user: " + token.getSenderName() + " " +
                        "patient: " + token.getPatientName() + " " +
                        "account: " + token.getAccountId()
                    );
                    // The logged-in user is passed as both of the first two user arguments, with
                    // the token's sender id alongside.
                    accountAccess.sendToken(
                        trans,
                        token,
                        loginSession.getUser(),
                        loginSession.getUser(),
                        token.getSenderId(),
                        loginSession.getLog().getStack());
                }
            }
            trans.end();
            trans = null;
        } finally {
            // The transaction is aborted only if end() was not reached, yet alerts are sent in
            // every case, including after a failure or abort.
            if (null != trans)
                trans.abort();
            accountAccess.sendAlerts();
        }
    }
    
    // Services - Internal
    
    /**
     * Returns the patient with the specified id.
     * 
     * @param loginSession
     * @param id the patient id
     * @param ss the semantic stack
     * @return a <CODE>Patient</CODE>
     * @exception PelteRoException
     */
    public Patient findPatientById(Session loginSession, long id, SemanticStack ss)
        throws PelteRoException
    {
        // A new Patient holding only the id serves as the lookup key.
        return getAccessor(loginSession).findPatientById(new Patient(id), ss);
    }
    
    /**
     * Returns the specified type of patient list: HUPL, HPL, HUPL+HPL etc.
     * 
     * @param loginSession
     * @param listType the list type
     * @return a <CODE>PatientList</CODE> of patients, in any order
     * @throws PelteRoException
     */
    public PatientList getListByListType(Session loginSession, Patient.ListType listType)
        throws PelteRoException
    {
        // Pending tokens are delivered before the list is read, so every list fetch, including
        // getHupl and getList, sends tokens first.
        sendTokens(loginSession);
        return getAccessor(loginSession).findPatientsByListType(
            listType,
            loginSession.getLog().getStack());
    }
    
    /**
     * Returns all authorized patients for the specified user.
     * Equivalent to
     * <CODE class="laca-code">getListByListType</CODE>
     * with argument
     * <CODE class="laca-code">Patient.HUPLAndHpl</CODE>.
     * 
     * @param loginSession
     * @return a <CODE>PatientList</CODE> of patients, in any order
     * @throws PelteRoException
     */
    public PatientList getList(Session loginSession)
        throws PelteRoException
    {
        return getListByListType(loginSession, Patient.HUPLAndHpl);
    }
    
    /**
     * Returns <CODE>true</CODE> if <CODE>s1</CODE> contains specified string
     * <CODE>s2</CODE>; ignoring case
     * @param s1
     * @param s2
     * @return whether <CODE>s2</CODE> is empty or contained in <CODE>s1</CODE>
     */
    private boolean nameMatches(String s1, String s2)
    {
        // Both values are trimmed and lowercased, so "  smi" matches "Smith". A whitespace-only
        // search term trims to empty and matches any non-null name. A null patient value never
        // matches a non-empty term.
        if (s2 == null || s2.length() == 0)
            return true;
        else
            return (s1 != null && s1.trim().toLowerCase().indexOf(s2.trim().toLowerCase()) != -1);
    }
    
    /**
     * Returns <CODE>true</CODE> if <CODE>mrn1</CODE> contains specified string
     * <CODE>mrn2</CODE>; case insensitive
     * @param mrn1
     * @param mrn2
     * @return whether <CODE>mrn2</CODE> is empty or contained in <CODE>mrn1</CODE>
     */
    private boolean mrnMatches(String mrn1, String mrn2)
    {
        if (mrn2 == null || mrn2.length() == 0)
            return true;
        else
            return (mrn1 != null && mrn1.toLowerCase().indexOf(mrn2.trim().toLowerCase()) != -1);
    }

    /**
     * Returns <CODE>true</CODE> if date matches specified date; ignoring time of the day
     * @param pkt
     * @param dob the date, as <CODE>MM/dd/yyyy</CODE>
     * @return whether <CODE>dob</CODE> is empty or the same day as <CODE>pkt</CODE>
     */
    private boolean dateMatches(PKTimestamp pkt, String dob)
    {
        if (dob == null || dob.length() == 0)
            return true;
        else
        {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Parsing is lenient by default, so "13/01/2020" rolls over into the next year instead
            // of failing.
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("MM/dd/yyyy");
            
            Date d = null;
            // An unparseable date matches nothing, not everything.
            try { d = sdf.parse(dob); } catch (ParseException e) { d = null; }
            
            return (d != null && pkt != null && pkt.equalsIgnoreTime(d));
        }
    }
    
    /**
     * Returns the list of all patients matching the specified criteria.
     * If a criterion is <CODE>null</CODE> or zero-length, it matches any patient;
     * otherwise, selection is based on matching the argument string.
     * 
     * @param list the patients to search
     * @param firstName the string to match (case insensitive); or <CODE>null<CODE> or zero-length
     *      to match any string
     * @param lastName the string to match (case insensitive); or <CODE>null<CODE> or zero-length
     *      to match any string
     * @param mrn the medical record number substring to match
     * @param dob the birth date to match, as <CODE>MM/dd/yyyy</CODE>
     * @return a <CODE>PatientList</CODE> of matching patients
     * @throws PelteRoException
     */

    public PatientList searchPatientList
    (
        PatientList list,
        String firstName,
        String lastName,
        String mrn,
        String dob
    )
        throws PelteRoException
    {
        PatientList searchResults = new PatientList();
        for (Iterator it = list.iterator(); it.hasNext(); )
        {
            Patient patient = (Patient) it.next();
            // All criteria must match; empty criteria match everyone, and results keep the input
            // list's order.
            if
            (
                nameMatches(patient.getFirstName(),      firstName)
                    && nameMatches(patient.getLastName(),   lastName)
                    && mrnMatches(patient.getMedicalRecordNumber(), mrn)
                    && dateMatches(patient.getBirthDate(), dob)
            ) searchResults.add(patient);
        }
        return searchResults;
    }
    
    private PatientAccess getAccessor(Session loginSession)
    {
        return Accessors.getInstance().getPatientAccess(loginSession);
    }
    
    /**
     * Persists changes to a patient.
     * 
     * @param loginSession
     * @param patient the patient
     * @param user the user
     * @throws PelteRoException
     */
    
    public void savePatient(Session loginSession, Patient patient, PKPersonnel user)
        throws PelteRoException
    {
        getAccessor(loginSession).savePatient(patient, user);
    }
}
