/*
 * Holds a keyed collection of Account objects and applies the sync-time account rules to it.
 * applyBizLogic first personalizes the list through the backend repository, then drops accounts
 * whose patient is missing from the assembled PatientList, drops discharged accounts when the
 * user's profile asks for it, and strips the user's own personnel relationships from accounts of
 * HPL patients when HUPL filters are set. removeDischargedManualPatients works on a
 * caller-supplied account list and two patient lists, removing one configured relationship type
 * from manually retrieved accounts discharged before a cutoff and pruning accounts and patients
 * left empty. The other methods look up accounts, filter by patient, gather personnel or report
 * duplicate relationship ids.
 */
package com.peltero.datamodel;

import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class AccountList extends PKHashMapList implements AssociatedPersonnel  {

	public AccountList() {
		super(Account.class);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Account getAccountById(long AccountId) throws
			PelteRoInvalidIdException {
		return (Account) getObjectById(AccountId);
	}

	/**
	 * Builds a new AccountList holding only the accounts whose patient id equals patientId, using
	 * the parent's getMatchList with an anonymous Match; an id with no accounts gives an empty
	 * list, which removeDischargedManualPatients relies on when deciding whether to drop a
	 * patient.
	 */
	public AccountList getListByPatientId(final long patientId)
			throws PelteRoException {
		return (AccountList) getMatchList(new AccountList(),
				new PKSyncObjectList.Match() {
					public boolean match(PKSyncObject obj)
							throws PelteRoException {
						return ((Account)obj).getPatientId() == patientId;
					}});
	}
	
	public Account getAccountByIndex(int index) {
		return (Account) getObjectByIndex(index);
	}

	public void applyBizLogic(Transaction trans, Session session, PKLists assembled, PKLists applied, SemanticStack ss) throws PelteRoException
	{
	    Log                 log  = session.getLog();
	    User    user = session.getUser();
	    // When this setting is true, an account whose patient is missing is logged as an error,
	    // otherwise as a warning.
	    boolean logAccountMPIError = Configuration.AppMpiAccountPatientListMisMatchError.getValue();
	    
	    // personalize the list
	    BERepository.getInstance().personalizeAccountList(session,this,session.getBEData());
        
	    PatientList patientList = (PatientList) assembled.getList(Patient.class);
	    // Every account is checked against the assembled patient list below, so the method fails
	    // at once when that list is absent.
	    if (patientList == null) throw new PelteRoIllegalArgumentException("AccountList.applyBizLogic: PatientList is null");
	    
	    boolean filterDischarged = false;
	    boolean filterHupl = false;
	    
	    
	    // Both filters stay off when the user has no profile; HUPL filtering also needs a
	    // non-empty filter collection.
	    PlProfile profile = user.getPlProfile();
	    if (profile != null && profile.getExcludeDischarged())
	    	filterDischarged = true;
	    if (profile != null && profile.getHuplFilters() != null && profile.getHuplFilters().size() != 0)
	    	filterHupl = true;
	    
	    // An explicit iterator is used so accounts can be removed in place while the list is
	    // walked.
	    for (Iterator iter = iterator(); iter.hasNext(); ) 
	    {
	        Account acct = (Account) iter.next();
	        
	        Patient pat = patientList.getPatientById(acct.getPatientId());
	        if (pat == null)
	        {
	        	// The account is flagged deleted before it is dropped from this list.
	        	acct.setDeleted(true);
	            String str = 
	                    "Account: "+acct.getId()+" ("+acct.getVisitNumber()+")" +
	                    " references a PatientId: "+acct.getPatientId()+" ("+acct.getPatientNumber()+") that was not on the PatientList ("+patientList.size()+"/"+size()+")" + 
	                    " - so was not sent to the handheld";
	            if (logAccountMPIError)
	            	log.error(null, "Account for Patient not on PatientList", str);
	            else
		            log.warning(null, "Account for Patient not on PatientList", str);
	            // Removal goes through the iterator to keep the walk valid, and continue skips the
	            // filters below, which need a patient.
	            iter.remove();
	            continue;
	        }
	        
//          user profile related filtering
//	      discharged
	        if (filterDischarged && acct.isDischarged())
	        {
	        	// Discharged accounts are only removed, not flagged deleted as orphaned ones are.
	        	iter.remove();	        	
	        	continue;
	        }
//	      HUPL
	        if (pat.isHPL() && filterHupl)
	        {
	        	// For an HPL patient under HUPL filters the account itself stays, but each
	        	// relationship belonging to the current user is taken out of it; an account with
	        	// no such relationship is left unchanged.
	        	AccountPrsnlRelationshipList rels = acct.getAccountPrsnlRelationshipList();
	        	AccountPrsnlRelationshipList userRels = rels.getAccountPrsnlRelationshipList(user);
	        
	        	if (userRels == null || userRels.size() <= 0)
	        		continue;
	        	
	        	for (int i = 0; i < userRels.size(); i++)
	        	{
	        		AccountPrsnlRelationship userRel = userRels.getAccountPrsnlRelationshipByIndex(i);
	        		rels.remove(userRel);
	        	}
	        }
	    }
	    
	}
	

	/**
	 *  huplIds, hupl and accountList will be modified.
	 */
	
	public AccountList removeDischargedManualPatients(Transaction trans,Session session,PatientList huplIds,
			PatientList hupl,AccountList accountList)
			throws PelteRoException 
	{
		// Collects the accounts taken out of accountList; it comes back empty when the backend is
		// not DefaultBackend, the discharged-days setting is off, or the backend reports no
		// relationship type.
		AccountList ret = new AccountList();
		// identify manual list.  Watch for deletes
		
		// only do this for DefaultBackend
		if (!(session.getBEData() instanceof com.peltero.backenddatahandler.DefaultBackend))
			return ret;
		if (!Configuration.AppMpiUseDischargedDays.getValue())
			return ret;
		
		com.peltero.datamodel.ReferenceDataValue pk =
			((DefaultBackend)session.getBEData()).
					getPelteRoRelationshipType(session.getLog());
			
		
		if (pk == null)
			return ret;
		
		// The cutoff starts at the beginning of today and is shifted by the institution's
		// discharge days; with 3 days it becomes midnight three days ago, so an account discharged
		// four days ago qualifies and one discharged yesterday does not.
		PKTimestamp today = PKTimestamp.generateBeginOfDayToday();
		PKTimestamp backTo = (PKTimestamp)today.clone();
		int activeAccountDischargeDays = 
			session.getUser().getInstitution().getActiveAccountDischargeDays();
		
		// The never-remove setting moves the cutoff back by MPI.neverRemovePatientsBackDays, while
		// the remove-upon-discharge setting moves it forward by the same count, so any discharge
		// before that later point qualifies.
		if (activeAccountDischargeDays == MPI.neverRemovePatients)
			backTo.addDays(-MPI.neverRemovePatientsBackDays);
		else if (activeAccountDischargeDays == MPI.removePatientsUponDischarge)
			backTo.addDays(MPI.neverRemovePatientsBackDays);
		else
			backTo.addDays(-activeAccountDischargeDays);
		
		
		// get all of the patients that are (believed to be)retrieved manually
		PatientList manualPatients = new PatientList();
		// Both lists are filled by the backend with what it records as manually retrieved for the
		// user; only the accounts are used below.
		AccountList manualAccounts = new AccountList();
		((DefaultBackend)session.getBEData()).getManualPatients(session.getUser(),manualPatients,manualAccounts);
				
		for (Iterator acctIter = manualAccounts.iterator(); acctIter.hasNext();)
		{
			boolean removedAprl = false;
			Account manAccount = (Account)acctIter.next();
			// Only manual accounts that are also in accountList are handled, and the relationships
			// edited are those of the accountList copy.
			Account account = accountList.getAccountById(manAccount.getId());
			if (account == null)
				continue;
			
			// Accounts with no discharge date are never touched.
			PKTimestamp dischargeDate = account.getDischargeDate();
			if (dischargeDate != null)
				if (dischargeDate.getTime() < backTo.getTime())
				{
				// Try to remove this patient 
				AccountPrsnlRelationshipList aprl = account.getAccountPrsnlRelationshipList();
				for (Iterator aprIter = aprl.iterator(); aprIter.hasNext();)
				{
					AccountPrsnlRelationship apr = (AccountPrsnlRelationship)aprIter.next();
					// Only relationships of the backend's configured type are removed, and each
					// one also unregisters the manual patient within the transaction and writes a
					// log entry.
					if (apr.getTypeId() == pk.getId())
					{
						aprIter.remove();
						removedAprl = true;
						((DefaultBackend) session.getBEData()).removeManualPatient(manAccount,session.getUser(),trans);
						session.getLog().entry("Remove PelteroRelationship Discharged Patient",
								"Discharged Account for PelteRoRelationship: "+account.getVisitNumber());						
					}
				}
				
			}
			// After a removal, the account leaves accountList only when it has no relationships
			// left, and the patient leaves both hupl and huplIds only when accountList holds no
			// other account for that patient.
			if (removedAprl)
			{
				// remove it from the account list to be applied to the patient
				if (account.getAccountPrsnlRelationshipList().size() == 0)
				{
					accountList.remove(account);
					ret.add(account);
				}
				
				long patientId = account.getPatientId();

				// check to see if all of the accounts were removed.  If so remove the
				// patient
				if (accountList.getListByPatientId(patientId).size() == 0)
				{
					hupl.remove(hupl.getPatientById(patientId));
					huplIds.remove(huplIds.getPatientById(patientId));
				}
					
			}
		}
		
		
		return ret;
	}

	/**
	 * Walks every relationship of every account and prints, through Log.systemDebugln, the account
	 * and both entries whenever two relationships share an id anywhere in the list; duplicates are
	 * neither removed nor raised as errors.
	 */
	public void sanityCheck() throws PelteRoException
	{
		// Check the prsnl rel
		
		AccountPrsnlRelationshipList list = new AccountPrsnlRelationshipList();
		
		for (Iterator iter = iterator();iter.hasNext();)
		{
			Account acct = (Account) iter.next();
			
			AccountPrsnlRelationshipList aprl = acct.getAccountPrsnlRelationshipList();
			
			for (Iterator reliter = aprl.iterator(); reliter.hasNext();)
			{
				AccountPrsnlRelationship rel = 	(AccountPrsnlRelationship) reliter.next();
								
				//	 Check for duplicates
				AccountPrsnlRelationship dup = list.getAccountPrsnlRelationshipById(rel.getId()); 
				if (dup == null)
					list.add(rel);
				else
				{
					Log.systemDebugln("Acct: "+acct);
					Log.systemDebugln("Dup A: "+rel);
					Log.systemDebugln("Dup B: "+dup);
				}
			}
		}
		
		sanityCheck1();
	}

	/**
	 * Gathers every account's relationships into one local list through addAll; nothing is
	 * returned or kept.
	 */
	public void sanityCheck1() throws PelteRoException
	{
		// Check the prsnl rel
		
		AccountPrsnlRelationshipList list = new AccountPrsnlRelationshipList();
		
		for (Iterator iter = iterator();iter.hasNext();)
		{
			Account acct = (Account) iter.next();
			
			AccountPrsnlRelationshipList aprl = acct.getAccountPrsnlRelationshipList();
			list.addAll(aprl);				
		}

	}
		


	/**
	 * Applies the same patient filter as getListByPatientId with a plain loop; an id with no
	 * accounts yields an empty list.
	 */
	public AccountList getByPatientId(long id) throws PelteRoException 
	{
		Iterator iter = iterator();
		AccountList ret = new AccountList();
		// Gather the accounts of the given patient
		while (iter.hasNext()) 
		{
			Account acc = (Account) iter.next();
			if (acc.getPatientId() == id)
				ret.add(acc);			
		}
		return ret;
	}

	/**
	 * @see com.peltero.datamodel.AssociatedPersonnel#getAssociatedPersonnel()
	 */
	public PersonnelList getAssociatedPersonnel() throws PelteRoException 
	{
		// Merges the personnel of each account, skipping accounts that report null; whether a
		// person shared by several accounts appears once depends on PersonnelList.addAll.
		PersonnelList assocPers = new PersonnelList();
		Iterator iter = iterator();
		
		// Gather the personnel associated with each account
		while (iter.hasNext()) {
			Account acct = (Account) iter.next();
			PersonnelList prsnlList = acct.getAssociatedPersonnel();
			if (prsnlList != null)
				assocPers.addAll(prsnlList);
		}

		return assocPers;
	}

	/**
	 * Returns, in account order, the patients of patientList that some account here references;
	 * accounts whose patient is not in patientList add nothing.
	 */
	public PatientList filterPatientListToAccounts(PatientList patientList) throws PelteRoException {
		PatientList ret = new PatientList();
		
		for (Iterator i=iterator(); i.hasNext();)
		{
			Account acct = (Account)i.next();
			// find the patient
			Patient p = patientList.getPatientById(acct.getPatientId());
			// add it, if there is one
			if (p != null)
				ret.add(p);
		}
		return ret;
	}
}
