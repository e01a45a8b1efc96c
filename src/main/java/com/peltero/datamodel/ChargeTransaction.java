/*
 * Holds one charge transaction: patient, account, billing area, personnel by type, service and
 * entry dates, status and hold reason, and lists of charges, diagnoses, header values and errors.
 * Charges, diagnoses, header values and errors added through this class are pointed back at it.
 * Posting applies the user's hold preferences and then, only when the result is still posted, the
 * department's, running code edits first when errors must be held. Validation checks date windows
 * first but throws a date warning only after the charge, diagnosis, header and placeholder-patient
 * checks pass. Header values are created per definition, then filled by per-field-type defaulters
 * kept in a static map and by values copied from the transaction's own fields.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.ChargeNomenclatureAccess;
import com.peltero.accessmodel.ChargeTransactionAccess;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.ModifierNomenclatureAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.apps.ChargeKeeper;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.codeedit.CodeEditEngine;
import com.peltero.codeedit.CodeEditException;
import com.peltero.persistencemodel.PChargeHeaderDefinitionClient;
import com.peltero.persistencemodel.PChargeTransactionHeaderValueClient;
import com.peltero.persistencemodel.PServiceSiteClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.web.services.ChargeTransactionService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChargeTransaction
	extends PKSyncObject
	implements AssociatedPersonnel
{
	/**
	 * Status values kept in the long status field; the posting logic in this class only ever sets
	 * STATUS_SUBMITTED or STATUS_POSTED.
	 */
	public static final int STATUS_DRAFT = 1;
	public static final int STATUS_OUTBOX = 2;
	public static final int STATUS_SUBMITTED = 3;
	public static final int STATUS_POSTED = 4;
	public static final int STATUS_MACRO = 5;
	public static final int STATUS_READONLYMACRO = 6;
	public static final int STATUS_COMPLETED = 7;
	public static final int STATUS_WEBDRAFT = 8;

	/**
	 * Hold reasons stored through setReasonHeld; determineStatusUser and determineStatusDept set
	 * only NONE, FREE_TEXT, ERRORS and EXPLICT_ALL.
	 */
	public static final int REASON_HELD_NONE = 0;
	public static final int REASON_HELD_FREE_TEXT = 1;
	public static final int REASON_HELD_ERRORS = 2;
	/**
	 * Shares the value 2 with REASON_HELD_ERRORS, so the two cannot be told apart once stored.
	 */
	public static final int REASON_HELD_FATAL_ERRORS = REASON_HELD_ERRORS;
	public static final int REASON_HELD_EXPLICT_ALL = 3;
	/**
	 * Shares the value 3 with REASON_HELD_EXPLICT_ALL.
	 */
	public static final int REASON_HELD_EXPLICIT = REASON_HELD_EXPLICT_ALL;
	public static final int REASON_HELD_EXPLICT_USER = 4;
	public static final int REASON_HELD_EXPLICT_POSITION = 5;
	public static final int REASON_HELD_SPECIFIC_DISMISSED_ALERT = 6;
	public static final int REASON_HELD_NONFATAL_DISMISSED_ALERT = 7;
	public static final int REASON_HELD_DANGLING_DRAFT = 8;
	public static final int REASON_HELD_EXPIRED_DRAFT = 9;
	public static final int REASON_HELD_INACTIVE_CODES = 10;

	// error codes returned by calculateValidity
	public static final int CV_OK = 0;
	/**
	 * Codes 7 to 12 are raised by calculateDateValidity, 13 and 16 by calculateHeaderValidity and
	 * 14 by the placeholder-patient check; other non-zero codes come back from the charge and
	 * diagnosis lists' own calculateValidity.
	 */
	public static final int CV_FREETEXT_CHARGE_NOT_ALLOWED = 1;
	public static final int CV_FREETEXT_DIAGNOSIS_NOT_ALLOWED = 2;
	public static final int CV_CHARGE_NOT_FOUND_IN_DICTIONARY = 3;
	public static final int CV_DIAGNOSIS_NOT_FOUND_IN_DICTIONARY = 4;
	public static final int CV_NO_CHARGES = 5;
	public static final int CV_NO_DIAGNOSES = 6;
	public static final int CV_EDIT_PAST_DISCHARGE = 7;
	public static final int CV_SERVICE_PAST_DISCHARGE = 8;
	public static final int CV_SERVICE_BEFORE_ADMISSION = 9;
	public static final int CV_EDIT_PAST_SERVICE = 10;
	public static final int CV_FUTURE_SERVICE = 11;
	public static final int CV_EDIT_AFTER_DISCHARGE = 12;
	public static final int CV_HEADER_VALUE_REQUIRED = 13;
	public static final int CV_PLACEHOLDER_PATIENT = 14;
	public static final int CV_USERNUMBER_REQUIRED = 16;

	// flag of CodeEditStatus
	public static final int CE_NOT_APPLIED = 0;
	public static final int CE_APPLIED_WITH_ERRORS = 1;
	public static final int CE_APPLIED_NO_ERRORS = 2;

	/**
	 * Each %D is replaced by ChargeValidityException.convertMsg with the window in whole days, so
	 * a window of 3 * DAY_MILLIS reads "3 days" and one of DAY_MILLIS reads "1 day".
	 */
	public static final String msgEditPastDischarge =
		"This encounter's discharge date is more than %D ago.";
	public static final String msgServiceAfterDischarge =
		"The transaction's service date is more than %D after the encounter's discharge date.";
	public static final String msgServiceBeforeAdmission =
		"The transaction's service date is more than %D before the encounter's admission date.";
	public static final String msgEditPastService =
		"The transaction's service date is more than %D ago.";
	public static final String msgFutureService =
		"The transaction's service date is later than today's date.";
	public static final String msgEditAfterDischarge =
		"This encounter's discharge date is earlier than today's date.";
	/**
	 * 86,400,000 milliseconds; being a long, it makes int day-count preferences multiply in long
	 * arithmetic.
	 */
	public static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;
	
	/**
	 * Patient and account start as empty objects so setPatientId, setAccountId and their getters
	 * work before real objects are assigned.
	 */
	private Patient patient = new Patient();
	private Account account = new Account();
	private long institutionId;
	private long positionId;

	private PKTimestamp serviceDate;
	private PKTimestamp enteredDate;
	/**
	 * Personnel keyed by personnel type id; read through getPersonnelByTypeId and changed through
	 * setPersonnel.
	 */
	private PersonnelTypeList chargePersonnelList = new PersonnelTypeList();

	/**
	 * Never null once set through setBillingArea, which rejects null; setBillingAreaId changes the
	 * id on this object in place.
	 */
	private BillingArea billingArea = new BillingArea();
	private long status;
	private String comments = null;
	private String errorText = null;

	private ChargeDiagnosisList diagnosisList = new ChargeDiagnosisList();
	private ChargeList chargeList = new ChargeList();

	private ChargeTransactionHeaderValueList headerValueList = new ChargeTransactionHeaderValueList();

	/**
	 * Cache of the list last loaded by getChargeHeaderDefinitionList; null until that runs and
	 * replaced on every call.
	 */
	private ChargeHeaderDefinitionList chargeHeaderDefinitionList = null;

	private long batchId;
	private PKTimestamp submissionDate;
	/**
	 * One of the REASON_HELD_ constants.
	 */
	private int reasonHeld;
	/**
	 * One of the CE_ constants; determineStatusUser and determineStatusDept read it to decide
	 * whether code edits still need to run.
	 */
	private int codeEditStatus;
	private ChargeErrorList errorList = new ChargeErrorList();
	private PKTimestamp lastModified = null;
	private long refId;
	private String approvalCode;
	private boolean onHandheld;

	// header defaulters keyed by header field type
	private static Map defaulters = new HashMap();

	public ChargeTransaction()
	{};

	/**
	 * Shallow copy: patient, account, billing area, personnel list and the charge, diagnosis and
	 * header-value lists are the same objects as in the source, so changing one through either
	 * transaction shows in both. Status, hold reason, batch, submission date, code-edit status,
	 * error list, ref id, approval code, handheld flag and the definition cache are not copied and
	 * keep their defaults.
	 */
	public ChargeTransaction(ChargeTransaction copy)
	{
		super(copy);

		patient = copy.patient;

		account = copy.account;
		institutionId = copy.institutionId;
		positionId = copy.positionId;
		serviceDate = copy.serviceDate;

		// Also copies reference
		chargePersonnelList = copy.chargePersonnelList;
		billingArea = copy.billingArea;

		comments = copy.comments;
		errorText = copy.errorText;

		// All copies reference
		diagnosisList = copy.diagnosisList;

		// Likewise sequences
		chargeList = copy.chargeList;
		headerValueList = copy.headerValueList;
		lastModified = copy.lastModified;
		enteredDate = copy.enteredDate;
	}
     
	public long getRefId()
	{
		return refId;
	}

	public void setRefId(long refId)
	{
		this.refId = refId;
	}
	public PKTimestamp getLastModifiedTime()
	{
		return lastModified;
	}

	public void setLastModifiedTime(PKTimestamp lastModified)
	{
		this.lastModified = lastModified;
	}

	public long getBatchId()
	{
		return batchId;
	}

	public void setBatchId(long newBatchId)
	{
		batchId = newBatchId;
	}


	/**
	 * Builds the sync key from the charges' own sync keys, sorted so the key does not depend on
	 * charge order, each followed by "*": charges keyed "b" and "a" give "a*b*", and no charges
	 * give the empty string.
	 */
	public void computeSyncKey() {
		ArrayList arrayList = getChargeList().toArrayList();

		// A null key sorts as if it were empty, so it orders ahead of every non-empty key.
		Collections.sort(arrayList, new Comparator() {
			public int compare(Object o1, Object o2) {
				String ak = ((PKSyncObject) o1).getSyncKey();
				String bk = ((PKSyncObject) o2).getSyncKey();

				if (ak == null) {
					ak = "";
				}
				if (bk == null) {
					bk = "";
				}

				return ak.compareTo(bk);
			}
		});

		StringBuffer buf = new StringBuffer();
		Iterator iter = arrayList.iterator();
		while (iter.hasNext()) {
			Charge charge = (Charge) iter.next();
			buf.append(charge.getSyncKey());
			buf.append("*");
		}

		setSyncKey(buf.toString());
	}



	/**
	 * The argument is not stored; getIgnoreU returns 0 whatever was set.
	 */
	public void setIgnoreU(long u)
	{
	}


	public long getIgnoreU()
	{
		return(0);
	}



	public void setSubmissionDate(PKTimestamp submissionDate)
	{
		this.submissionDate = submissionDate;
	}

	public PKTimestamp getSubmissionDate()
	{
		return submissionDate;
	}

	public int getReasonHeld()
	{
		return reasonHeld;
	}

	public void setReasonHeld(int reasonHeld)
	{
		this.reasonHeld = reasonHeld;
	}

	public Patient getPatient()
	{
		return patient;
	}

	public Account getAccount()
	{
		return account;
	}

	/**
	 * Only returns the field, but callers must still handle the declared
	 * PelteRoInvalidIdException.
	 */
	public long getPositionId()
		throws PelteRoInvalidIdException
	{
		return positionId;
	}

	public long getInstitutionId()
		throws PelteRoInvalidIdException
	{
		return institutionId;
	}

	public void setPositionId(long newPositionId)
		
	{
		positionId = newPositionId;
	}

	public void setInstitutionId(long newInstitutionId)
		
	{
		institutionId = newInstitutionId;
	}

	public PKTimestamp getServiceDate()
	{
		return serviceDate;
	}

	/**
	 * Unlike the other provider getters it declares no checked exception, which lets
	 * COMPARATOR_PROVIDERNAME and COMPARATOR_PROVIDERNUM call it directly; an invalid-id failure
	 * is rethrown as a RuntimeException carrying only the message. Callers in this class treat a
	 * null result as no billing provider.
	 */
	public Personnel getBillingProvider()
	{
		try {
			return chargePersonnelList.getPersonnelByTypeId(PersonnelType.TYPE_BILLING);
		} catch (PelteRoInvalidIdException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	public Personnel getSecondaryProvider()
		throws PelteRoInvalidIdException
	{
		return chargePersonnelList.getPersonnelByTypeId(PersonnelType.TYPE_SECONDARY);
	}

	public Personnel getReferringProvider()
		throws PelteRoInvalidIdException
	{
		return chargePersonnelList.getPersonnelByTypeId(PersonnelType.TYPE_REFERRING);
	}

	public Personnel getOrderingProvider()
		throws PelteRoInvalidIdException
	{
		return chargePersonnelList.getPersonnelByTypeId(PersonnelType.TYPE_ORDERING);
	}

	/**
	 * Creating missing headers first loads the non-deleted definitions and adds a value for each,
	 * so the service-site value exists whenever such a definition does; without one the lookup
	 * stays null and PelteRoException is thrown. The site is kept only as the header's id and
	 * text.
	 */
	public void setServiceSite(Session session, ReferenceDataValue serviceSite) 
		throws PelteRoException
	{
		createMissingHeaders(session);
		ChargeTransactionHeaderValue value = getChargeTransactionHeaderValueList().getByFieldId(ChargeHeaderDefinition.CT_SERVICESITE);
		if (value == null)
			throw new PelteRoException("Service Site header not found");

		value.setFieldValueId(serviceSite.getId());
		value.setFieldValueText(serviceSite.getName());
	}

	/**
	 * Returns null when no service-site header exists; otherwise loads the object by the stored id
	 * as a sync id inside a pooled transaction, and the result is null if nothing matches.
	 */
	public ReferenceDataValue getServiceSite()
		throws PelteRoException
	{
		ChargeTransactionHeaderValue value = getChargeTransactionHeaderValueList().getByFieldId(ChargeHeaderDefinition.CT_SERVICESITE);
		if (value == null) return null;
		long serviceSiteId = value.getFieldValueId();
		PServiceSiteClient client = new PServiceSiteClient();
		ReferenceDataValue rdv = new ReferenceDataValue(); 
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			rdv = (ReferenceDataValue) client.getBySyncID(trans, serviceSiteId);
			// trans is cleared after end so the finally block aborts only when start, the lookup
			// or end threw.
			trans.end();
			trans = null;
		} finally {
			if (null != trans)
				trans.abort();
		}
		return rdv;
	}

	/**
	 * The outcome is left in status and reasonHeld; when the user's preferences hold the
	 * transaction, the department's are never read, so a user hold always wins.
	 */
	public void postTransaction(Session loginSession, CodeEditEngine.Applier applier) 
		throws PelteRoException
	{
		determineStatusUser(loginSession, applier);
		// department preferences apply only if the user's preferences left it posted
		if (getStatus() == STATUS_POSTED) determineStatusDept(applier);
	}

	/**
	 * Takes the first matching rule in this order: HoldAll, then HoldErrors with code-edit errors,
	 * then HoldFreeText with free text, else posted. Edits run only when HoldErrors is set and
	 * they have not run yet, so an earlier result is reused. Example: HoldAll off, HoldErrors on,
	 * status CE_NOT_APPLIED and the applier throws CodeEditException, giving
	 * CE_APPLIED_WITH_ERRORS and then STATUS_SUBMITTED with REASON_HELD_ERRORS.
	 */
	void determineStatusUser(Session loginSession, CodeEditEngine.Applier applier)
		throws PelteRoException
	{
		User user = loginSession.getUser();
		PreferenceList prefList = user.getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES);
		boolean holdAll = prefList.getBooleanPreference("HoldAll");
		boolean holdErrors = prefList.getBooleanPreference("HoldErrors");
		boolean holdFreeText = prefList.getBooleanPreference("HoldFreeText");

		if (holdErrors && getCodeEditStatus() == ChargeTransaction.CE_NOT_APPLIED)
			applyCodeEdits(applier);

		int status;
		int reasonHeld;
		if (holdAll) {
			status = ChargeTransaction.STATUS_SUBMITTED;
			reasonHeld = ChargeTransaction.REASON_HELD_EXPLICT_ALL;
		} else if (holdErrors && getCodeEditStatus() == ChargeTransaction.CE_APPLIED_WITH_ERRORS) {
			status = ChargeTransaction.STATUS_SUBMITTED;
			reasonHeld = ChargeTransaction.REASON_HELD_ERRORS;
		} else if (holdFreeText && hasFreeText()) {
			status = ChargeTransaction.STATUS_SUBMITTED;
			reasonHeld = ChargeTransaction.REASON_HELD_FREE_TEXT;
		} else {
			status = ChargeTransaction.STATUS_POSTED;
			reasonHeld = ChargeTransaction.REASON_HELD_NONE;
		}

		setStatus(status);
		setReasonHeld(reasonHeld);
	}

	/**
	 * Same decision table as determineStatusUser, read from the preferences of the billing area's
	 * department; edits already run in the user pass are not repeated because codeEditStatus is no
	 * longer CE_NOT_APPLIED.
	 */
	private void determineStatusDept(CodeEditEngine.Applier applier)
		throws PelteRoException
	{
		Department dept = this.getBillingArea().getDepartment();

		PreferenceList prefList = dept.getPreferenceList();

		boolean holdAll = prefList.getBooleanPreference("HoldAll");
		boolean holdErrors = prefList.getBooleanPreference("HoldErrors");
		boolean holdFreeText = prefList.getBooleanPreference("HoldFreeText");

		if (holdErrors && getCodeEditStatus() == ChargeTransaction.CE_NOT_APPLIED)
			applyCodeEdits(applier);

		int status;
		int reasonHeld;
		if (holdAll) {
			status = ChargeTransaction.STATUS_SUBMITTED;
			reasonHeld = ChargeTransaction.REASON_HELD_EXPLICT_ALL;
		} else if (holdErrors && getCodeEditStatus() == ChargeTransaction.CE_APPLIED_WITH_ERRORS) {
			status = ChargeTransaction.STATUS_SUBMITTED;
			reasonHeld = ChargeTransaction.REASON_HELD_ERRORS;
		} else if (holdFreeText && hasFreeText()) {
			status = ChargeTransaction.STATUS_SUBMITTED;
			reasonHeld = ChargeTransaction.REASON_HELD_FREE_TEXT;
		} else {
			status = ChargeTransaction.STATUS_POSTED;
			reasonHeld = ChargeTransaction.REASON_HELD_NONE;
		}

		setStatus(status);
		setReasonHeld(reasonHeld);
	}

	/**
	 * A CodeEditException is absorbed and recorded as CE_APPLIED_WITH_ERRORS; any other exception
	 * from applyEdits propagates and leaves codeEditStatus unchanged.
	 */
	private void applyCodeEdits(CodeEditEngine.Applier applier)
		throws PelteRoException
	{
		try {
			applier.applyEdits(this);
			setCodeEditStatus(ChargeTransaction.CE_APPLIED_NO_ERRORS);
		} catch (CodeEditException cex) {
			setCodeEditStatus(ChargeTransaction.CE_APPLIED_WITH_ERRORS);
		}
	}

	/**
	 * Adds a value, with computed defaults, for every non-deleted definition that has none,
	 * leaving values with a non-zero id untouched. The pooled transaction only supplies new unique
	 * ids and is ended in finally whether filling succeeds or not.
	 */
	void createMissingHeaders(Session session)
		throws PelteRoException
	{
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			fillEmptyHeaderValues(session, trans, this.getChargeHeaderDefinitionList(false), false);
		} finally {
			if (trans != null) trans.end();
		}
	}

	/**
	 * Returns the service site's meaning narrowed to int, or 0 when there is no service-site
	 * header or ChargeKeeper finds no site for the stored id.
	 */
	public int getPlaceOfService(Session session)
		throws PelteRoException
	{
		ChargeTransactionHeaderValue value = headerValueList.getByFieldId(ChargeHeaderDefinition.CT_SERVICESITE);

		// if no value for service site, return 0
		if (value == null) return 0;

		ReferenceDataValue serviceSite = ChargeKeeper.getInstance().getServiceSite(value.getFieldValueId(), session);

		if (serviceSite == null) return 0;

		return (int) serviceSite.getMeaning();
	}

	public long getBillingAreaId()
		throws PelteRoInvalidIdException
	{
		return billingArea.getIdNoException();
	}

	public BillingArea getBillingArea()
		throws PelteRoInvalidIdException
	{
		return billingArea;
	}

	public long getStatus()
	{
		return status;
	}

	public String getComments()
	{
		return comments;
	}

	public String getErrorText()
	{
		return errorText;
	}

	public ChargeList getChargeList()
	{
		return chargeList;
	}

	public long[] getChargeIds()
		throws PelteRoException
	{
		return chargeList.toLongArray();
	}

	public ArrayList getCharges()
	{
		return chargeList.toArrayList();
	}

	public ChargeTransactionHeaderValueList getChargeTransactionHeaderValueList()
	{
		return headerValueList;
	}

	public ArrayList getChargeTransactionHeaderValues()
	{
		return headerValueList.toArrayList();
	}

	public ChargeDiagnosisList getDiagnosisList()
	{
		return diagnosisList;
	}

	public PersonnelTypeList getChargePersonnelList()
	{
		return chargePersonnelList;
	}

	public ArrayList getDiagnosis()
	{
		return diagnosisList.toArrayList();
	}


	/**
	 * Rejecting null lets getPatientId and the patient comparators call the patient without null
	 * checks.
	 */
	public void setPatient(Patient newPatient)
		throws PelteRoIllegalArgumentException
	{
		if (newPatient == null) {
			throw new PelteRoIllegalArgumentException(
				"setPatient: patient cannot be null");
		}

		patient = newPatient;
	}

	public long getPatientId()
	{
		return patient.getIdNoException();
	}


	/**
	 * Changes the id on the current Patient object in place; a transaction built by the copy
	 * constructor shares that object and sees the new id too.
	 */
	public void setPatientId(long id)
	{
		patient.setIdNoException(id);

	}


	public long getAccountId()
	{
		return account.getIdNoException();
	}


	/**
	 * Changes the id on the current Account object in place, shared with any copy, like
	 * setPatientId.
	 */
	public void setAccountId(long id)
	{
		account.setIdNoException(id);

	}


	public void setAccount(Account newAccount)
		throws PelteRoIllegalArgumentException
	{
		if (newAccount == null) {
			throw new PelteRoIllegalArgumentException(
				"addAccount: account cannot be null");
		}

		account = newAccount;
	}


	public void setServiceDate(PKTimestamp newDate)
	{
		serviceDate = newDate;
	}

	/**
	 * Replaces serviceDate with a timestamp built by PKTimestamp.newInstanceFromHHTime from the
	 * given number.
	 */
	public void setHHDate(long hhDate) {
		serviceDate = PKTimestamp.newInstanceFromHHTime(hhDate);
	}

	/**
	 * An id of 0 means no change rather than removal. A new Personnel is made only when the id
	 * differs from the current billing provider: with provider 42 set, passing 42 keeps the
	 * existing object, while passing 7 replaces it with new Personnel(7).
	 */
	public void setBillingProviderId(long billingProviderId)
		throws PelteRoException
	{
		if (billingProviderId == 0) return;

		Personnel billingProvider = getBillingProvider();
		if (billingProvider == null ||
		    billingProvider.getIdNoException() != billingProviderId) {
			setBillingProvider(new Personnel(billingProviderId));
		}
	}

	/**
	 * Returns 0 when no billing provider is set.
	 */
	public long getBillingProviderId()
		throws PelteRoException
	{
		Personnel billingProvider = getBillingProvider();
		if (billingProvider == null) return 0;
		return billingProvider.getId();
	}

	public void setBillingProvider(Personnel newBillingProvider)
		throws PelteRoException
	{
		setPersonnel(PersonnelType.TYPE_BILLING, newBillingProvider);
	}
	
	/**
	 * Wraps the pair in a PersonnelType; with null personnel only the removal step of the overload
	 * below runs, which is how resolvePersonnelHistoric clears a provider whose header id is 0.
	 */
	public void setPersonnel(long personnelTypeId, Personnel personnel) 
		throws PelteRoException
	{
		PersonnelType perType = new PersonnelType(personnel, personnelTypeId);
		setPersonnel(perType);
	}

	/**
	 * Removal runs before the add so the list ends with the new entry rather than holding both.
	 */
	public void setPersonnel(PersonnelType perType)
		throws PelteRoIllegalArgumentException
	{
		// Remove old one if exists (search by TypeID)
		chargePersonnelList.remove(perType);

		// if personnel is not null then add it to personnelList
		if (perType.getPersonnel() != null)
			chargePersonnelList.add(perType);
	}
	
	public Personnel getPersonnel(long personnelTypeId) throws PelteRoException {
		return chargePersonnelList.getPersonnelByTypeId(personnelTypeId);
	}

	/**
	 * Satisfies AssociatedPersonnel with the personnel held in the type list.
	 */
	public PersonnelList getAssociatedPersonnel() throws PelteRoException
	{
		return chargePersonnelList.getPersonnelList();
	}
	
	public void setSecondaryProvider(Personnel newSecondaryProvider)
		throws PelteRoException
	{
		setPersonnel(PersonnelType.TYPE_SECONDARY, newSecondaryProvider);
	}

	public void setReferringProvider(Personnel newReferringProvider)
		throws PelteRoException
	{
		setPersonnel(PersonnelType.TYPE_REFERRING, newReferringProvider);
	}

	public void setOrderingProvider(Personnel newOrderingProvider)
		throws PelteRoException
	{
		setPersonnel(PersonnelType.TYPE_ORDERING, newOrderingProvider);
	}

	public void setBillingArea(BillingArea newBillingArea)
		throws PelteRoIllegalArgumentException
	{
		if (newBillingArea == null) {
			throw new PelteRoIllegalArgumentException(
				"ChargeTransaction.setBillingArea: BillingArea cannot be set to null");
		}

		billingArea = newBillingArea;
	}

	public void setBillingAreaId(long newBillingAreaId)
		throws PelteRoInvalidIdException
	{
		billingArea.setIdNoException(newBillingAreaId);
	}

	public void setStatus(long newStatus)
	{
		status = newStatus;
	}

	public void setComments(String newComments)
	{
		comments = newComments;
	}

	public void setErrorText(String newErrorText)
	{
		errorText = newErrorText;
	}

	/**
	 * Points every charge of the new list at this transaction before storing it.
	 */
	public void setChargeList(ChargeList newCharges)
	{
		setBackPointer(newCharges);
		chargeList = newCharges;
	}
	
	/**
	 * Stored as given; no back pointers are set, unlike the charge, diagnosis and header-value
	 * list setters.
	 */
	public void setChargePersonnelList(PersonnelTypeList newPersonnelList)
	{
		chargePersonnelList = newPersonnelList;
	}

	public void setDiagnosisList(ChargeDiagnosisList newDiagnoses)
	{
		setBackPointer(newDiagnoses);
		diagnosisList = newDiagnoses;
	}

	public void addCharge(Charge newCharge)
		throws PelteRoException
	{
		addCharge(newCharge, false);
	}

	/**
	 * With linkAllDiags, every diagnosis already on the transaction is attached to the new charge;
	 * diagnoses added later are not linked by this call. A null charge throws the unchecked
	 * IllegalArgumentException despite the PelteRoException clause.
	 */
	public void addCharge(Charge newCharge, boolean linkAllDiags)
		throws PelteRoException
	{
		if (newCharge != null) {
			newCharge.setChargeTransaction(this);
			chargeList.add(newCharge);

			if (linkAllDiags && null != getDiagnosisList() && getDiagnosisList().size() > 0) {
				Iterator i = getDiagnosisList().iterator();
				while(i.hasNext()) {
					ChargeDiagnosis cd = (ChargeDiagnosis)i.next();
					newCharge.addDiagnosis(cd);
				}
			}
		} else {
			throw new IllegalArgumentException(
				"ChargeTransaction.addCharge: Charge cannot be null");
		}
	}

	/**
	 * Copies the macro through ChargeTransactionService.copyChargeTransaction and adds each copied
	 * charge here, linked to all of this transaction's current diagnoses; the copy's diagnoses and
	 * header values are not added.
	 */
	public void addChargeMacro(Session loginSession, ChargeMacro macro)
		throws PelteRoException, CloneNotSupportedException
	{
		ChargeTransaction copy = 
			ChargeTransactionService.copyChargeTransaction(loginSession, macro);
		ChargeList copiedCharges = copy.getChargeList();
		Iterator i = copiedCharges.iterator();
		while (i.hasNext()) {
			Charge c = (Charge) i.next();
			addCharge(c, true);
		}
	}

	/**
	 * Diagnosis codes stay unique: a second diagnosis with an existing code throws
	 * IllegalArgumentException before anything changes. The new diagnosis is not linked to any
	 * charge; addDiagnosisToCharges does that.
	 */
	public void addDiagnosis(ChargeDiagnosis newDiagnosis)
		throws PelteRoIllegalArgumentException
	{
		if (newDiagnosis != null) {
			String code = newDiagnosis.getCode();

			if (diagnosisList.getChargeDiagnosisByCode(code) != null) {
				throw new IllegalArgumentException(
					"ChargeTransaction.addDiagnosis: diagnosis code " + code +
					" already added");
			}

			newDiagnosis.setChargeTransaction(this);
			diagnosisList.add(newDiagnosis);
		} else {
			throw new IllegalArgumentException(
				"ChargeTransaction.addDiagnosis: Diagnosis cannot be null");
		}
	}

	/**
	 * Links the diagnosis to every current charge only; it is not added to diagnosisList here.
	 */
	public void addDiagnosisToCharges(ChargeDiagnosis newDiagnosis)
		throws PelteRoException
	{
		Iterator iter = chargeList.iterator();
		while (iter.hasNext()) {
			Charge charge = (Charge) iter.next();
			charge.addDiagnosis(newDiagnosis);
		}
	}

	/**
	 * Unlinks the diagnosis from every charge before dropping it from the transaction, so no
	 * charge keeps a diagnosis the transaction no longer holds.
	 */
	public void removeDiagnosis(ChargeDiagnosis diagnosis)
		throws PelteRoException
	{
		Iterator iter = chargeList.iterator();
		while (iter.hasNext()) {
			Charge charge = (Charge) iter.next();
			charge.removeDiagnosis(diagnosis);
		}

		diagnosisList.remove(diagnosis);
	}

	/**
	 * Counts charges, not links: with three charges of which two contain the diagnosis, the result
	 * is 2.
	 */
	public int getDiagnosisReferenceCount(ChargeDiagnosis diagnosis)
		throws PelteRoException
	{
		int count = 0;
		Iterator iter = chargeList.iterator();
		while (iter.hasNext()) {
			Charge charge = (Charge) iter.next();
			if (charge.containsDiagnosis(diagnosis)) count += 1;
		}

		return count;
	}

	/**
	 * Unlike addDiagnosis, no check is made for an existing value with the same field id.
	 */
	public void addHeaderValue(ChargeTransactionHeaderValue value)
		throws PelteRoException
	{
		if (value != null) {
			value.setChargeTransaction(this);

			headerValueList.add(value);
		} else {
			throw new IllegalArgumentException(
				"ChargeTransaction.addChargeTransactionHeaderValue: ChargeHeaderValue cannot be null");
		}
	}

	public void setHeaderValueList(ChargeTransactionHeaderValueList values)
		throws PelteRoIllegalArgumentException
	{
		if (values != null) {
			this.setBackPointer(values);
			headerValueList = values;
		} else {
			throw new IllegalArgumentException(
				"ChargeTransaction.setChargeTransactionHeaderValues: " +
				"ChargeHeaderValuesList cannot be null");
		}
	}

	/**
	 * Every element must be a ChargeTransactionChild or the cast throws ClassCastException, so
	 * only child lists are passed here.
	 */
	private void setBackPointer(PKList list)
	{
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			ChargeTransactionChild child = (ChargeTransactionChild) iter.next();
			child.setChargeTransaction(this);
		}
	}

	// valid when the transaction's account is in the given list
	public boolean isValid(AccountList hhAccountList)
		throws PelteRoInvalidIdException
	{
		// Only account membership is checked; charges, diagnoses and dates play no part.
		return hhAccountList.getObjectById(getAccountId()) != null;
	}

	public int getCodeEditStatus()
	{
		return codeEditStatus;
	}

	public void setCodeEditStatus(int codeEditStatus)
	{
		this.codeEditStatus = codeEditStatus;
	}
	
	/**
	 * Definitions are looked up for a personnel built from this transaction's sync user,
	 * institution and position rather than from a session user. Each call reads storage again and
	 * overwrites the cached field; validation and header creation pass returnDeleted false.
	 */
	public ChargeHeaderDefinitionList getChargeHeaderDefinitionList(boolean returnDeleted) 
		throws PelteRoException
	{
		PKPersonnel user = new PKPersonnel();
		user.setSyncId(getSyncUserId());
		user.setInstitutionId(getInstitutionId());
		user.setPositionId(getPositionId());
		
		PChargeHeaderDefinitionClient client = new PChargeHeaderDefinitionClient();
		
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			chargeHeaderDefinitionList = (ChargeHeaderDefinitionList) client.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES, returnDeleted);
			// trans is cleared after end so the finally block aborts only on failure.
			trans.end();
			trans = null;
		} finally {
			if (trans != null) trans.abort();
		}
		
		return chargeHeaderDefinitionList;
	}
	
	/**
	 * Returns the first non-OK code from the charge list, then the diagnosis list, instead of
	 * throwing; headers, dates and the placeholder patient are not checked here.
	 */
	public int caculateValidity(Session session)
		throws PelteRoException
	{
		int result = CV_OK;
		
		result = getChargeList().calculateValidity(session);
		if (result != CV_OK) return result;

		result = getDiagnosisList().calculateValidity(session);
		if (result != CV_OK) return result;
		
		return CV_OK;
	}
	
	/**
	 * Loads the current non-deleted definitions and runs the full check with them.
	 */
	public void calculateValidity(Session session, Account account, boolean editCheck)
		throws ChargeValidityException, PelteRoException
	{
		ChargeHeaderDefinitionList headerDefs = getChargeHeaderDefinitionList(false);
		
		calculateValidity(session, account, headerDefs, editCheck);
	}
	
	/**
	 * A fatal date failure throws at once; a date warning is held until the non-date checks
	 * finish, so any non-date failure is thrown in its place.
	 */
	public void calculateValidity(Session session, Account account, ChargeHeaderDefinitionList headers, boolean editCheck)
		throws PelteRoException
	{
		// we do the date validity check first, since we want the error 
		// reported here rather than the first date header which might 
		// fail due to the invalid date
		ChargeValidityException warning = calculateDateValidity(session, account, editCheck);
		
		calculateNonDateValidity(session, headers);
		
		if (warning != null) throw warning;
	}
	
	/**
	 * Loads the current non-deleted definitions and runs only the non-date checks.
	 */
	public void calculateNonDateValidity(Session session, Account account)
		throws ChargeValidityException, PelteRoException
	{
		ChargeHeaderDefinitionList headerDefs = getChargeHeaderDefinitionList(false);
		calculateNonDateValidity(session, headerDefs);
	}

	/**
	 * Stops at the first failure in the order charges, diagnoses, header values, placeholder
	 * patient. List codes are raised with a null message, which convertMsg turns into "Charge
	 * validity error" followed by the code.
	 */
	public void calculateNonDateValidity(Session session, ChargeHeaderDefinitionList headerDefs)
		throws PelteRoException
	{
		int result = CV_OK;
		
		// Check charges
		result = getChargeList().calculateValidity(session);
		if (result != CV_OK) throw new ChargeValidityException(result, null, 0, false);

		// Check diagnoses
		result = getDiagnosisList().calculateValidity(session);
		if (result != CV_OK) throw new ChargeValidityException(result, null, 0, false);

		// Check Header Values (CV_HEADER_VALUE_REQUIRED);
		calculateHeaderValidity(headerDefs);
		
		// Check for temporary patient.
		if (getPatient().getPlaceHolder())
			throw new ChargeValidityException(CV_PLACEHOLDER_PATIENT, null, 0, false);
	}
	
	/**
	 * This operation determines if the charge transaction is occurring in an
	 * acceptable time window based on the dates for encounter admission, encounter discharge,
	 * transaction service, and the institution's preferences surrounding the validity of 
	 * these dates.
	 * @param session
	 * @param account
	 * @param editCheck
	 * @return a non-fatal warning, or null
	 * @throws PelteRoException
	 */
	public ChargeValidityException calculateDateValidity(
		Session session, 
		Account account,
		boolean editCheck)
		throws ChargeValidityException, PelteRoException
	{
		PKPersonnel user = session.getUser();
        PreferenceList prefList = user.getPreferenceListByOwnerType(Owner.TYPE_ALL_OWNER_TYPES);
        
        boolean prefDateChecking = 
			prefList.getBooleanPreference("CheckDateValidity");
		// With CheckDateValidity off no date rule runs and no warning is returned.
		if (!prefDateChecking) return null;
        
        // Day counts become millisecond windows: EditPastDischarge 30 gives 30 * 86,400,000 =
        // 2,592,000,000, which is also passed to the exception so the message reads "30 days".
        long prefEditPastDischarge = 
			prefList.getIntPreference("EditPastDischarge") * DAY_MILLIS;
		long prefServicePastDischarge = 
			prefList.getIntPreference("ServicePastDischarge") * DAY_MILLIS;
		long prefServiceBeforeAdmission = 
			prefList.getIntPreference("ServiceBeforeAdmission") * DAY_MILLIS;
		long prefEditPastService = 
			prefList.getIntPreference("EditPastService") * DAY_MILLIS;
		boolean prefEditDischargedWithinEPDIsFatal = 
			prefList.getBooleanPreference("EditDischargedWithinEPDIsFatal");
			
		ChargeValidityException warning = null;	
		PKTimestamp admissionDate = account.getArriveDate();
		PKTimestamp dischargeDate = account.getDischargeDate();
		PKTimestamp serviceDate = this.getServiceDate();
		long nowTime = System.currentTimeMillis();
		// Missing dates become 0; the discharge and admission rules are skipped on 0, but a
		// service date of 0 still meets the EditPastService rule below and, with a non-negative
		// window, fails it.
		long admissionTime = (admissionDate == null) ? 0 : admissionDate.getTime();
		// ServiceBeforeAdmission compares start-of-day values: admission on day A with a 1-day
		// window accepts service from day A-1, while service on A-2 throws.
		long admissionBeginTime = (admissionDate == null) ? 0 : PKTimestamp.generateBeginOfDay(admissionDate).getTime();
		long dischargeTime = (dischargeDate == null) ? 0 : dischargeDate.getTime();
		// ServicePastDischarge also uses start of day: discharge on day D with a 2-day window
		// accepts service through D+2 and throws for D+3.
		long dischargeBeginTime = (dischargeDate == null) ? 0 : PKTimestamp.generateBeginOfDay(dischargeDate).getTime();
		// The exact service time feeds the FutureService rule, which allows it to be up to ten
		// minutes ahead of now.
		long serviceTime = (serviceDate == null) ? 0 : serviceDate.getTime();
		long serviceBeginTime = (serviceDate == null) ? 0 : PKTimestamp.generateBeginOfDay(serviceDate).getTime();
		// EditPastService with 7 days, service on the 1st: the check passes on the 8th, since the
		// 1st plus 7 days is not before the 8th, and fails from the 9th.
		long nowBeginTime = PKTimestamp.generateBeginOfDay(new PKTimestamp()).getTime();
		
		// Both discharge rules run only when the account has a discharge date, and the edit rules
		// only when editCheck is true.
		if (dischargeTime != 0) {
			// EditPastDischarge
			if (editCheck) 
			{
				// Exact-time comparison: a discharge at 10:00 with a 30-day window fails from
				// 10:00 thirty days later onward.
				if (dischargeTime + prefEditPastDischarge < nowTime)
					throw new ChargeValidityException(CV_EDIT_PAST_DISCHARGE,
						 msgEditPastDischarge,
						 prefEditPastDischarge,
						 false);
					
				// Reached only inside the window; any discharge at or before now is reported,
				// fatally when EditDischargedWithinEPDIsFatal is set, otherwise as a warning with
				// isWarning true.
				if (dischargeTime <= nowTime) {
					ChargeValidityException ex = new ChargeValidityException(
						CV_EDIT_AFTER_DISCHARGE, 
						msgEditAfterDischarge, 
						0, 
						!prefEditDischargedWithinEPDIsFatal);
					if (prefEditDischargedWithinEPDIsFatal) throw ex;
					warning = ex;
				}
			}
				
			// ServicePastDischarge
			if (dischargeBeginTime + prefServicePastDischarge < serviceBeginTime)
				throw new ChargeValidityException(CV_SERVICE_PAST_DISCHARGE,
					msgServiceAfterDischarge,  
					prefServicePastDischarge,
					false);
		}

		// ServiceBeforeAdmission
		if (admissionTime != 0)
			if (serviceBeginTime + prefServiceBeforeAdmission < admissionBeginTime)
				throw new ChargeValidityException(CV_SERVICE_BEFORE_ADMISSION,
					msgServiceBeforeAdmission,
					prefServiceBeforeAdmission,
					false);
  
		// EditPastServices
		if (serviceBeginTime + prefEditPastService < nowBeginTime)
			throw new ChargeValidityException(CV_EDIT_PAST_SERVICE,
				msgEditPastService,
				prefEditPastService,
				false);
			
		// FutureService
		if (nowTime + 10 * 1000 * 60 < serviceTime) // allow 10 minutes slop
			throw new ChargeValidityException(CV_FUTURE_SERVICE,
				msgFutureService,
				0,
				false);

		// Null when every rule passes; otherwise only the CV_EDIT_AFTER_DISCHARGE warning can be
		// returned, since every other failure throws.
		return warning;
	}

	/**
	 * Prefers the definition from the given list and falls back to the value's own; values with
	 * neither, or with a deleted definition, are skipped. Text that is null or empty counts as
	 * missing whatever the id, and is allowed only when getNoneOkay is non-zero. The first failing
	 * value throws.
	 */
	private void calculateHeaderValidity(ChargeHeaderDefinitionList headerDefs) 
		throws ChargeValidityException, PelteRoException
	{
		Iterator iter = getChargeTransactionHeaderValues().iterator();
		while (iter.hasNext()) {
			ChargeTransactionHeaderValue headerValue = (ChargeTransactionHeaderValue) iter.next();
			
			// skip values without a definition or with a deleted one
			long fieldid = headerValue.getFieldId();
			ChargeHeaderDefinition def = headerDefs.getChargeHeaderDefinitionById(fieldid);
            if (null == def) {
                def = headerValue.getChargeHeaderDefinition();
            }
			if (def == null || def.getDeleted()) continue;
			
			String text = headerValue.getFieldValueText();
			
			// If value is empty and is not flagged with none_okay, throw an exception
			if ((text == null || text.equals("")) && def.getNoneOkay() == 0)
			{
				String msg = "A header value is required for " + def.getFieldName();
				throw new ChargeValidityException(CV_HEADER_VALUE_REQUIRED, msg, 0, false);
			}
			
			if (!def.hasRequiredUserNumber(this))
			{
				throw new ChargeValidityException(CV_USERNUMBER_REQUIRED, "User number is required for header: " + def.getFieldName(), 0, false);
			}
		}	
	}
	
   /**
    * With forceIntoHeader false only values whose id is still 0 get a computed default, so values
    * already chosen survive.
    */
   public void fillEmptyHeaderValues(Session session, Transaction trans,
      ChargeHeaderDefinitionList defList, boolean forceIntoHeader)
      throws PelteRoException
   {
	   createHeaderValues(session, trans, defList, forceIntoHeader, true);
   }
   
   /**
    * New values get a fresh sync id from the transaction, id 0, null text and a back pointer; an
    * existing value for a definition is reused, so repeated calls add nothing for definitions
    * already covered. initializeHeaders passes computeDefaults false and defaults the values
    * itself.
    */
   private void createHeaderValues(Session session, Transaction trans,
      ChargeHeaderDefinitionList defList, boolean forceIntoHeader, boolean computeDefaults)
      throws PelteRoException
   {
   		PChargeTransactionHeaderValueClient client = new PChargeTransactionHeaderValueClient();
   		
   		// An alias, so new values go straight into the transaction's own list.
   		ChargeTransactionHeaderValueList valueList = headerValueList;

      Iterator iter = defList.iterator();
      while (iter.hasNext()) {
         ChargeHeaderDefinition def = (ChargeHeaderDefinition) iter.next();

         ChargeTransactionHeaderValue value = valueList.getByFieldId(def.getId());

         if (value == null) {
            value = new ChargeTransactionHeaderValue();
            value.setSyncId(client.getUniqueId(trans));
            value.setFieldId(def.getId());
            value.setFieldValueId(0);
            value.setFieldValueText(null);
            value.setChargeTransaction(this);
            valueList.add(value);
         }
         
         if (computeDefaults)
        	 computeDefault(session, value, def, forceIntoHeader);
      }
   }

   /**
    * Skips values with a non-zero id unless forced. Provider headers take the personnel whose type
    * id equals the definition id; the account, billing-area and date headers copy from this
    * transaction; values of any other definition are left unchanged.
    */
   private void computeDefault(
	   Session session,
       ChargeTransactionHeaderValue headerValue, 
	   ChargeHeaderDefinition def,
       boolean forceIntoHeader)
   	   throws PelteRoException
   {
	   if (!(forceIntoHeader || headerValue.getFieldValueId() == 0))
		   return;
		      
      if (def.getFieldType() == ChargeHeaderDefinition.TYPE_PROVIDER
         || def.getFieldType() == ChargeHeaderDefinition.TYPE_READONLYPROVIDER) {
      	computeDefaultProvider(headerValue, def);
      } else {
         // account, billing area and service date headers are filled from the transaction
         if (def.getId() == ChargeHeaderDefinition.CT_ACCOUNT) {
            Account account = getAccount();
            headerValue.setFieldValueId(account == null ? 0 : account.getIdNoException());
            headerValue.setFieldValueText(account == null ? null : account.getFinancialNumber());            
         } else if (def.getId() == ChargeHeaderDefinition.CT_BILLINGAREA) {
            BillingArea billingArea = getBillingArea();
            headerValue.setFieldValueId(billingArea == null ? 0 : billingArea.getIdNoException());
            headerValue.setFieldValueText(billingArea == null ? null : billingArea.getName());
         } else if (def.getId() == ChargeHeaderDefinition.CT_DATE) {
            // The date header keeps serviceDate.getHHTime as its id and the slash-formatted date
            // as text; with no service date they become 0 and null.
            headerValue.setFieldValueId(serviceDate == null ? 0 : serviceDate.getHHTime());
            headerValue.setFieldValueText(serviceDate == null ? null : serviceDate.toDateSlashString());
         }
      }
   }
	   
   
   /**
    * Clears the value to 0 and null when no personnel of that type is set, so a forced recompute
    * can empty a provider header.
    */
   private void computeDefaultProvider(ChargeTransactionHeaderValue headerValue, 
                                       ChargeHeaderDefinition def)
   	throws PelteRoException 
   {
   		Personnel pers = getPersonnel(def.getId());
   		if (pers != null) {
   			headerValue.setFieldValueId(pers.getIdNoException());
   			headerValue.setFieldValueText(pers.getFullName());
   		} else {
   			headerValue.setFieldValueId(0);
   			headerValue.setFieldValueText(null);
   		}
   }

	/**
	 * Builds a new list on each call, wrapping every header value in a ChargeCommonHeader.
	 */
	public ChargeCommonHeaderList getChargeCommonHeaderList() 
		throws PelteRoException
	{
		ChargeCommonHeaderList results = new ChargeCommonHeaderList();
		
		for (Iterator j = getChargeTransactionHeaderValues().iterator(); j.hasNext();)
		{
			results.add(new ChargeCommonHeader((ChargeTransactionHeaderValue) j.next()));
		}
		
		return results;
	}
	
	/**
	 * Converts the common header back into a header value and adds it with a back pointer and no
	 * duplicate check.
	 */
	public void addChargeCommonHeader(ChargeCommonHeader header)
		throws PelteRoException
	{		
		addHeaderValue(new ChargeTransactionHeaderValue(header));
	}
	
	/**
	 * Uses the given user's merged preferences and ignores CheckDateValidity. Returns false when
	 * discharge is more than EditPastDischarge days ago; otherwise true when there is no service
	 * date or it is within EditPastService days.
	 */
	public boolean isUserEditable(PKPersonnel user)
		throws PelteRoException
	{
		// check against the user's merged preferences
		PreferenceList prefs = user.getMergedPreferenceList();
		int daysPastDischarge = prefs.getIntPreference("EditPastDischarge");
		int daysPastService = prefs.getIntPreference("EditPastService");
			
		if ((null != getAccount() && null != getAccount().getDischargeDate()) && !isDateInRange(getAccount().getDischargeDate(), daysPastDischarge))
			return false;
		
		return null == getServiceDate() || isDateInRange(getServiceDate(), daysPastService);
	}
	
	/**
	 * Age is compared in exact milliseconds: with 3 days, a date 3 days and 1 ms old is out of
	 * range, while a null date or a future date counts as in range.
	 */
	private boolean isDateInRange(PKTimestamp date, int daysPastService) {
		PKTimestamp now = new PKTimestamp();
		
		if (null != date && now.getTime() - date.getTime() > daysPastService * DAY_MILLIS)
			return false;
		
		return true;
	}
    
    /**
     * Returns false at once when isCredit is true. Otherwise the department's AllowCreditCharge
     * must be on; an undischarged account always allows it, and a discharged one only before
     * discharge time plus AllowCreditChargeDays calendar days, so a discharge at 10:00 on the 5th
     * with 3 days allows it until just before 10:00 on the 8th.
     */
    public boolean isCreditable() throws PelteRoException {
        if (isCredit())
            return false;
        
        Department dept = billingArea.getDepartment();
        PreferenceList prefs = dept.getPreferenceList();
        boolean allowCredit = prefs.getBooleanPreference("AllowCreditCharge");
        if (!allowCredit)
            return false;

        int allowCreditDays = prefs.getIntPreference("AllowCreditChargeDays");
        PKTimestamp now = new PKTimestamp();

        PKTimestamp dischargeDate = getAccount().getDischargeDate();
        if (null == dischargeDate)
            return true;

        // credit is allowed until allowCreditDays after discharge
        Calendar creditEnd = Calendar.getInstance();
        creditEnd.setTimeInMillis(dischargeDate.getTime());
        creditEnd.add(Calendar.DAY_OF_MONTH, allowCreditDays);

        return now.getTime() < creditEnd.getTimeInMillis();
    }
	
	/**
	 * Feeds the HoldFreeText rule in posting; true when either list reports free text.
	 */
	public boolean hasFreeText() { 
		return chargeList.hasFreeTextCharges() ||
				diagnosisList.hasFreeTextDiagnoses();
	}
	
	public boolean hasInactiveCodes()
	{
		return chargeList.hasInactiveCodes()	||
			 diagnosisList.hasInactiveCodes();
	}
	
	/**
	 * Charges are resolved against the charge and modifier nomenclatures, diagnoses against the
	 * diagnosis nomenclature.
	 */
	public void resolveNomenclatureStatus(ChargeNomenclatureAccess cpts, 
		DiagnosisNomenclatureAccess icds, ModifierNomenclatureAccess mods)
		throws PelteRoException
	{
		getChargeList().resolveNomenclatureStatus(cpts, mods);
		getDiagnosisList().resolveNomenclatureStatus(icds);
	}
	
	public ChargeErrorList getErrorList()
	{
		return errorList;
	}
	
	public void setErrorList(ChargeErrorList errorList)
	{
		this.errorList = errorList;
	}
	
	/**
	 * Ids run one above the current maximum, starting at 1 for an empty list; existing ids 1, 4
	 * and 2 give 5, and gaps are not filled.
	 */
	public void addError(String errorDescription)
		throws PelteRoException
	{
		long newId = 0;
		
		// set new id as one above the current max
		Iterator iter = errorList.iterator();
		while (iter.hasNext()) {
			ChargeError e = (ChargeError) iter.next();
			newId = Math.max(newId, e.getId());
		}
		
		newId++;
		ChargeError error = new ChargeError();
		error.setId(newId);
		error.setDescription(errorDescription);
		error.setChargeTransaction(this);

		errorList.add(error);
	}
    
    /**
     * True as soon as one charge has a negative quantity; zero quantities do not count, and an
     * empty list gives false.
     */
    public boolean isCredit() {
        Iterator iter = chargeList.iterator();
        
        while (iter.hasNext()) {
            Charge charge = (Charge)iter.next();
            if (charge.getQuantity() < 0)
                return true;
        }
        
        return false;
    }

	public PKTimestamp getEnteredDate()
	{
		return enteredDate;
	}

	public void setEnteredDate(PKTimestamp enteredDate)
	{
		this.enteredDate = enteredDate;
	}
	
	/**
	 * code holds a CV_ constant, and warning is true only for the non-fatal
	 * CV_EDIT_AFTER_DISCHARGE case from calculateDateValidity. The package-private constructor
	 * limits creation to this package.
	 */
	public static class ChargeValidityException extends PelteRoException
	{
		int code;
		boolean warning;
		
		ChargeValidityException(int code, String msg, long millis, boolean warning)
		{
			super(convertMsg(code, msg, millis));
			this.code = code;
			this.warning = warning;
		}
		
		/**
		 * Replaces only the first %D with the whole days in millis, rounding down: 36 hours gives
		 * "1 day" and 0 gives "0 days". Messages without %D, including the generated fallback, are
		 * returned unchanged.
		 */
		private static String convertMsg(int code, String msg, long millis)
		{
			if (msg == null)
				msg = "Charge validity error " + code;
				
			int pos = msg.indexOf("%D");
			if (pos < 0) return msg;
			
			long days = millis / DAY_MILLIS;
			return msg.substring(0, pos) + days + 
				( (days == 1) ? " day" : " days") +
				msg.substring(pos+2);
		}
		
		public int getCode() { return code; }
		public boolean isWarning() { return warning; }
	}
	
	/**
	 * Runs the transactional overload between start and end; trans is cleared after end so finally
	 * aborts only on failure.
	 */
	public void initializeHeaders(Session loginSession, ChargeHeaderDefinitionList headers)
		throws PelteRoException
	{
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			initializeHeaders(trans, loginSession, headers);
			trans.end();
			trans = null;
		} finally {
			if (null != trans)
				trans.abort();
		}
	}

	/**
	 * Ensures a value for every given definition without defaults, then, for every value the
	 * transaction holds, even those outside headers, runs the field-type defaulter and then a
	 * forced computeDefault. That order lets a defaulter change the billing area or a provider on
	 * the transaction before the header text is copied from it. A value whose definition is found
	 * in neither place throws.
	 */
	public void initializeHeaders(Transaction trans, Session loginSession, ChargeHeaderDefinitionList headers)
		throws PelteRoException
	{
		createHeaderValues(loginSession, trans, headers, true, false);
		
		Iterator i = getChargeTransactionHeaderValueList().iterator();
		while (i.hasNext()) {
			ChargeTransactionHeaderValue headerVal = (ChargeTransactionHeaderValue) i.next();
			
			ChargeHeaderDefinition header = 
				headers.getChargeHeaderDefinitionById(headerVal.getFieldId());
            
            if (null == header)
                header = headerVal.getChargeHeaderDefinition(); // fall back to the value's own definition
            
			if (null == header) 
                throw new PelteRoException(
					"initialize headers error: invalid header value: " + headerVal);

			// Field types without a defaulter are skipped here but still get the forced
			// computeDefault below.
			HeaderDefaulter defaulter = (HeaderDefaulter) defaulters.get(
				new Long(header.getFieldType()));
			if (null != defaulter)
				defaulter.setDefault(loginSession, header, this);

		    computeDefault(loginSession, headerVal, header, true);
		}
	}

	/**
	 * Supplies personnel by id to resolvePersonnelHistoric; where they come from is up to the
	 * implementation.
	 */
	public static abstract class PersonnelRetriever
	{
		public abstract Personnel getPersonnel(long personnelId, SemanticStack ss) 
			throws PelteRoException;
	}

	/**
	 * Rebuilds the personnel list from the provider header values, using each provider field id as
	 * the personnel type id. A missing header leaves that type as it was; an id of 0 or less
	 * clears it; ID_FREE_TEXT yields a Personnel holding only the header text as full name; any
	 * other id is fetched through the retriever.
	 */
	public void resolvePersonnelHistoric(PersonnelRetriever retriever, SemanticStack ss)
		throws PelteRoException
	{
		long[] providers = ChargeTransactionHeaderValue.ALLPROVIDERS;
		for (int i = 0; i < providers.length; i++) {
			ChargeTransactionHeaderValue header =
				getChargeTransactionHeaderValueList().getByFieldId(providers[i]);
			if (header == null) continue;

			long personnelId = header.getFieldValueId();
			Personnel personnel = null;
			if (personnelId > 0) {
				// this id carries only the name stored in the header text
				if (personnelId == Personnel.ID_FREE_TEXT) {
					personnel = new Personnel();
					personnel.setId(personnelId);
					personnel.setFullName(header.getFieldValueText());
				} else {
					personnel = retriever.getPersonnel(personnelId, ss);
				}
			}
			setPersonnel(providers[i], personnel);
		}
	}
	
	/**
	 * setDefault finds the user's last transaction for this patient, obtains a default object
	 * either from that transaction's value or from a configured default name, and hands it to
	 * setDefaultValue. Subclasses decide how a last value or a default name becomes an object and
	 * how that object is written.
	 */
	private static abstract class HeaderDefaulter
	{ 
		void setDefault(Session loginSession, ChargeHeaderDefinition header, ChargeTransaction tx)
			throws PelteRoException
		{
			ChargeTransactionAccess txAccess = 
				Accessors.getInstance().getChargeTransactionAccess(loginSession);
			ChargeTransaction last = 
			 	txAccess.findLastChargeTransaction(loginSession.getUser(), tx.getPatient());
			PKSyncObject defObj = null;
			// "Last" with a previous transaction copies from it; "Last" with none falls to the
			// else branch, which then uses the initial default. With a previous transaction and
			// any other setting, the subsequent default is used, and "None" or "Choose" give no
			// default.
			if ("Last".equalsIgnoreCase(header.getSubsequentDefaultValue()) &&
				null != last) {
				ChargeTransactionHeaderValue lastValue = getHeaderValue(last, header);
				loginSession.getLog().debugln(Log.STORAGE, 2, 
					"Defaulting header: " + header + " to last: " + lastValue);
				if (null != lastValue)
					defObj = getLastValue(loginSession, header, tx, lastValue, last);
			} else {
				String defaultValue =
					(null == last) ? header.getInitialDefaultValue() :
						header.getSubsequentDefaultValue();
				if (!"None".equalsIgnoreCase(defaultValue) && 
					!"Choose".equalsIgnoreCase(defaultValue))
					defObj = getOtherDefault(loginSession, header, tx, defaultValue);
			}
			
			if (null != defObj) {
				loginSession.getLog().debugln(Log.STORAGE, 2, 
					"Defaulting header: " + header + " to : " + defObj);
				// The target value is looked up by definition id on the transaction being filled,
				// not on the last one.
				setDefaultValue(loginSession, tx, getHeaderValue(tx, header), defObj);
			}
		}
		
		private ChargeTransactionHeaderValue getHeaderValue(ChargeTransaction tx, ChargeHeaderDefinition header)
			throws PelteRoInvalidIdException
		{
			ChargeTransactionHeaderValueList headerVals = tx.getChargeTransactionHeaderValueList();
			ChargeTransactionHeaderValue lastValue = headerVals.getByFieldId(header.getId());
			return lastValue;
		}
		
		protected abstract void setDefaultValue(Session loginSession, 
												ChargeTransaction tx, 
												ChargeTransactionHeaderValue headerVal, 
												PKSyncObject defObj)
			throws PelteRoException;
			
		protected abstract PKSyncObject getOtherDefault(Session loginSession, 
												ChargeHeaderDefinition header, 
												ChargeTransaction tx, 
												String defaultValue)
			throws PelteRoException;	
			
		protected abstract PKSyncObject getLastValue(Session loginSession, 
												ChargeHeaderDefinition header,
												ChargeTransaction tx, 
												ChargeTransactionHeaderValue lastValue, 
												ChargeTransaction last)
			throws PelteRoException;
	}

	/**
	 * Shared by the code-set, billing-area and service-site field types; defaults are ids within
	 * the header's code set, resolved to ReferenceDataValue objects.
	 */
	private static final HeaderDefaulter codeSetDefaulter = new HeaderDefaulter() {
		protected PKSyncObject getLastValue(Session loginSession, 
												ChargeHeaderDefinition header,
												ChargeTransaction tx, 
												ChargeTransactionHeaderValue lastValue, 
												ChargeTransaction last)
			throws PelteRoException
		{
			// An id no longer in the code set gives null, so setDefault leaves the header
			// unchanged.
			ReferenceDataSet codeSet = getCodeSet(loginSession, header);
			ReferenceDataValueList codes = codeSet.getReferenceDataValueList();
			return codes.getReferenceDataValueById(lastValue.getFieldValueId());
		}
		
		protected PKSyncObject getOtherDefault(Session loginSession, 
												ChargeHeaderDefinition header, 
												ChargeTransaction tx, 
												String defaultValue)
			throws PelteRoException
		{
			// Only a numeric default is taken as an id in the code set; "12" looks up id 12 and
			// any other text gives no default.
			if (PKUtils.isNumeric(defaultValue)) {
				ReferenceDataSet codeSet = getCodeSet(loginSession, header);
				return codeSet.getReferenceDataValueList().getReferenceDataValueById(Long.parseLong(defaultValue));
			}
			
			return null;
		}
		
		protected void setDefaultValue(Session loginSession,
													 ChargeTransaction tx,
													 ChargeTransactionHeaderValue headerVal, 
													 PKSyncObject defObj)
			throws PelteRoException
		{
			// A billing area is applied only when it is among the areas of the user's departments,
			// and the header itself is not written here; computeDefault in initializeHeaders
			// copies it afterwards. Service sites go through setServiceSite; other code sets write
			// id and name directly.
			if (isBillingArea(headerVal.getFieldId())) {
				BillingAreaAccess areaAccess = 
					Accessors.getInstance().getBillingAreaAccess(loginSession);
				DepartmentAccess deptAccess =
					Accessors.getInstance().getDepartmentAccess(loginSession);
				DepartmentList depts = deptAccess.findDepartmentsByPKPersonnel(loginSession.getUser());
				BillingAreaList areas = areaAccess.findBillingAreaByDepartmentList(depts);
				BillingArea area = areaAccess.findBillingAreaById(defObj.getId());
				if (null != areas && areas.contains(area))
					tx.setBillingArea(area);
			} else if (isServiceSite(headerVal.getFieldId())) {
				tx.setServiceSite(loginSession, (ReferenceDataValue) defObj);
			} else {
				headerVal.setFieldValueId(defObj.getId());
				headerVal.setFieldValueText(((ReferenceDataValue) defObj).getName());
			}
		}
		
		private ReferenceDataSet getCodeSet(Session loginSession, ChargeHeaderDefinition header)
			throws PelteRoException
		{
			long valueSetId = header.getValueSetId();
			ReferenceDataSet codeSet;
			// Billing areas are recognised by header id and service sites by value-set id; any
			// other header loads its code set by value-set id.
			if (isBillingArea(header.getId())) {
				BillingAreaAccess areaAccess = Accessors.getInstance().getBillingAreaAccess(loginSession);
				codeSet = areaAccess.getAsReferenceDataSet();
			} else if (isServiceSite(valueSetId)) {
				codeSet = ChargeKeeper.getInstance().getServiceSiteReferenceDataSet(loginSession);
			} else {
				ReferenceDataSetAccess codeSetAccess =
					Accessors.getInstance().getReferenceDataSetAccess(loginSession);
				codeSet = codeSetAccess.findCodeSetByCodeSetId(
					header.getValueSetId(), loginSession.getLog().getStack());
			}
			
			return codeSet;
		}
		
		private boolean isBillingArea(long headerId)
		{
			return headerId == ChargeHeaderDefinition.CT_BILLINGAREA;
		}
		
		// Compares against a fixed id; setDefaultValue passes a field id and getCodeSet a
		// value-set id.
		private boolean isServiceSite(long headerId)
		{
			return headerId == 999999997L;
		}
	};
	
	/**
	 * Used for text and numeric fields: the default's id names one of the institution's
	 * demographics fields, and the header text is the patient's value for that field on the
	 * account. Nothing is written when the patient or account is null.
	 */
	private static final HeaderDefaulter freeTextDefaulter = new HeaderDefaulter() {
		protected void setDefaultValue(Session loginSession, 
												 ChargeTransaction tx,
												 ChargeTransactionHeaderValue headerVal, 
												 PKSyncObject defObj)
			throws PelteRoException
		{
			if (null == tx.getPatient() || null == tx.getAccount())
				return;
				
			headerVal.setFieldValueId(defObj.getId());
			headerVal.setFieldValueText(tx.getPatient().getHHFieldValue(defObj.getId(), tx.getAccount()));
		}
		
		protected PKSyncObject getOtherDefault(Session loginSession, 
												ChargeHeaderDefinition header, 
												ChargeTransaction tx, 
												String defaultValue)
			throws PelteRoException
		{
			// A non-numeric default gives no default; a numeric one must match an institution
			// demographics field id or the result is null.
			if (!PKUtils.isNumeric(defaultValue)) return null;
			long defaultId = Long.parseLong(defaultValue);
			ReferenceDataValueList fields = 
				loginSession.getUser().getInstitution().getHhDemographicsFields();
			return fields.getReferenceDataValueById(defaultId);
		}

		protected PKSyncObject getLastValue(Session loginSession, 
												ChargeHeaderDefinition header,
												ChargeTransaction tx, 
												ChargeTransactionHeaderValue lastValue, 
												ChargeTransaction last)
			throws PelteRoException
		{
			// Only the last id matters downstream: setDefaultValue rereads the field's text from
			// the current patient instead of keeping the old text.
			return new ReferenceDataValue(
				lastValue.getFieldValueId(),
				lastValue.getFieldValueText());
		}
	};
	
	/**
	 * Works with PersonnelType objects whose type id is the header's definition id.
	 */
	private static final HeaderDefaulter providerDefaulter = new HeaderDefaulter() {
		protected void setDefaultValue(
			Session loginSession, 
			ChargeTransaction tx,
			ChargeTransactionHeaderValue headerVal, 
			PKSyncObject defObj)
			throws PelteRoException
		{
			// reload synchronized personnel from the back end
			PersonnelType personnelType = (PersonnelType)defObj;
			Personnel personnel = personnelType.getPersonnel();
			
			// With a positive personnel id the personnel is reread from the back end; exactly one
			// result replaces the given object, otherwise the original is kept, and the type is
			// rebuilt with the same type id.
			if (personnel.getPersonnelId() > 0) {
				BEData beData = BERepository.getInstance().createBEData(loginSession);
				PersonnelList personnelList = new PersonnelList();
				personnelList.add(new Personnel(personnel.getPersonnelId()));
				personnelList = beData.getPersonnelList(loginSession.getUser(), personnelList, loginSession.getLog().getStack());
				if (personnelList.size() == 1) 
					personnel = (PKPersonnel)personnelList.iterator().next();
				personnelType = new PersonnelType(personnel, personnelType.getTypeId());
			}
			
			// Replaces that personnel type on the transaction; the forced computeDefault
			// afterwards copies it into the header.
			tx.setPersonnel(personnelType);
		}
		
		protected PKSyncObject getOtherDefault(Session loginSession, 
												ChargeHeaderDefinition header, 
												ChargeTransaction tx, 
												String defaultValue)
			throws PelteRoException
		{
			// With no account no default is given, even for "Self". Names match
			// case-insensitively; an account personnel must have a non-zero id and gets its id
			// copied into its personnel id, changing the account's own object. Unknown names or
			// missing personnel give null.
			if (null == tx.getAccount())
				return null;
			
			if (defaultValue.equalsIgnoreCase("Self")) {
				return new PersonnelType(loginSession.getUser(), header.getId());
			} else if (defaultValue.equalsIgnoreCase("Admitting")) {
				Personnel admittingPrsnl = tx.getAccount().getAdmittingPrsnl();
				if (null != admittingPrsnl && 0 != admittingPrsnl.getIdNoException()) {
					admittingPrsnl.setPersonnelId(admittingPrsnl.getId());
					return new PersonnelType(admittingPrsnl, header.getId());
				}
			} else if (defaultValue.equalsIgnoreCase("Attending")) {
				Personnel attendingPrsnl = tx.getAccount().getAttendingPrsnl();
				if (null != attendingPrsnl && 0 != attendingPrsnl.getIdNoException()) {
					attendingPrsnl.setPersonnelId(attendingPrsnl.getId());
					return new PersonnelType(attendingPrsnl, header.getId());
				}
			} else if (defaultValue.equalsIgnoreCase("Referring")) {
				Personnel referringPrsnl = tx.getAccount().getReferringPrsnl();
				if (null != referringPrsnl && 0 != referringPrsnl.getIdNoException()) {
					referringPrsnl.setPersonnelId(referringPrsnl.getId());
					return new PersonnelType(referringPrsnl, header.getId());
				}
			} else if (defaultValue.equalsIgnoreCase("Primary")) {
				Personnel pcp = tx.getAccount().getPrimaryCarePrsnl();
				if (null != pcp && 0 != pcp.getIdNoException()) {
					pcp.setPersonnelId(pcp.getId());
					return new PersonnelType(pcp, header.getId());
				}
			} 
			
			return null;
		}

		protected PKSyncObject getLastValue(Session loginSession, 
												ChargeHeaderDefinition header,
												ChargeTransaction tx, 
												ChargeTransactionHeaderValue lastValue, 
												ChargeTransaction last)
			throws PelteRoException
		{
			// Ids below 1 give no default. The same-type personnel of the last transaction has its
			// sync repository id and version reset to 0 and its sync id copied into its personnel
			// id, changing that object, and then takes the reload path in setDefaultValue.
			if (lastValue.getFieldValueId()<1) return null;
			Personnel personnel = last.getPersonnel(header.getId());
			if (null == personnel) return null;
			// make personnel object look like it came from the hh
			personnel.setSyncRepositoryId(0);
			personnel.setSyncVersion(0);
			personnel.setPersonnelId(personnel.getSyncId());
			PersonnelType personnelType = new PersonnelType(personnel, header.getId());
			return personnelType;
		}
	};
	
	/**
	 * Only the exact, case-sensitive "Now" gives a default: the current time as numeric id and
	 * "hh:mm a" text such as "02:05 PM"; any other value gives none.
	 */
	private static final HeaderDefaulter timeDefaulter = new HeaderDefaulter() {
		protected void setDefaultValue(Session loginSession, 
												 ChargeTransaction tx,
												 ChargeTransactionHeaderValue headerVal, 
												 PKSyncObject defObj)
			throws PelteRoException
		{
			headerVal.setFieldValueId(defObj.getId());
			headerVal.setFieldValueText(((ReferenceDataValue) defObj).getName());
		}
		
		protected PKSyncObject getOtherDefault(Session loginSession, 
												ChargeHeaderDefinition header, 
												ChargeTransaction tx, 
												String defaultValue)
			throws PelteRoException
		{
			if ("Now".equals(defaultValue)) {
				PKTimestamp now = new PKTimestamp();
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
				return new ReferenceDataValue(now.getHHTime(), sdf.format(now));
			}
			
			return null;
		}

		protected PKSyncObject getLastValue(Session loginSession, 
												ChargeHeaderDefinition header,
												ChargeTransaction tx, 
												ChargeTransactionHeaderValue lastValue, 
												ChargeTransaction last)
			throws PelteRoException
		{
			// Copies the last transaction's id and text unchanged into the new value.
			return new ReferenceDataValue(
				lastValue.getFieldValueId(),
				lastValue.getFieldValueText());
		}
	};

	static {
		// Runs after the defaulter fields above because static initialisation follows source
		// order; moved above them it would store nulls. One codeSetDefaulter and one
		// providerDefaulter instance serve several types.
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_CODESET), codeSetDefaulter);
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_BILLINGAREA), codeSetDefaulter);
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_SERVICESITE), codeSetDefaulter);
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_TEXT), freeTextDefaulter);
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_NUMERIC), freeTextDefaulter);
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_PROVIDER), providerDefaulter);
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_READONLYPROVIDER), providerDefaulter);
		defaulters.put(new Long(ChargeHeaderDefinition.TYPE_TIMESTAMP), timeDefaulter);
	}
 
 	/**
 	 * Orders by department name ignoring case; an exception becomes a RuntimeException.
 	 */
 	public static final Comparator COMPARATOR_DEPT =
 		new Comparator() {
         	public int compare (Object o1, Object o2) {
				try {
				 	return PKUtils.safeCompareIgnoreCase(
					 	((ChargeTransaction) o1).getBillingArea().getDepartment().getName(), 
					 	((ChargeTransaction) o2).getBillingArea().getDepartment().getName());
				} catch (PelteRoException e) {
					throw new RuntimeException("Error comparing ChargeTransactions");
				}
         	}
      	};
      	
	/**
	 * Orders by patient last name, then first name.
	 */
	public static final Comparator COMPARATOR_PATIENTNAME =
 		new Comparator() {
         	public int compare (Object o1, Object o2) {
				Patient p1 = ((ChargeTransaction) o1).getPatient();
				Patient p2 = ((ChargeTransaction) o2).getPatient();
				
				int result = Patient.COMPARATOR_LASTNAME.compare(p1, p2);
				if (result != 0) return result;
				result = Patient.COMPARATOR_FIRSTNAME.compare(p1, p2);
				if (result != 0) return result;
				
				return Patient.COMPARATOR_FIRSTNAME.compare(p1, p2);
         	}
      	};
      	
      /**
       * Orders by entered date through PKUtils.safeCompare.
       */
      public static final Comparator COMPARATOR_CREATETIME =
        new Comparator() {
        public int compare (Object o1, Object o2) {
        	return PKUtils.safeCompare(
           			((ChargeTransaction) o1).getEnteredDate(), 
           			((ChargeTransaction) o2).getEnteredDate());
        	}
      	};

      /**
       * Calls compareTo on the first transaction's submission date, so that date must be set.
       */
      public static final Comparator COMPARATOR_SUBMITDATE =
        new Comparator() {
        public int compare (Object o1, Object o2) {
          return (((ChargeTransaction) o1).getSubmissionDate()).compareTo(
            ((ChargeTransaction) o2).getSubmissionDate());
        	}
      };

      /**
       * Calls compareTo on the first transaction's service date, so that date must be set.
       */
      public static final Comparator COMPARATOR_SERVICEDATE =
        new Comparator() {
        public int compare (Object o1, Object o2) {
          return (((ChargeTransaction) o1).getServiceDate()).compareTo(
            ((ChargeTransaction) o2).getServiceDate());
        	}
      };

      /**
       * Compares last, first and middle names joined together, ignoring case; a transaction
       * without a billing provider uses the empty string and sorts first.
       */
      public static final Comparator COMPARATOR_PROVIDERNAME =
        new Comparator() {
        public int compare (Object o1, Object o2) {
		  Personnel p1 = ((ChargeTransaction) o1).getBillingProvider();
		  Personnel p2 = ((ChargeTransaction) o2).getBillingProvider();
		  String tx1Name = (null == p1) ? "" :
			p1.getLastName() + p1.getFirstName() + p1.getMiddleName();
		  String tx2Name = (null == p2) ? "" :
			p2.getLastName() + p2.getFirstName() + p2.getMiddleName();
          return tx1Name.compareToIgnoreCase(tx2Name);
        	}
      };

		/**
		 * Orders by BillingArea.COMPARATOR_NAME; an invalid-id exception is printed and the pair
		 * compares equal.
		 */
		public static final Comparator COMPARATOR_BILLINGAREA = 
			new Comparator() { 
				public int compare(Object o1, Object o2) {
					try { 
						return BillingArea.COMPARATOR_NAME.compare(
							((ChargeTransaction) o1).getBillingArea(), 
							((ChargeTransaction) o2).getBillingArea());
					} catch (PelteRoInvalidIdException e) { 
						e.printStackTrace();
					} 
					return 0;
				} 
			};

      public static final Comparator COMPARATOR_PATIENTMRN =
        new Comparator() {
        public int compare (Object o1, Object o2) {
			return Patient.COMPARATOR_MRN.compare(
				((ChargeTransaction) o1).getPatient(), 
				((ChargeTransaction) o2).getPatient());
        	}
      };

      /**
       * Orders by billing provider id; transactions without a provider sort before those with one,
       * and two without compare equal.
       */
      public static final Comparator COMPARATOR_PROVIDERNUM =
        new Comparator() {
        public int compare (Object o1, Object o2) {
		  Personnel p1 = ((ChargeTransaction) o1).getBillingProvider();
		  Personnel p2 = ((ChargeTransaction) o2).getBillingProvider();
		  try {
			  if (null != p1 && null != p2)
				  return (p1.getId() == p2.getId()) ? 0 :
					 (p1.getId() > p2.getId()) ? 1 : -1;
			  else
				  return (null == p1 && null == p2) ? 0 :
					 	(null != p1 && null == p2) ? 1 : -1;
		   } catch (PelteRoException e) {
				 e.printStackTrace();
				 throw new RuntimeException("Error comparing ChargeTransactions");
		   }
        	}
      };

		/**
		 * Orders by financial number; a missing account or number sorts before a present one.
		 */
		public static final Comparator COMPARATOR_ACCOUNT = new Comparator() {
			public int compare(Object o1, Object o2) {
				Account a1 = ((ChargeTransaction) o1).getAccount();
				Account a2 = ((ChargeTransaction) o2).getAccount();

				String fn1 = (a1 == null) ? null : a1.getFinancialNumber();
				String fn2 = (a2 == null) ? null : a2.getFinancialNumber();

				if (null != fn1 && null != fn2)
					return fn1.compareTo(fn2);
				else
					return (null == fn1 && null == fn2) ? 0
					: (null != fn1 && null == fn2) ? 1 : -1;
			}
		};

		/**
		 * Orders by the numeric status value.
		 */
		public static final Comparator COMPARATOR_STATUS = new Comparator() {
			public int compare(Object o1, Object o2) {
				long stat1 = ((ChargeTransaction) o1).getStatus();
				long stat2 = ((ChargeTransaction) o2).getStatus();
				return PKUtils.compareLongs(stat1, stat2);
			}
		};

		/**
		 * Orders by account location ignoring case.
		 */
		public static final Comparator COMPARATOR_ALPHALOCATION = 
		  new Comparator() {
			public int compare(Object o1, Object o2) {
				return PKUtils.safeCompareIgnoreCase(((ChargeTransaction) o1)
						.getAccount().getLocation(), ((ChargeTransaction) o2)
						.getAccount().getLocation());
			}
		};

	public String getApprovalCode() {
		return approvalCode;
	}

	public void setApprovalCode(String approvalCode) {
		this.approvalCode = approvalCode;
	}
	
	public boolean isOnHandheld() {
		return onHandheld;
	}

	public void setOnHandheld(boolean onHandheld) {
		this.onHandheld = onHandheld;
	}
	
}
