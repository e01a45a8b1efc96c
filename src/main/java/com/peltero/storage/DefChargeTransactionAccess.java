/*
 * Stores and finds charge transactions: it saves them, stamping the caller's identity on them, and
 * looks them up by user, status, date ranges, billing area, department, institution, batch or id.
 * Most public methods borrow a Transaction from TransactionPool, start it, call the shared
 * transClient, end it and then set the local to null. If anything throws before that, the finally
 * block sees a non-null reference and aborts. Found transactions pass through
 * populateLinkedObjects, which attaches billing areas and nomenclature detail to each transaction,
 * its charges, their modifiers and its diagnoses. Methods that take a Transaction argument work
 * inside the caller's transaction and never start, end or abort it.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PreferenceList;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PModifierNomenclature;
import com.peltero.syncengine.BEChargeTransactionHandler;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class DefChargeTransactionAccess extends DefAccessBase implements
		ChargeTransactionAccess {

	/**
	 * Persistence client shared by every method except getListForProvider, which builds its own.
	 * It is created once per instance in the constructor.
	 */
	PChargeTransactionClient transClient = null;

	public DefChargeTransactionAccess(Session session) throws PelteRoException {
		super(session);
		// Built with the session and false, which is the same pair getListForProvider uses for its
		// local client.
		transClient = new PChargeTransactionClient(session, false);
	}
	
	/**
	 * Copies the user's id, position id and institution id onto the transaction, then saves it in
	 * a fresh transaction. A user whose getPosition() or getInstitution() returns null makes this
	 * throw NullPointerException before anything is saved.
	 */
	public void saveChargeTransactionForUser(PKPersonnel user, ChargeTransaction chargeTransaction)
			throws PelteRoException {
		chargeTransaction.setSyncUserId(user.getId());
		chargeTransaction.setPositionId(user.getPosition().getId());
		chargeTransaction.setInstitutionId(user.getInstitution().getId());
		saveChargeTransaction(chargeTransaction);
	}

	/**
	 * Runs inside the caller's transaction. Empty header values are filled before persistIt so
	 * that the stored row already carries them. Filling uses the transaction's own header
	 * definition list fetched with false.
	 */
	private void saveChargeTransaction(Transaction trans,
			ChargeTransaction chargeTransaction) throws PelteRoException {
                chargeTransaction.fillEmptyHeaderValues(session, trans, chargeTransaction.getChargeHeaderDefinitionList(false), true);
		transClient.persistIt(trans, chargeTransaction);
	}

	/**
	 * Every element is stamped before any save begins. The whole list is then written in one
	 * transaction through saveChargeTransactionList, so one failing element aborts the rest as
	 * well.
	 */
	public void saveChargeTransactionListForUser(PKPersonnel user,
			ChargeTransactionList chargeTransactionList)
			throws PelteRoException {
		Iterator iter = chargeTransactionList.iterator();
		while (iter.hasNext()) {
			ChargeTransaction chargeTrans = (ChargeTransaction) iter.next();
			chargeTrans.setSyncUserId(user.getId());
			chargeTrans.setPositionId(user.getPosition().getId());
			chargeTrans.setInstitutionId(user.getInstitution().getId());
		}
		saveChargeTransactionList(chargeTransactionList);
	}

	/**
	 * Setting trans to null right after end() is what marks success. Without it the finally block
	 * would abort a transaction that has already ended.
	 */
	public void saveChargeTransaction(ChargeTransaction chargeTransaction)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			saveChargeTransaction(trans, chargeTransaction);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	/**
	 * All elements share one transaction, so an exception on any element aborts the writes already
	 * made for earlier ones. An empty list starts and ends a transaction without writing anything.
	 */
	public void saveChargeTransactionList(
			ChargeTransactionList chargeTransactionList)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			Iterator iter = chargeTransactionList.iterator();
			while (iter.hasNext()) {
				ChargeTransaction chargeTransaction = (ChargeTransaction) iter
						.next();
				saveChargeTransaction(trans, chargeTransaction);
			}
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	/**
	 * Only assigns a fresh id from the client. Nothing is persisted until one of the save methods
	 * is called.
	 */
	public ChargeTransaction createChargeTransaction()
			throws PelteRoException {
		ChargeTransaction chargeTransaction = new ChargeTransaction();
		chargeTransaction.setId(transClient.getUniqueId());
		return chargeTransaction;
	}

	/**
	 * The single result is wrapped in a list so that the list form of populateLinkedObjects is
	 * used, which also attaches the billing area. The first element is then taken back out.
	 */
	public ChargeTransaction findLastChargeTransaction(Personnel user,
			Patient patient) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransaction result = transClient
					.getLastChargeTransactionByUserAndPatient(trans, user,
							patient);
			// Returning here skips end(), so the finally block aborts the still-open transaction.
			if (null == result)
				return null;
			ChargeTransactionList list = new ChargeTransactionList();
			list.add(result);
			list = populateLinkedObjects(list);
			trans.end();
			trans = null;
			return (ChargeTransaction) list.iterator().next();
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	/**
	 * All five filters go straight to getListByUser. The linked objects are populated before the
	 * transaction ends.
	 */
	public ChargeTransactionList findChargeTransactionsByUser(PKPersonnel user,
			int status, PKTimestamp serviceStart, PKTimestamp serviceEnd,
			PKTimestamp submitStart, PKTimestamp submitEnd)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient.getListByUser(trans,
					user, status, serviceStart, serviceEnd, submitStart,
					submitEnd);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	public ChargeTransactionList findChargeTransactionsByStatus(int status)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient.getListByStatus(trans,
					status);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	/**
	 * Asks the client for the id list by status, then still runs the full linking pass on whatever
	 * the client returned.
	 */
	public ChargeTransactionList findChargeTransactionIdsByStatus(int status)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient.getIdListByStatus(
					trans, status);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	public ChargeTransactionList findChargeTransactionsByDates(int status,
			PKTimestamp serviceStart, PKTimestamp serviceEnd,
			PKTimestamp submitStart, PKTimestamp submitEnd)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient.getListByDateRanges(
					trans, status, serviceStart, serviceEnd, submitStart,
					submitEnd);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	public ChargeTransactionList findChargeTransactionsByBillingArea(
			BillingArea area, int status, PKTimestamp serviceStart,
			PKTimestamp serviceEnd, PKTimestamp submitStart, PKTimestamp submitEnd)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient
					.getListByBillingArea(trans, area, status, serviceStart,
							serviceEnd, submitStart, submitEnd);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	/**
	 * The long-status overload of getListByUser, with no date filters.
	 */
	public ChargeTransactionList findChargeTransactionsByUser(PKPersonnel user,
			long status) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList chgtranslist = transClient.getListByUser(
                                                                                       trans, user, status);
			chgtranslist = populateLinkedObjects(chgtranslist);
                        trans.end();
                        trans = null;
                        return chgtranslist;    
		}finally {
			if (trans != null)
				trans.abort();
		}
	}
	
	/**
	 * Same as the overload above, but also passes a begin/end timestamp pair to the client.
	 */
	public ChargeTransactionList findChargeTransactionsByUser(PKPersonnel user,
			long status,PKTimestamp begin,PKTimestamp end) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient.getListByUser(trans,user,status,begin,end);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;    
		}finally {
			if (trans != null)
				trans.abort();
		}
		

	}

	/**
	 * Marks each given draft as held with the dangling-draft reason, inside the caller's
	 * transaction.
	 */
	public void putDanglingDraftsInHoldingBin(Transaction trans,
			ChargeTransactionList danglingDrafts) throws PelteRoException {
		changeState(trans, danglingDrafts, ChargeTransaction.REASON_HELD_DANGLING_DRAFT);
	}

	/**
	 * Same as putDanglingDraftsInHoldingBin, but records the expired-draft reason.
	 */
	public void putExpiredDraftsInHoldingBin(Transaction trans,
			ChargeTransactionList expiredDrafts) throws PelteRoException {
		changeState(trans, expiredDrafts, ChargeTransaction.REASON_HELD_EXPIRED_DRAFT);

	}

	/**
	 * Each element must have STATUS_DRAFT, otherwise PelteRoIllegalArgumentException is thrown
	 * before persistIt runs. Elements checked earlier keep their in-memory changes. For example,
	 * with three drafts where the second is already submitted, the first has been set to SUBMITTED
	 * with its reason, the exception is thrown, and this call persists nothing.
	 */
	private void changeState(Transaction trans,
			ChargeTransactionList drafts, int reasonHeld)
			throws PelteRoException {
		Iterator iter = drafts.iterator();
		while (iter.hasNext()) {
			ChargeTransaction draft = (ChargeTransaction) iter.next();
			if (draft.getStatus() != ChargeTransaction.STATUS_DRAFT)
				throw new PelteRoIllegalArgumentException(
						"Expect charge transaction to be in DRAFT state but found: "
								+ draft.getStatus());
			draft.setStatus(ChargeTransaction.STATUS_SUBMITTED);
			draft.setReasonHeld(reasonHeld);
		}
		// The whole list is persisted at once, inside the caller's transaction.
		transClient.persistIt(trans, drafts);
	}

	public ChargeTransactionList findDanglingDraftsByUserList(
			PKPersonnelList users) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient
					.getDanglingDraftsByUserList(trans, users);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	/**
	 * A transaction counts as dangling when its patient id is missing from the user's patient id
	 * list. The patient id list comes from PPatientClient.getIDList; the candidates are the user's
	 * transactions with status 1L.
	 */
	public ChargeTransactionList findDanglingDraftsByUser(Transaction trans,
			PKPersonnel user) throws PelteRoException {
		PPatientClient patClient = new PPatientClient();
		PatientList huplIds = (PatientList) patClient.getIDList(trans, user);
		ChargeTransactionList danglingList = new ChargeTransactionList();

		ChargeTransactionList allDraftCharges = transClient.getListByUser(
				trans, user, 1L);
		Iterator iter = allDraftCharges.iterator();
		while (iter.hasNext()) {
			ChargeTransaction chgtrans = (ChargeTransaction) iter.next();
			// The test is contains on the id list, so each transaction costs one search of that
			// list.
			if (!huplIds.contains(chgtrans.getPatientId())) {
				danglingList.add(chgtrans);
			}
		}
		return populateLinkedObjects(danglingList);
	}
	
	/**
	 * The cutoff is a fresh PKTimestamp moved back by the user's "DraftExpirationPeriod"
	 * preference, in days. A status-1L transaction whose service date falls before the cutoff is
	 * expired. For example, if the fresh timestamp is day 100 and the period is 30, the cutoff is
	 * day 70: a service date of day 60 is added, day 75 is not.
	 */
	public ChargeTransactionList findExpiredDraftsByUser(Transaction trans, PKPersonnel user) throws PelteRoException
	{
		ChargeTransactionList expiredList = new ChargeTransactionList();
		ChargeTransactionList allDraftCharges = transClient.getListByUser(
			trans, user, 1L);

		PreferenceList prefList = user.getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES);
		int expiredPeriod = prefList.getIntPreference("DraftExpirationPeriod");

		Iterator iter = allDraftCharges.iterator();
		while (iter.hasNext()) {
			ChargeTransaction chgtrans = (ChargeTransaction) iter.next();
						
			PKTimestamp serviceDate = chgtrans.getServiceDate();
			// The cutoff is rebuilt for every transaction in the loop rather than once.
			PKTimestamp expirationDate = new PKTimestamp();
			expirationDate.addDays(-expiredPeriod);
			if (expirationDate.after(serviceDate))
			{
				expiredList.add(chgtrans);
			}
		}
		return populateLinkedObjects(expiredList);
	}

	/**
	 * Unlike findExpiredDraftsByUser, the selection here is left entirely to the client, which
	 * does not read the expiration preference.
	 */
	public ChargeTransactionList findExpiredDraftsByUserList(PKPersonnelList users)
		throws PelteRoException
	{
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient
					.getExpiredDraftsByUserList(trans, users);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	/**
	 * Goes through the department's users one by one. Each user's expired drafts are populated
	 * separately and appended, so the reference lists are loaded once per user that has results.
	 */
	public ChargeTransactionList findExpiredDraftsByDepartment(Transaction trans, Department dept, SemanticStack ss)
		throws PelteRoException
	{
		
		ChargeTransactionList allChgTrans = new ChargeTransactionList();
		
		PKPersonnelAccess persAccess = Accessors.getInstance().getPKPersonnelAccess(session);
		PKPersonnelList deptUsers = persAccess.findPKPersonnelByDepartment(dept, ss);
		Iterator iter = deptUsers.iterator();
		while (iter.hasNext())
		{
			PKPersonnel pers = (PKPersonnel) iter.next();
			allChgTrans.addAll(findExpiredDraftsByUser(trans,pers));
		}
		return allChgTrans;
		
	}
	
	/**
	 * Same per-user gathering as findExpiredDraftsByDepartment, but for dangling drafts, all in
	 * the caller's transaction.
	 */
	public ChargeTransactionList findDanglingDraftsByDepartment(Transaction trans, Department dept, SemanticStack ss) 
	throws PelteRoException
	{
		ChargeTransactionList allChgTrans = new ChargeTransactionList();
		
		PKPersonnelAccess persAccess = Accessors.getInstance().getPKPersonnelAccess(session);
		PKPersonnelList deptUsers = persAccess.findPKPersonnelByDepartment(dept, ss);
		Iterator iter = deptUsers.iterator();
		while (iter.hasNext())
		{
			PKPersonnel pers = (PKPersonnel) iter.next();
			allChgTrans.addAll(findDanglingDraftsByUser(trans,pers));
		}
		return allChgTrans;
		

	}

	/**
	 * A status of 0 keeps every transaction of the institution; any other value keeps only exact
	 * matches. For example, status 0 returns all of them, while status 3 drops any transaction
	 * whose status is not 3.
	 */
	public ChargeTransactionList findChargeTransactionsByInstitution(
			Institution institution, long status)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			PKList reList = transClient.getListByInstitution(trans,
					institution);
			ChargeTransactionList result = new ChargeTransactionList();
			for (Iterator iter = reList.iterator(); iter.hasNext();) {
				ChargeTransaction tran = (ChargeTransaction) iter.next();
				if (status != 0) {
					if (tran.getStatus() != status)
						continue;
				}
				result.add(tran);
			}
			// The transaction is ended before linked objects are populated. The population step
			// loads its data through the accessors rather than through this transaction.
			trans.end();
			trans = null;
			result = populateLinkedObjects(result);
			return result;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	/**
	 * Collects the department's billing areas and asks for the last transaction among them with
	 * the given status. The answer is true exactly when one exists, and no linked objects are
	 * loaded.
	 */
	public boolean hasChargeTransactions(Department dept, long status)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			PBillingAreaClient areaClient = new PBillingAreaClient();
			BillingAreaList areas = areaClient.getListByDepartment(trans, dept);
			ChargeTransaction lastTx = transClient
					.getLastChargeTransactionIdByBillingAreaList(trans, areas,
							new Long(status));
			trans.end();
			trans = null;
			return null != lastTx;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	/**
	 * First fetches the newest matching transaction for the patient, then reloads it in full by
	 * sync id. It is populated through the single-object overload, so its billing area is not
	 * attached.
	 */
	public ChargeTransaction findLastChargeTransactionByBillingAreaList(
			BillingAreaList areas, Patient patient)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransaction tx = transClient
					.getLastChargeTransactionIdByBillingAreaList(trans, areas,
							patient);
			// An early return skips end(), so the open transaction is aborted in finally.
			if (null == tx)
				return null;
			// reload the full transaction by its sync id
			tx = (ChargeTransaction) transClient.getBySyncID(trans, tx
					.getSyncId());
			trans.end();
			trans = null;
			return (null != tx) ? populateLinkedObjects(tx) : null;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	public ChargeTransactionList findChargeTransactionsByBillingAreaList(
			BillingAreaList areas, long status)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList chgtransList = transClient
					.getListByBillingAreaList(trans, areas, status);
			chgtransList = populateLinkedObjects(chgtransList);
			trans.end();
			trans = null;
			return chgtransList;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	
	/**
	 * Its own transaction stays open while findChargeTransactionsByBillingAreaList borrows and
	 * completes a second one from the pool. This transaction itself does no reads.
	 */
	public ChargeTransactionList findChargeTransactionsByDepartment(Department department,long status)
		throws PelteRoException
	{
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			BillingAreaAccess areaAccess = Accessors.getInstance().getBillingAreaAccess(session);
			BillingAreaList billingAreas = areaAccess.findBillingAreaByDepartment(department);
			ChargeTransactionList chgtransList = findChargeTransactionsByBillingAreaList(billingAreas, status);
			trans.end();
			trans = null;
			return chgtransList;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}
	
	public ChargeTransactionList findChargeTransactionsByDepartment(Department department, long status, PKTimestamp start, PKTimestamp end)
		throws PelteRoException
	{
		// The billing areas are looked up before any transaction is borrowed, through the billing
		// area accessor.
		BillingAreaAccess areaAccessor = Accessors.getInstance().getBillingAreaAccess(session);
		BillingAreaList areas = areaAccessor.findBillingAreaByDepartment(department);
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList results = transClient.getListByBillingAreaList(
					trans, areas, status, start, end);
			results = populateLinkedObjects(results);
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}
	

	/**
	 * The id is treated as a sync id. A missing record yields null without running the linking
	 * pass.
	 */
	public ChargeTransaction findChargeTransactionById(long id)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransaction result = (ChargeTransaction)transClient.getBySyncID(trans, id);
			result = (null != result) ? populateLinkedObjects(result) : null;
			trans.end();
			trans = null;
			return result;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	public ChargeTransactionList findChargeTransactionsByBatchId(long batchid)
			throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			// The check runs after start(), so a batch id of 0 or less throws and the started
			// transaction is aborted in finally.
			if (batchid <= 0)
				throw new PelteRoIllegalArgumentException(
						"DefChargeTransactionAccess.findChargeTransactionsByBatch: batchid must be >0");
			ChargeTransactionList chgTransList = transClient.getListByBatchId(
					trans, batchid);
			chgTransList = populateLinkedObjects(chgTransList);
			trans.end();
			trans = null;
			return chgTransList;
		} finally {
			if (trans != null) {
				trans.abort();
			}
		}
	}
	
	public ChargeTransactionList findChargeTransactionsByBillingArea(BillingArea billingarea,long status)
		throws PelteRoException
	{
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeTransactionList chgTransList = transClient.getListByBillingArea(trans,billingarea,status);
			chgTransList = populateLinkedObjects(chgTransList);
			trans.end();
			trans = null;
			return chgTransList;
		} finally {
			if (trans != null) {
				trans.abort();
			}
		}
	}
	
	
	/**
	 * A null or empty list is returned untouched, and no lookup lists are loaded. Otherwise every
	 * billing area, charge, modifier and diagnosis nomenclature is loaded once and used for all
	 * transactions in the list.
	 */
	protected ChargeTransactionList populateLinkedObjects(
			ChargeTransactionList list) throws PelteRoException {
		if (list == null || list.size() < 1)
			return list;
		// hoist outside of loop to cache the retrieved objects
		BillingAreaAccess billingAreaAccess = Accessors.getInstance()
				.getBillingAreaAccess(session);
		BillingAreaList billingAreaList = billingAreaAccess
				.findBillingAreaAll();
		ChargeNomenclatureList chargeCodes = Accessors.getInstance()
				.getChargeNomenclatureAccess(session)
				.findChargeNomenclatureAll();
		ModifierNomenclatureList modCodes = Accessors.getInstance()
				.getModifierNomenclatureAccess(session)
				.findModifierNomenclatureAll();
		DiagnosisNomenclatureList diagCodes = Accessors.getInstance()
				.getDiagnosisNomenclatureAccess(session)
				.findDiagnosisNomenclatureAll();

		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			ChargeTransaction chargeTrans = (ChargeTransaction) iter.next();
			populateLinkedObjects(chargeTrans, billingAreaList,
					chargeCodes, diagCodes, modCodes);
		}
		return list;
	}

	/**
	 * Passing nulls makes each nomenclature be looked up one by one through the accessors, and the
	 * billing area is left as it was.
	 */
	protected ChargeTransaction populateLinkedObjects(ChargeTransaction tx)
			throws PelteRoException {
		return populateLinkedObjects(tx, null, null, null, null);
	}

	protected ChargeTransaction populateLinkedObjects(
			ChargeTransaction chargeTrans, BillingAreaList billingAreaList,
			ChargeNomenclatureList chargeCodes,
			DiagnosisNomenclatureList diagCodes, ModifierNomenclatureList modCodes)
			throws PelteRoException {

		// The billing area is replaced only when the id is found in the given list. Otherwise the
		// transaction keeps whatever it already had.
		if (billingAreaList != null) {
			BillingArea billingArea = billingAreaList
					.getBillingAreaById(chargeTrans.getBillingAreaId());
			if (billingArea != null) {
				chargeTrans.setBillingArea(billingArea);
			}
		}
		populateLinkedObjects(chargeTrans.getChargeList(), chargeCodes, modCodes);
		populateLinkedObjects(chargeTrans.getDiagnosisList(), diagCodes);
		return chargeTrans;
	}

	/**
	 * Only nomenclature ids above 0 are resolved. The charge's description is saved and put back
	 * around setChargeDetail, so the charge keeps its own text. The modifiers are processed for
	 * every charge, whatever its id.
	 */
	private ChargeList populateLinkedObjects(ChargeList list,
			ChargeNomenclatureList chargeCodes, ModifierNomenclatureList modCodes) 
			throws PelteRoException {
		// The accessor is fetched even when chargeCodes is given. It is only queried when
		// chargeCodes is null.
		ChargeNomenclatureAccess access = Accessors
				.getInstance()
				.getChargeNomenclatureAccess(this.session);
		
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Charge charge = (Charge) iter.next();
			long nomenId = charge.getNomenclatureId();
			if (nomenId > 0) {
				ChargeNomenclature nomen = null != chargeCodes ? 
						(ChargeNomenclature)chargeCodes.getNomenclatureById ( nomenId ) :
						(ChargeNomenclature)access.findNomenclatureById ( nomenId );
				if (nomen != null) {
					String oldDesc = charge.getDescription();
					charge.setChargeDetail(nomen);
					charge.setDescription(oldDesc);
				}
			}
			populateLinkedObjects(charge.getModifierList(), modCodes);
		}
		return list;
	}

	/**
	 * Same pattern as for charges: ids above 0 are resolved, from codes when given or else through
	 * the accessor, and the diagnosis's own description is kept around setDiagnosisDetail.
	 */
	private ChargeDiagnosisList populateLinkedObjects(
			ChargeDiagnosisList list, DiagnosisNomenclatureList codes)
			throws PelteRoException {
		DiagnosisNomenclatureAccess access = Accessors
				.getInstance()
				.getDiagnosisNomenclatureAccess(this.session);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			ChargeDiagnosis chargeDiag = (ChargeDiagnosis) iter.next();
			long nomenId = chargeDiag.getNomenclatureId();
			if (nomenId > 0) {
				DiagnosisNomenclature nomen = null != codes ? 
						(DiagnosisNomenclature)codes.getNomenclatureById ( nomenId ) :
						(DiagnosisNomenclature)access.findNomenclatureById ( nomenId );
				if (nomen != null) {
					String oldDesc = chargeDiag.getDescription();
					chargeDiag.setDiagnosisDetail(nomen);
					chargeDiag.setDescription(oldDesc);
				}
			}
		}
		return list;
	}
	
	/**
	 * Modifiers are matched by their own id, not by a separate nomenclature id. When a full record
	 * is found, copyFields is called with the list entry, the full record and a new
	 * PModifierNomenclature. The same list is returned.
	 */
	private ModifierNomenclatureList populateLinkedObjects(
			ModifierNomenclatureList list, ModifierNomenclatureList modNomens)
			throws PelteRoException {
		ModifierNomenclatureAccess access = Accessors.getInstance().getModifierNomenclatureAccess(this.session);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			ModifierNomenclature mod = (ModifierNomenclature) iter.next();
			ModifierNomenclature full = null != modNomens ? 
					(ModifierNomenclature)modNomens.getNomenclatureById(mod.getId()) :
					(ModifierNomenclature) access.findNomenclatureById(mod.getId());
			if (full != null) {
				PKPersistentObject.copyFields(mod, full,
						new PModifierNomenclature());
			}
		}
		return list;
	}

	/**
	 * Builds its own client instead of using transClient, then hands the patient list and active
	 * accounts to BEChargeTransactionHandler, with false as the final argument.
	 */
	public ChargeTransactionList getListForProvider(PKPersonnel user,PatientList hupl,AccountList activeAccounts)
		throws PelteRoException
	{
		Transaction trans = null;
		BEChargeTransactionHandler txHandler = null;
		
		try {
			txHandler = new BEChargeTransactionHandler();
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			
			PChargeTransactionClient txClient = new PChargeTransactionClient(session,false);
			ChargeTransactionList results = txHandler.getProviderTransactionList(session,
												trans, txClient, hupl,activeAccounts, false);
			// The return value is ignored, because the list form of populateLinkedObjects fills
			// the given list in place and returns it.
			populateLinkedObjects(results);
			
			trans.end();
			trans = null;
			return results;
		} finally {
			if (null != trans) {
				trans.abort();
				trans = null;
			}
		}
	}

	

}
