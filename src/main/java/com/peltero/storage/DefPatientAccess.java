/*
 * Serves patient lists and account relationships for one session by combining backend data from
 * BEData with repository records kept through PAccountClient and PPatientClient in pooled
 * transactions. Patient and account lookups pass their ID lists through the shared Cache, whose
 * callback fetches only the missing entries from the backend; account lists are then personalized
 * for the session. findPatientsByListType reads the user's important and manually removed account
 * IDs, builds a patient ID list, loads patients and accounts, and links them. Relationship changes
 * are first stored as flagged Account records in their own transaction, then sent to the backend
 * under the caller's transaction.
 */
package com.peltero.storage;

import com.peltero.accessmodel.PatientAccess;
import com.peltero.backenddatahandler.AccountPatientCacheToken;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Cache;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatient;

import java.util.Iterator;

/**
 * Declares no fields of its own; the session, log and getCache it uses come through DefAccessBase.
 */
public class DefPatientAccess extends DefAccessBase implements PatientAccess {

    public DefPatientAccess(Session session) {
	super(session);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.peltero.accessmodel.PatientAccess#addRelationship ()
     */
    public void addRelationship(Transaction trans, User user, Account account,
	    ReferenceDataValue relType, boolean isImportant, SemanticStack ss)
	    throws PelteRoException {
	BEData beData = getBEData();
	AccountPrsnlRelationship rel = new AccountPrsnlRelationship();
	rel.setTypeId(relType.getId());
	rel.setPersonnel(user);
	rel.setId(1); // need a new thing
	// The relationship is stored as important and not manually removed in a separate transaction
	// that commits before the backend call, so a later failure on trans does not undo it.
	Account relAccount = persistAccountRelationship(account, rel,
	        user, true, false);
	// The user is passed twice, once in each of the two user parameters of addAccountRelationship.
	beData.addAccountRelationship(trans, relAccount, rel, ss, user, user);
    }

    // /Remove all relationships for this user on this account
    public void removeRelationships(Transaction trans, User user,
	    Account account, SemanticStack ss) throws PelteRoException {
	// If the user has no relationships on the account, nothing is stored and the backend is not
	// called.
	BEData beData = getBEData();
	// Remove relationships only for this user
	AccountPrsnlRelationshipList rels = account
	        .getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipList(
	                user);
	for (Iterator i = rels.iterator(); i.hasNext();) {
	    AccountPrsnlRelationship rel = (AccountPrsnlRelationship) i.next();
	    // Each relationship is stored as not important and manually removed, each in its own
	    // transaction, before the backend removal for that relationship.
	    persistAccountRelationship(account, rel, user, false, true);
	    // Unlike addRelationship, the backend gets a new Account carrying only the ID and this one
	    // relationship, without the sync user or the two flags.
	    Account relAccount = new Account();
	    relAccount.setId(account.getId());
	    relAccount.addAccountPrsnlRelationship(rel);
	    beData.removeAccountRelationship(trans, user, relAccount, rel, ss);
	}
    }

    /**
     * Builds a sparse Account holding only the ID, one relationship, the sync user and two flags,
     * and submits it in a fresh pooled transaction that is independent of any caller's
     * transaction.
     */
    private Account persistAccountRelationship(Account account,
	    AccountPrsnlRelationship rel, User user, boolean important,
	    boolean manuallyRemoved) throws PelteRoException {
	Account relAccount = new Account();
	relAccount.setId(account.getId());
	relAccount.addAccountPrsnlRelationship(rel);
	relAccount.setSyncUserId(user.getId());
	relAccount.setImportant(important);
	relAccount.setManuallyRemoved(manuallyRemoved);
	PAccountClient acctClient = new PAccountClient();
	Transaction trans = null;
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    trans.start();
	    acctClient.submitIt(trans, user, relAccount);
	    trans.end();
	    // Clearing trans after end marks success, so the finally block aborts only when submitIt
	    // or end threw.
	    trans = null;
	} finally {
	    if (null != trans) {
		trans.abort();
	    }
	}
	return relAccount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PatientAccess#findPatientById(com.peltero
     * .datamodel.Patient)
     */
    public Patient findPatientById(Patient patientId, SemanticStack ss)
	    throws PelteRoException {
	// Wraps the single patient as a one-element query list and returns the first entry the backend
	// sends back.
	BEData beData = getBEData();
	PatientList patientList = new PatientList();
	patientList.add(patientId);
	patientList = beData.getPatientList(session.getUser(), patientList, ss);
	Patient patient = patientList.getPatientByIndex(0);
	return patient;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.peltero.accessmodel.PatientAccess#findPatientsByIds(com.peltero
     * .datamodel.PatientList)
     */
    public PatientList findPatientsByIds(PatientList patientIds, SemanticStack ss)
	    throws PelteRoException {
	BEData beData = getBEData();
	PatientList patientList = new PatientList();
	// Goes straight to the backend with no cache, unlike findPatientsUsingCache.
	patientList = beData.getPatientList(session.getUser(), patientIds, ss);
	return patientList;
    }

    /**
     * For each backend patient, a persisted record with the same ID gets fields exchanged through
     * copyFields with a PPatient helper; otherwise the backend patient is stamped with the user ID
     * and inserted. For example, backend [A, B] with only A persisted copies A, inserts B and
     * returns [A, B] in backend order. All inserts share one transaction, so a failure aborts them
     * all.
     */
    protected PatientList assemblePatients(User user, PatientList beList, PatientList persistList) throws PelteRoException {
	PatientList populated = new PatientList();
	
	PPatient repPatient = new PPatient();
	PPatientClient client = new PPatientClient();
	Transaction trans = null;
	long userid = user.getId();
	
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    trans.start();
	    for (Iterator i = beList.iterator(); i.hasNext();) {
		    Patient bePatient = (Patient) i.next();
		    Patient persistPatient = (Patient) persistList.getObjectById(bePatient.getId());
		    if (persistPatient != null) {
		    	PKPersistentObject.copyFields(bePatient, persistPatient, repPatient);
		    }
		    else {		    
		        bePatient.setSyncUserId(userid);
		        client.persistIt(trans, bePatient);
		    }
		    populated.add(bePatient);
	    }	    
	    trans.end();
	    trans = null;
	} finally {
	    if (null != trans) {
		trans.abort();
	    }
	}
	return populated;
    }
    
    /**
     * The cache serves the IDs it already holds and calls getData only with the missing ones; the
     * sub-stack ssp times that whole retrieval.
     */
    public PatientList findPatientsUsingCache(PatientList patientIds, final SemanticStack ss) throws PelteRoException{
	final Cache cache = getCache();
	SemanticStack ssp = ss.start("findPatientsUsingCache withCachingRetrieve");
	PatientList pats = (PatientList) cache.withCachingRetrieve(patientIds, new Cache.RetrieveData() {
	    public PKList getData(PKList idList) throws PelteRoException {
		// getBEData is called again inside the callback, on each retrieval that has misses.
		return DefPatientAccess.this.getBEData().getPatientList(DefPatientAccess.this.session.getUser(), (PatientList)idList, ssp);
	    }
	});
	ssp.end();
	return pats;
    }
    
    /**
     * Supplies a BEData from getBEData to the overload below.
     */
    private AccountList findAccountsUsingCache(AccountList idList, SemanticStack ss) throws PelteRoException{
	final BEData beData = getBEData();
	return findAccountsUsingCache(idList, beData, ss);
    }
    
    private AccountList findAccountsUsingCache(AccountList idList, final BEData beData, final SemanticStack ss) throws PelteRoException{
	final Cache cache = getCache();
	AccountList dataList = (AccountList)
		cache.withCachingRetrieve(idList, new Cache.RetrieveData(){
	    public PKList getData(PKList missingIds)throws PelteRoException {
		return beData.getAccountListPrepersonalization(
			DefPatientAccess.this.session.getUser(), (AccountList)missingIds, ss);
	    }
	});        
	// The callback fetches accounts before personalization, so personalizeAccountList runs over
	// the combined list on every call, whether the entries came from the cache or the backend.
	BERepository.getInstance().personalizeAccountList(session, dataList, beData);
	return dataList;
    }
    
    /**
     * Builds the combined HUPL and HPL ID list, takes the statistics held by the backend token and
     * replaces only hplSize with the count of HPL patients in that list.
     */
    public PatientList.Statistics previewPatientList(SemanticStack ss) throws PelteRoException {
	final BEData beData = getBEData();
	// Requires the BEData to be a BackendSession whose token is an AccountPatientCacheToken;
	// otherwise the casts throw ClassCastException.
	AccountPatientCacheToken token = (AccountPatientCacheToken)((BackendSession)beData).getBackendToken();
	PAccountClient acctClient = new PAccountClient();
	AccountList important; 
	AccountList removed;
	Transaction trans = null;
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    // Both ID lists are read with the same pooled transaction, which is ended or aborted
	    // before any backend work starts.
	    important = acctClient.getImportantIds(trans, session.getUser());
	    removed = acctClient.getManuallyRemovedIds(trans, session.getUser());
	    trans.end();
	    trans = null;
	} finally {
	    if (trans != null){
		trans.abort();
	    }
	}
	PatientList patientIds = getPatIdList(beData, Patient.HUPLAndHpl, important, removed, true, ss);
	PatientList.Statistics stats = token.getStatistics();
	//Overwrite with the hpl stats
	stats.hplSize = patientIds.getPatientList(Patient.HPL).size();
	return stats;
    }

    @SuppressWarnings("unchecked")
    private PatientList getPatIdList(final BEData beData, Patient.ListType listType, final AccountList important,
	final AccountList removed, final boolean preview, final SemanticStack ss) throws PelteRoException {
	// Uses the session user and reorders the arguments for the overload below.
	final User user = session.getUser();
	return getPatIdList(user, ss, important, removed, listType, preview, beData);
    }
    
    @SuppressWarnings("unchecked")
    private PatientList getPatIdList(final User user, final SemanticStack ss, final AccountList important,
	final AccountList removed, Patient.ListType listType, final boolean preview, final BEData beData) throws PelteRoException {
	// The HUPL list is always requested and must not be null, even for HPL and HUPLAndHpl, where
	// it is then replaced by the backend patient ID list. The important and removed lists reach
	// only getHupl.
	PlProfile profile = user.getPlProfile();
	PatientList patIdList = null;
	patIdList = beData.getHupl(user, important, removed, ss);
	
	if (null == patIdList) {
	    throw new PelteRoException("huplIdList is null for user: "
		    + user);
	}
	
	if (listType == Patient.HUPLAndHpl || listType == Patient.HPL) {
	    patIdList = beData.getPatientIdList(user, ss);
	    if (null == patIdList) {
		throw new PelteRoException("patIdList is null for user: "
			+ user);
	    }
	}
	//If profile is set to exclude discharged patients and call is not for the HUPL, the patient list must be re-tuned
	if (profile != null && profile.getExcludeDischarged() && listType != Patient.HUPL){
	    final SemanticStack ss1 = ss;
	    // The account ID list comes from a fresh getBEData call, while the missing accounts are
	    // fetched through the beData argument.
	    AccountList acctIdList = getBEData().getAccountIdList(user, ss);
	    Cache cache = getCache();
	    AccountList acctList = (AccountList) cache.withCachingRetrieve(acctIdList, new Cache.RetrieveData() {
		public PKList getData(PKList missingIds) throws PelteRoException {
		    return beData.getAccountListPrepersonalization(session.getUser(), (AccountList) missingIds, ss1);
		}
	    });
	    BERepository.getInstance().personalizeAccountList(session, acctList, beData);
	    // Now walk the full account list to make sure the patientId in each account
	    // exists on the patientlist
	    for (Iterator iter = acctList.iterator(); iter.hasNext();) {
		Account acct = (Account)iter.next();
		Patient pat = patIdList.getPatientById(acct.getPatientId());
		if (pat == null) {
		    acct.setDeleted(true);
		    String str = "Account: " + acct.getId() + " (" + acct.getVisitNumber() +
			") references a PatientId: " + acct.getPatientId() +
			" (" + acct.getPatientNumber() + ") that was not on the PatientList - so was removed";
		    log.error(null, "Account for Patient not on PatientList", str);
		    // Removal goes through the iterator, so AccountList's iterator must support remove.
		    iter.remove();
		} else if (pat.isHPL() && acct.isDischarged()) {
		    iter.remove();
		}
	    }
	    // Accounts are attached here only in this filtered branch; on the other paths the caller
	    // attaches them.
	    patIdList.setAccountLists(log, acctList);
	    return patIdList;
	}
	return patIdList;	
    }
    
    public PatientList findPatientsByListType(Patient.ListType listType, SemanticStack ss) throws PelteRoException {
	return findPatientsByListType(listType, session.getUser(), ss);
    }

    @SuppressWarnings("unchecked")
    public PatientList findPatientsByListType(Patient.ListType listType, User user, SemanticStack ss) throws PelteRoException {
	// The pooled transaction is used for the reads and the persisted patient list, and is ended
	// before returning or aborted in finally on any exception.
	final BEData beData = getBEData();
	Transaction trans = null;
	PAccountClient acctClient = new PAccountClient();
	try {   
	    trans = TransactionPool.getInstance().getTransaction();
	    AccountList important = acctClient.getImportantIds(trans, user);
	    AccountList removed = acctClient.getManuallyRemovedIds(trans, user);
	    // An unsupported list type still builds the HUPL ID list and loads patients before the
	    // branch below rejects it.
	    PatientList patientIds = getPatIdList(user, ss, important, removed, listType, false, beData);
	    if (patientIds == null) {throw new PelteRoException("null patientIds "+listType);}
	    
	    PatientList patients = findPatientsUsingCache(patientIds, ss);
	    
	    AccountList accountIds;
	    if (listType == Patient.HUPL) {
		// For HUPL, account IDs come from the HUPL accounts held by the backend token, and
		// patients are merged with this user's persisted records, where assemblePatients runs its
		// own transaction.
		accountIds = ((AccountPatientCacheToken)((BackendSession)beData).getBackendToken()).getHuplAccounts();
		// Getting all patient records by list (persisted)
		PPatientClient client = new PPatientClient();
		PatientList persList = (PatientList) client.getList(trans, user);
		// Assembling persisted records into list
		patients = assemblePatients(user, patients, persList);
	    }
	    else if (listType == Patient.HPL || listType == Patient.HUPLAndHpl) {
		// HPL and HUPLAndHpl use the user's full account ID list from the backend.
		accountIds = beData.getAccountIdList(user, ss);
	    } else {
		throw new PelteRoIllegalArgumentException(
		    "DefPatientAccess.findPatientsByListType: invalid list type: "+listType);
	    }

	    final SemanticStack ss1 = ss;

	    // Accounts come through the cache and are personalized before they are linked to patients.
	    AccountList accounts = findAccountsUsingCache(accountIds, beData, ss1);
	    patients.setAccountLists(log, accounts);
	    // Current account IDs are worked out only after accounts are attached, since they are
	    // chosen from those lists.
	    patients.calculateCurrentAccountIds(log, user);
	    if (listType == Patient.HPL) {
		patients = patients.getPatientList(Patient.HPL);
	    }
	    trans.end();
	    trans = null;

	    // The result is filtered by list type once more, so for HPL the earlier narrowing is
	    // applied a second time.
	    return patients.getPatientList(listType);
	} finally {
	    if (trans != null){
		trans.abort();
	    }
	}
    }

    public void savePatient(Patient patient, PKPersonnel user) 
    	throws PelteRoException {
	Transaction trans = null;
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    trans.start();
	    PPatientClient client = new PPatientClient();
	    // Each user has their own stored copy of a patient, looked up by the user's ID and the
	    // patient's ID used as the sync ID.
	    Patient persistPatient = (Patient) client.getByUserAndSyncID(
		    trans, user.getId(), patient.getId());
	    // If the returned persistPatient is null, then we are inserting a new record,
	    // otherwise we are copying necessary values from the BE patient to the persisted 
	    // patient and persisting that.
	    if (null != persistPatient) {
	    	// Transfer the current account id from the patient(BE) to the persistPatient(repository)
	    	// Note: if the current account id is negative, then the linked account cannot be found. We
	    	// will not overwrite the current account id in order to create a situation where
	    	// the same error is encountered. (If the overwrite occurs, then the error will go away
	    	// and it would be harder to determine the root cause.)
	    	if (patient.getCurrentAccountId() >= 0)
	    	    persistPatient.setCurrentAccountId(patient.getCurrentAccountId());
		client.persistIt(trans, persistPatient);
	    }
	    else {
		// No stored record exists, so the backend patient is inserted with this user's sync ID.
		patient.setSyncUserId(user.getId());
		client.persistIt(trans, patient);
	    }
	    trans.end();
	    trans = null;
	} finally {
	    if (null != trans) {
		trans.abort();
	    }
	}		
    }
    
    /**
     * Synchronized on this instance; each call asks BERepository for a BEData for the session, and
     * whether that object is new or reused is decided there.
     */
    protected synchronized BEData getBEData() throws PelteRoException{
	return BERepository.getInstance().createBEData(session); 
    }
}
