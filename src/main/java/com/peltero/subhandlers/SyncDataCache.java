package com.peltero.subhandlers;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Cache;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Retrieves and stores data that might be required during Synching, such as
 * personnel, accounts and patients.
 * <p>
 * The preCache method checks the SyncObjects in the request list for external
 * references and then retrieves the related data and adds it to the cache.
 * This allows a single request to the backend for all the user's patients.
 * 
 */
class SyncDataCache {
	/**
	 * Datastore for all synching, keyed by type prefix and id.
	 */
	HashMap hash = new HashMap();

	/** Prefix used for personnel objects in the cache. */
	private static final String PERSONNEL_PREFIX = "k";

	/** Prefix used for account objects in the cache. */
	private static final String ACCOUNT_PREFIX = "a";

	/** Prefix used for patient objects in the cache. */
	private static final String PATIENT_PREFIX = "p";

	/**
	 * These fields are copied from the session once, in the constructor.
	 */
	Session session;
	User user;
	Log log;
	private BEData beData;

	/**
	 * Takes the user, log and backend data interface from the session.
	 */
	SyncDataCache(Session session) {
		this.session = session;
		this.user = session.getUser();
		this.log = session.getLog();
		this.beData = session.getBEData();
	}

	/**
	 * Returns the instance captured at construction. It never throws, whatever the signature says.
	 */
	BEData getBEData() throws PelteRoException {
		return beData;
	}

	/**
	 * Preload the data cache. By looking at all the requests first, we know
	 * which objects are related to which other objects. This allows us to
	 * order a single huple for patients, a single huple for accounts, and
	 * another huple for the related objects.
	 * 
	 * @param trans
	 *            the current transaction
	 * @param requests
	 *            the raw requests to preload data for
	 * @param ss
	 *            A unique Semantic Stack to use in order to load the cache
	 * @throws PelteRoException
	 *             if retrieving up-to-date data fails.
	 */
	void preCache(final Transaction trans, final ArrayList requests, final SemanticStack ss)
			throws PelteRoException {
		final Cache cache = Cache.getInstance(log, user);
		final BEData beData = getBEData();

		PAccountClient aClient = new PAccountClient();
		// The same important and removed ids go into both hupl lookups, so the patient and account
		// lists are built from the same inputs.
		AccountList importantIds = aClient.getImportantIds(trans, user);
		AccountList removedIds = aClient.getManuallyRemovedIds(trans, user);

		// Only patients and accounts found in these hupl lists are preloaded. Any other id is left
		// to getPatient or getAccount.
		PatientList patientHuplList = beData.getHupl(user, importantIds, removedIds, ss);
		AccountList accountHuplList = beData.getHuplAccounts(user, importantIds, removedIds, ss);
		final PatientList patientIdList = new PatientList();
		final AccountList accountIdList = new AccountList();

		final PersonnelList personnelIdList = new PersonnelList();

		// Go through the requests and get the ids for patients, accounts, and
		// personnel. save all that for a fromServer load.
		for (Iterator iter = requests.iterator(); iter.hasNext();) {
			Request request = (Request) iter.next();
			// Every request must carry a ChargeTransaction, otherwise the cast throws.
			ChargeTransaction ct = (ChargeTransaction) request.getSyncObject();
			{
				long patientId = ct.getPatientId();
				// Zero, negative and handheld-assigned ids are not looked up.
				if (patientId > 0 && !PKUtils.isHandheldId(patientId)) {
					Patient p = patientHuplList.getPatientById(patientId);
					if (p != null)
						patientIdList.add(p);
				}

			}
			{
				long accountId = ct.getAccountId();
				if (accountId > 0 && !PKUtils.isHandheldId(accountId)) {
					Account a = accountHuplList.getAccountById(accountId);
					if (a != null)
						accountIdList.add(a);
				}
			}
			{
				extractPersonnelIds(ct, personnelIdList);
			}
		}

		// If there are any patients to retrieve, do one fromServer and place
		// the results in the hashtable.
		if (patientIdList.size() > 0) {
			// One retrieval per type goes through the shared Cache. The backend callback uses this
			// batch's semantic stack.
			PatientList patientList = (PatientList) cache.withCachingRetrieve(patientIdList,
					new Cache.RetrieveData() {
						public PKList getData(PKList idList) throws PelteRoException {
							return beData.getPatientList(user, (PatientList) idList, ss);
						}
					});
			insertIntoCache(PATIENT_PREFIX, patientList);
		}
		// If there are any accounts to retrieve, do one fromServer and place
		// the results in the hashtable.
		if (accountIdList.size() > 0) {
			AccountList accountList = (AccountList) cache.withCachingRetrieve(accountIdList,
					new Cache.RetrieveData() {
						public PKList getData(PKList idList) throws PelteRoException {
							return beData.getAccountList(user, (AccountList) idList, ss);
						}
					});
			// Accounts are personalized before they are inserted, so getAccount returns the
			// personalized copies for preloaded ids.
			BERepository.getInstance().personalizeAccountList(session, accountList, beData);
			insertIntoCache(ACCOUNT_PREFIX, accountList);
		}
		// If there are any personnel to retrieve, do one fromServer and place
		// the results in the hashtable.
		if (personnelIdList.size() > 0) {
			PersonnelList personnelList = (PersonnelList) cache.withCachingRetrieve(personnelIdList,
					new Cache.RetrieveData() {
						public PKList getData(PKList idList) throws PelteRoException {
							return beData.getPersonnelList(user, (PersonnelList) idList, ss);
						}
					});
			insertIntoCache(PERSONNEL_PREFIX, personnelList);
		}
	}

	/**
	 * Add the personnel IDs from a charge transaction to a list of personnel.
	 * Don't add a personnel if their id is already in the list. Unknown and
	 * non-positive ids are not added.
	 * 
	 * @param chargeTransaction
	 *            the chargeTransaction that will be searched for personnel
	 *            references
	 * @param idList
	 *            the IDs will be added to this list
	 * @throws PelteRoException
	 *             If there is some sort of trouble reading the CT.
	 */
	private void extractPersonnelIds(final ChargeTransaction chargeTransaction, final PersonnelList idList)
			throws PelteRoException {
		// If there are any personnel, add their id's
		long[] providers = ChargeTransactionHeaderValue.ALLPROVIDERS;
		// Checks every provider field of the header list, and a field can be absent.
		for (int i = 0; i < providers.length; i++) {
			ChargeTransactionHeaderValue header = chargeTransaction.getChargeTransactionHeaderValueList()
					.getByFieldId(providers[i]);
			if (header != null) {
				long personnelId = header.getFieldValueId();
				// Skips non-positive ids and the value 4294967295.
				if (personnelId != Personnel.ID_FREE_TEXT && personnelId > 0) {
					// A personnel referenced by several fields or transactions is requested only
					// once.
					if (!idList.contains(personnelId)) {
						Personnel personnel = new Personnel();
						personnel.setId(personnelId);
						idList.add(personnel);
					}
				}
			}
		}
	}

	/**
	 * Insert a whole pklist into the hashtable using the prefix to ensure
	 * unique id namespaces. A duplicate id simply overwrites the previous
	 * entry.
	 * 
	 * @param prefix
	 *            the prefix used to distinguish ids of different classes after
	 *            they're cast as Strings.
	 * @param list
	 *            the list of objects that will get their id numbers added to the
	 *            hashtable
	 * @throws PelteRoException
	 *             if reading objects from the list fails
	 */
	void insertIntoCache(final String prefix, final PKList list) throws PelteRoException {
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			PKSyncObject object = (PKSyncObject) iter.next();
			// For example, prefix "p" and id 1234 give the key "p1234". The prefixes keep patient
			// 5 and account 5 apart.
			hash.put(prefix + object.getId(), object);
		}
	}

	/**
	 * Gets a personnel from the personnel hashtable using the id of the
	 * personnel. If the personnel is not in the hashtable, a single-object-huple
	 * is attempted to fill it. Returns null if there is no such personnel.
	 * 
	 * @param personnelId
	 *            ID of the personnel
	 * @param ss
	 *            A unique Semantic Stack to use in order to load the cache
	 * @return The PKPersonnel or null.
	 * @throws PelteRoException
	 *             if retrieving the personnel fails
	 */
	PKPersonnel getPersonnel(final long personnelId, final SemanticStack ss)
			throws PelteRoException {
		// Non-positive ids return null without a backend call.
		if (personnelId <= 0) {
			return null;
		}
		String key = PERSONNEL_PREFIX + personnelId;
		PKPersonnel personnel = (PKPersonnel) hash.get(key);

		if (personnel == null) {
			PersonnelList personnelList = new PersonnelList();
			personnelList.add(new PKPersonnel(personnelId));
			// Single-id backend fetch. The result is cached only when exactly one comes back. A
			// miss is not cached, so repeated lookups call the backend again.
			personnelList = getBEData().getPersonnelList(user, personnelList, ss);
			if (personnelList.size() == 1) {
				personnel = (PKPersonnel) personnelList.iterator().next();
				hash.put(key, personnel);
			}
		}
		return personnel;
	}

	/**
	 * Gets an account from the account hashtable using the id of the account.
	 * If the account is not in the hashtable, a single-object-huple is
	 * attempted to fill it. Returns null if there is no such account.
	 * 
	 * @param accountId
	 *            ID of the account
	 * @param ss
	 *            A unique Semantic Stack to use in order to load the cache
	 * @return the account or null
	 * @throws PelteRoException
	 *             if retrieving the account fails
	 */
	Account getAccount(final long accountId, final SemanticStack ss) throws PelteRoException {
		if (accountId <= 0) {
			return null;
		}
		String key = ACCOUNT_PREFIX + accountId;
		Account account = (Account) hash.get(key);

		if (account == null) {
			AccountList accountList = new AccountList();
			accountList.add(new Account(accountId));
			// As for personnel, the result is cached only when exactly one account is returned,
			// and misses are retried on each call.
			accountList = getBEData().getAccountList(user, accountList, ss);
			if (accountList.size() == 1) {
				account = (Account) accountList.iterator().next();
				hash.put(key, account);
			}
		}
		return account;
	}

	/**
	 * Gets a patient from the patient hashtable using the id of the patient. If
	 * the patient is not in the hashtable, a single-object-huple is attempted
	 * to fill it. Returns null if there is no such patient.
	 * 
	 * @param patientId
	 *            ID of the patient
	 * @param accountId
	 *            ID of the patient's current account
	 * @param ss
	 *            A unique Semantic Stack to use in order to load the cache
	 * @return the found patient or null if none were found.
	 * @throws PelteRoException
	 *             If there is some sort of trouble reading the PT.
	 */
	Patient getPatient(final long patientId, final long accountId, final SemanticStack ss) throws PelteRoException {
		if (patientId <= 0) {
			return null;
		}
		String key = PATIENT_PREFIX + patientId;
		Patient patient = (Patient) hash.get(key);

		if (patient == null) {
			PatientList patientList = new PatientList();
			Patient p = new Patient(patientId);
			// The account id is sent with the patient id on the single-patient lookup.
			p.setCurrentAccountId(accountId);
			patientList.add(p);

			patientList = getBEData().getPatientList(user, patientList, ss);
			if (patientList.size() == 1) {
				patient = (Patient) patientList.iterator().next();
				hash.put(key, patient);
			}
		}
		return patient;
	}
}
