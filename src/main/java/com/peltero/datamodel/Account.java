/*
 * Holds one patient visit: identifying numbers, dates, location, insurance display text, six
 * personnel slots, and two id-keyed lists for personnel relationships and dynamic properties. Most
 * string and date setters reject null, while the personnel setters swap null for an empty
 * Personnel, so the delegating name, user-name and id accessors can use a slot without checks.
 * getHHFieldValue turns a numeric field id into display text built from these fields.
 * matchesCriteria and matchesAnyCriteria test the account against filter criteria through its
 * relationships, nurse unit and dynamic properties, and RoundingOrderComparator orders patients by
 * the sort order of their current account's nurse unit.
 */
package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.utils.Logic;
import com.peltero.utils.PKComparator;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.web.WebUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cloneable through clone(), which rebuilds both id-keyed lists so that a copy can add or drop
 * entries without touching the original's lists.
 */
public class Account extends PKSyncObject implements Cloneable,
		AssociatedPersonnel {
	public final static String MEANING_INSURANCE_COMPANY = "Company";
	public final static String MEANING_INSURANCE_STREET1 = "Street1";
	public final static String MEANING_INSURANCE_STREET2 = "Street2";
	public final static String MEANING_INSURANCE_CITY = "City";
	public final static String MEANING_INSURANCE_STATE = "State";
	public final static String MEANING_INSURANCE_ZIP = "ZIP";
	public final static String MEANING_INSURANCE_PHONE = "Phone";
	public final static String MEANING_INSURANCE_TYPE = "Type";
	public final static String MEANING_INSURANCE_POLICY = "Policy";
	public final static String MEANING_INSURANCE_GROUPAUTHORIZATION = "GroupAuthorization";
	public final static String MEANING_INSURANCE_GUARANTOR_NAME = "GuarantorName";
	public final static String MEANING_INSURANCE_GUARANTOR_RELATIONSHIP = "GuarantorRelationship";
	public final static String MEANING_INSURANCE_GUARANTOR_SEX = "GuarantorSex";
	public final static String MEANING_INSURANCE_GUARANTOR_DOB="GuarantorDOB";
	public final static String MEANING_INSURANCE_GUARANTOR_EFFECTIVEDATE="GuarantorEffectiveDate";
	
	/**
	 * Copied onto each relationship added through addAccountPrsnlRelationshipGenId, so it must be
	 * set before that call unless the relationship already carries a sync parent id.
	 */
	private String visitNumber;

	private String patientNumber;
	
	/**
	 * Base for the days-since-arrival value in getHHFieldValue and the key of
	 * COMPARATOR_ADMITDATE; null until setArriveDate, which refuses null.
	 */
	private PKTimestamp arriveDate;

	/**
	 * Stays null until set; while null, isDischarged is false and the discharge fields of
	 * getHHFieldValue yield null.
	 */
	private PKTimestamp dischargeDate = null;

	private String financialNumber;

	private String reasonForVisit;

	/**
	 * Zero means not yet assigned: getPatientId throws until setPatientId stores a positive id.
	 */
	private long patientId = 0;

	/**
	 * Relationships held by id; matchesCriteria searches it by personnel id and type id, and
	 * isUserRelationship may replace it with a narrower list.
	 */
	private AccountPrsnlRelationshipList acctPrsnlReltns = new AccountPrsnlRelationshipList();

	/**
	 * Searched by id both for membership in a reference data set and for filter criteria whose
	 * type is neither relationship nor location.
	 */
	private DynamicPropertyList dynamicProps = new DynamicPropertyList();

	private String extra;

	private String location;

	/**
	 * Compared against Location ids by RoundingOrderComparator and against location criteria in
	 * matchesCriteria; setNurseUnitId allows zero but not negative values.
	 */
	private long nurseUnitId;

	private String nurseUnitMnemonic;

	private String nurseUnitName;

	private int insuranceType;
		
	/**
	 * Each personnel slot starts as an empty Personnel and its setter replaces null with a new
	 * one, so the slot is never null and the delegating accessors need no null checks.
	 */
	private Personnel admittingPrsnl = new Personnel();

	private Personnel attendingPrsnl = new Personnel();

	private Personnel familyPrsnl = new Personnel();

	private Personnel primaryCarePrsnl = new Personnel();
	
	private Personnel otherPrsnl = new Personnel();
	
	private Personnel referringPrsnl = new Personnel();
	
	private boolean important;
	
	private boolean manuallyRemoved;
	
	private boolean addedOnHandheld;
	
	private String referralCode = null;

	private PKTimestamp injuryDate = null;

	private String medicalService;

	private String financialClass;
	
	private PKTimestamp apptDateTime;
	
	public boolean getImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}
	
	
	/**
	 * @return Returns the manually removed boolean value
	 */
	public boolean getManuallyRemoved() {
		return manuallyRemoved;
	}

	/**
	 * Sets the manually removed boolean value
	 * @param manuallyRemoved
	 */
	public void setManuallyRemoved(boolean manuallyRemoved) {
		this.manuallyRemoved = manuallyRemoved;
	}
	
	
	/**
	 * Returns a boolean indicating whether the account was added to the handheld
	 */
	public boolean getAddedOnHandheld() {
		return addedOnHandheld;
	}
	
	/**
	 * Sets a boolean indicating whether the account is added on the handheld
	 * @param addedOnHandheld
	 */
	public void setAddedOnHandheld(boolean addedOnHandheld) {
		this.addedOnHandheld = addedOnHandheld;
	}
	
	public Account() {
		super();
	}

	/**
	 * Passes the id to PKSyncObject; the other fields keep their declared defaults, so patientId
	 * is still 0 and getPatientId throws until it is set.
	 */
	public Account(long Id) {
		super(Id);
	}

	/**
	 * Returns the id of the referring (3), admitting (7) or attending (6) personnel.
	 */
	public long getPersonnel(long personnelTypeId) {
		// Any other type id falls through to 0, which callers cannot tell apart from a slot whose
		// personnel id is 0.
		if (personnelTypeId == 3) {
			return referringPrsnl.getIdNoException();
		}
		else if (personnelTypeId == 7) {
			return admittingPrsnl.getIdNoException();
		}
		else if (personnelTypeId == 6) {
			return attendingPrsnl.getIdNoException();
		}
		return 0;
	}
	
	/**
	 * Collects the referring, admitting and attending personnel in that order, skipping any slot
	 * whose id is 0; the family, primary care and other slots are never included.
	 */
	public PersonnelList getAssociatedPersonnel() throws PelteRoException
	{
		PersonnelList persList = new PersonnelList();
		if (referringPrsnl.getIdNoException() != 0) {
			persList.add(referringPrsnl);
		}
		if (admittingPrsnl.getIdNoException() != 0) {
			persList.add(admittingPrsnl);
		}
		if (attendingPrsnl.getIdNoException() != 0) {
			persList.add(attendingPrsnl);
		}
		return persList;
	}
	

	public String getFinancialNumber() {
		return this.financialNumber;
	}

	public long getPatientId() throws PelteRoInvalidIdException {
		// The exception message appends the whole account through toString, which also prints the
		// relationship list and personnel.
		if (this.patientId <= 0) {
			throw new PelteRoInvalidIdException(
					"Account.getPatientId():Invalid PatientId in account: "
							+ this);
		}
		return this.patientId;
	}

	public String getReasonForVisit() {
		return this.reasonForVisit;
	}

	public String getVisitNumber() {
		return visitNumber;
	}

	public String getPatientNumber() {
		return patientNumber;
	}

	/**
	 * Tests the Patient field constants in turn and uses the first one equal to fieldId; an id
	 * matching none, or a date field whose date is null, yields null. Personnel fields give the
	 * slot's full name, and the insurance type field gives insuranceDisplay rather than
	 * insuranceType.
	 */
	public String getHHFieldValue(long fieldId) throws PelteRoException {
		String value = null;
		if (Patient.HHFIELD_INJURYDATE == fieldId){
			if (null != getInjuryDate()){
			value = getInjuryDate().toDateSlashString();
			}
		}
		else if (Patient.HHFIELD_APPTDATETIME == fieldId){
			value = WebUtils.formatDateTime(getAppointmentDateTime());
		}
		else if(Patient.HHFIELD_APPTTIME == fieldId){
			// Formats the same apptDateTime timestamp as the branch above, since
			// getAppointmentTime returns that field, but as a time only.
			value = WebUtils.formatTime(getAppointmentTime());
		}
		else if (Patient.HHFIELD_PRIMARYDOC == fieldId){
			value = getPrimaryCarePrsnlName();
		}
		else if (Patient.HHFIELD_REFERRALCODE == fieldId){
			value = getReferralCode();
		}
		else if (Patient.HHFIELD_ADMITTING == fieldId){
			value = getAdmittingPrsnlName();
		}
		else if (Patient.HHFIELD_ATTENDING == fieldId){
			value = getAttendingPrsnlName();
		}
		else if (Patient.HHFIELD_REFERRING == fieldId){
			value = getReferringPrsnlName();
		}
		else if (Patient.HHFIELD_REASONFORVISIT == fieldId){
			value = getReasonForVisit();
		}
		else if (Patient.HHFIELD_LOCATION == fieldId){
			value = getLocation();
		}
		else if (Patient.HHFIELD_FINNUMBER == fieldId){
			value = getFinancialNumber();
		}
		else if (Patient.HHFIELD_ARRIVEDATE == fieldId){
			if (null != getArriveDate()){
			value = getArriveDate().toDateSlashString();
			}
		}
		else if (Patient.HHFIELD_DAYSSINCEARRIVAL == fieldId){
			// days since arrival
			if (null != getArriveDate()){
			// Whole days by integer division of the millisecond difference, truncated toward zero:
			// an arrival 36 hours ago gives 129600000 / 1000 / 60 / 60 / 24 = 1, so "1"; an arrive
			// date later than now gives zero or a negative count.
			long now = (new PKTimestamp()).getTime();
			value = String.valueOf(((now - getArriveDate().getTime())/ 1000 / 60 / 60 / 24));
			}
		}
		else if (Patient.HHFIELD_DISCHARGEDATE == fieldId){
			if (null != getDischargeDate()){
			value = getDischargeDate().toDateSlashString();
			}
		}
		else if (Patient.HHFIELD_INSTYPE == fieldId){
			value = getInsuranceDisplay();
		}
		else if (Patient.HHFIELD_DAYSSINCEDISCHARGE == fieldId){
			// days since discharge
			if (null != getDischargeDate()){
			// Same truncated day count as for arrival, measured from the discharge date; a
			// discharge date later than now gives zero or a negative number.
			long now = (new PKTimestamp()).getTime();
			value = String.valueOf(((now - getDischargeDate().getTime())/ 1000 / 60 / 60 / 24));
			}
		}
		return value;
	}

	/**
	 * Like the other string and date setters here, rejects null with
	 * PelteRoIllegalArgumentException and leaves the previous value in place.
	 */
	public void setFinancialNumber(String newFinancialNumber)
			throws PelteRoIllegalArgumentException {
		if (newFinancialNumber != null) {
			this.financialNumber = newFinancialNumber;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setFinancialNumber: FinancialNumber cannot be set to null");
		}
	}

	public void setPatientId(long newPatientId)
			throws PelteRoInvalidIdException {
		// Zero and negative ids are rejected, so once set, getPatientId only ever returns a
		// positive id.
		if (newPatientId <= 0) {
			throw new PelteRoInvalidIdException(
					"Account.setPatientId: Invalid PatientId in account");
		}
		this.patientId = newPatientId;
	}

	public void setReasonForVisit(String newReasonForVisit)
			throws PelteRoIllegalArgumentException {
		if (newReasonForVisit != null) {
			this.reasonForVisit = newReasonForVisit;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setReasonForVisit: ReasonForVisit cannot be null");
		}
	}

	public void setVisitNumber(String newVisitNumber)
			throws PelteRoIllegalArgumentException {
		if (newVisitNumber != null) {
			visitNumber = newVisitNumber;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setVisitNumber: VisitNumber cannot be set to null");
		}
	}

	public void setPatientNumber(String newPatientNumber)
			throws PelteRoIllegalArgumentException {
		if (newPatientNumber != null) {
			patientNumber = newPatientNumber;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setPatientNumber: patientNumber cannot be set to null");
		}
	}

	public PKTimestamp getArriveDate() {
		return this.arriveDate;
	}

	public PKTimestamp getDischargeDate() {
		return this.dischargeDate;
	}

	/**
	 * True only when a discharge date is set and is at or before the current time; a discharge
	 * date in the future counts as not yet discharged.
	 */
	public boolean isDischarged() {
		if (dischargeDate == null) {
			return false;
		} else if (dischargeDate.getTime() <= PKTimestamp.newInstance()
				.getTime()) {
			return true;
		} else {
			return false;
		}
	}

	public String getExtra() {
		return this.extra;
	}

	/**
	 * Retrieves the medicalservice dynamic property for this account.
	 */
	public DynamicProperty getMedicalService(Session sessId, SemanticStack ss)
			throws PelteRoException {
		// Resolves the code set id registered under the name MedicalService, fetches that set
		// through the session's reference data access and delegates to the set-based overload.
		ReferenceDataSetAccess refDataSetAccess = Accessors.getInstance().getReferenceDataSetAccess(sessId);
		ReferenceDataSet MedicalServiceSet =  refDataSetAccess.findCodeSetByCodeSetId(ReferenceDataSetManager.getInstance().lookupId("MedicalService"), ss);
		return getMedicalService(MedicalServiceSet);
	}

	public DynamicProperty getMedicalService(ReferenceDataSet medicalServiceSet) throws PelteRoException {
		return findPropertyInSet(medicalServiceSet);
	}

	/**
	 * Retrieves the financialclass dynamic property for this account.
	 */
	public DynamicProperty getFinancialClass(Session sessId, SemanticStack ss)
			throws PelteRoException {
		// Same path as the session-based getMedicalService, but with the code set registered as
		// Financialclass, spelled exactly so for the lookup.
		ReferenceDataSetAccess refDataSetAccess = Accessors.getInstance().getReferenceDataSetAccess(sessId);
		ReferenceDataSet financialClassSet =  refDataSetAccess.findCodeSetByCodeSetId(ReferenceDataSetManager.getInstance().lookupId("Financialclass"), ss);
		return getFinancialClass(financialClassSet);
	}

	public DynamicProperty getFinancialClass(ReferenceDataSet financialClassSet) throws PelteRoException {
		return findPropertyInSet(financialClassSet);
	}

	/**
	 * Walks the dynamic properties in list order and returns the first whose id appears in the
	 * set's value list, or null when none does; with no dynamic properties the set is never read.
	 */
	private DynamicProperty findPropertyInSet(ReferenceDataSet referenceSet)
			throws PelteRoException {
		for (Iterator iter = dynamicProps.iterator(); iter.hasNext();) {
			DynamicProperty dynProp = (DynamicProperty) iter.next();			
			ReferenceDataValueList refValues = referenceSet.getReferenceDataValueList();
			if (refValues.contains(dynProp.getId())) {
				return dynProp;
			}
		}
		return null;
	}

	public void setArriveDate(PKTimestamp newArriveDate)
			throws PelteRoIllegalArgumentException {
		if (newArriveDate != null) {
			this.arriveDate = newArriveDate;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setArriveDate: ArriveDate cannot be null");
		}
	}

	public void setDischargeDate(PKTimestamp newDischargeDate)
			throws PelteRoIllegalArgumentException {
		if (newDischargeDate != null) {
			this.dischargeDate = newDischargeDate;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setDischargeDate: DischargeDate cannot be set to null");
		}
	}

	public void setExtra(String newExtra)
			throws PelteRoIllegalArgumentException {
		if (newExtra != null) {
			this.extra = newExtra;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setExtra: Extra cannot be set to null");
		}
	}

	public long getAdmittingPrsnlId() {
		return admittingPrsnl.getIdNoException();
	}

	public long getAttendingPrsnlId() {
		return attendingPrsnl.getIdNoException();
	}

	public String getLocation() {
		return this.location;
	}

	public long getNurseUnitId() {
		return this.nurseUnitId;
	}

	public String getNurseUnitName() {
		return nurseUnitName;
	}

	/**
	 * Adds without checking for an existing id; addAccountPrsnlRelationshipGenId does that check
	 * before calling here.
	 */
	public void addAccountPrsnlRelationship(
			AccountPrsnlRelationship Relationship) throws PelteRoException {
		if (Relationship != null) {
			acctPrsnlReltns.add(Relationship);
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setAccountPrsnlRelationship: AccountPrsnlRelationship cannot be null");
		}
	}

	/**
	 * Returns silently without changes when the personnel has no positive id, user name or user
	 * number, or when the relationship has neither a type id nor a meaning. Otherwise the
	 * relationship must arrive without an id and with a sync parent id or this account's
	 * visitNumber set; it is stamped with visitNumber, which may be null when a parent id exists,
	 * before its id is generated, and is added only if no held relationship already has that id.
	 */
	public void addAccountPrsnlRelationshipGenId(Log log,
			AccountPrsnlRelationship rel) throws PelteRoException {
		// rules, the personnel id, user number or name must be supplied and
		// either the type id or the meaning
		if ((rel.getPersonnel().getIdNoException() > 0)
				|| (rel.getPersonnel().getUserName() != null)
				|| (rel.getPersonnel().getUserNumber() != null)) {
			if ((rel.getTypeIdNoException() == 0) && (rel.getMeaning() == null)) {
				return;
			}
			// the rel id must not be set at this point
			Logic.assertTrue(rel.getIdNoException() == 0);
			// We assert if either the parent id or the master visitNumber is set
			Logic.assertTrue((rel.getSyncParentId() != 0)
					|| (this.visitNumber != null));
			rel.setVisitNumber(this.visitNumber);
			Logic.assertTrue((rel.getTypeIdNoException() != 0)
					|| (rel.getMeaning() != null));
			rel.setId(UniqueIdGenerator.getGlobalInstance().getUniqueId(log,
					rel));
			if (!acctPrsnlReltns.contains(rel.getId())) {
				addAccountPrsnlRelationship(rel);
			}
		}
	}

	/**
	 * Writes into the current admitting Personnel object rather than replacing it, so a Personnel
	 * passed earlier to setAdmittingPrsnl changes too; the other slots' id, name and user setters
	 * behave the same way.
	 */
	public void setAdmittingPrsnlId(long newAdmittingPrsnlId)
			throws PelteRoException {
		admittingPrsnl.setId(newAdmittingPrsnlId);
	}

	public void setAdmittingPrsnlName(String name) throws PelteRoException {
		admittingPrsnl.setFullName(name);
	}

	public String getAdmittingPrsnlName() throws PelteRoException {
		return admittingPrsnl.getFullName();
	}

	public void setAdmittingPrsnlUserName(String n)
			throws PelteRoException {
		admittingPrsnl.setUserName(n);
	}

	public String getAdmittingPrsnlUserName() throws PelteRoException {
		return admittingPrsnl.getUserName();
	}

	public void setAdmittingPrsnlUserNumber(String n)
			throws PelteRoException {
		admittingPrsnl.setUserNumber(n);
	}

	public String getAdmittingPrsnlUserNumber() throws PelteRoException {
		return admittingPrsnl.getUserNumber();
	}

	public Personnel getAdmittingPrsnl() throws PelteRoException {
		return admittingPrsnl;
	}
	/**
	 * A null argument installs a new empty Personnel instead of null; the attending, referring,
	 * family, other and primary care setters do the same.
	 */
	public void setAdmittingPrsnl(Personnel admit) {		
		if (admit != null) {
			this.admittingPrsnl = admit;
		} else {
			this.admittingPrsnl = new Personnel();
		}		
	}		

	public void setAttendingPrsnlId(long newAttendingPrsnlId)
			throws PelteRoException {
		attendingPrsnl.setId(newAttendingPrsnlId);
	}

	public void setAttendingPrsnlName(String name) throws PelteRoException {
		attendingPrsnl.setFullName(name);
	}

	public String getAttendingPrsnlName() {
		return attendingPrsnl.getFullName();
	}

	public void setAttendingPrsnlUserName(String n)
			throws PelteRoException {
		attendingPrsnl.setUserName(n);
	}

	public String getAttendingPrsnlUserName() {
		return attendingPrsnl.getUserName();
	}

	public void setAttendingPrsnlUserNumber(String n)
			throws PelteRoException {
		attendingPrsnl.setUserNumber(n);
	}

	public String getAttendingPrsnlUserNumber() {
		return attendingPrsnl.getUserNumber();
	}

	public Personnel getAttendingPrsnl() {
		return attendingPrsnl;
	}

	public void setAttendingPrsnl(Personnel attend) {
		if (attend != null) {
			this.attendingPrsnl = attend;
		} else {
			this.attendingPrsnl = new Personnel();
		}		
	}

	public void setDynamicProperty(DynamicProperty dynamicProp)
			throws PelteRoException {
		// An id of 0 is replaced by the list size plus one, so a property added to a list already
		// holding two entries gets id 3; a nonzero id is kept as given.
		if (dynamicProp.getIdNoException() == 0) {
			dynamicProp.setId(this.dynamicProps.size() + 1);
		}
		if (dynamicProp != null) {
			this.dynamicProps.add(dynamicProp);
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setDynamicProperty: DynamicProp cannot be null");
		}
	}

	public void setLocation(String newLocation)
			throws PelteRoIllegalArgumentException {
		if (newLocation != null) {
			this.location = newLocation;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setLocation: Location cannot be null");
		}
	}

	public void setNurseUnitId(long newNurseUnitId)
			throws PelteRoIllegalArgumentException {
		if (newNurseUnitId >= 0) {
			this.nurseUnitId = newNurseUnitId;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setNurseUnitId: NurseUnitId cannot be <0");
		}
	}

	/**
	 * Unlike the other string setters, accepts null.
	 */
	public void setNurseUnitName(String newNurseUnitName)
			throws PelteRoIllegalArgumentException {
		this.nurseUnitName = newNurseUnitName;	
	}

	public long getReferringPrsnlId() {
		return referringPrsnl.getIdNoException();
	}

	public void setReferringPrsnlId(long newReferringPrsnlId)
			throws PelteRoException {
		referringPrsnl.setId(newReferringPrsnlId);
	}

	public void setReferringPrsnlName(String refername)
			throws PelteRoException {
		referringPrsnl.setFullName(refername);
	}

	public String getReferringPrsnlName() {
		return referringPrsnl.getFullName();
	}

	public void setReferringPrsnlUserName(String n)
			throws PelteRoException {
		referringPrsnl.setUserName(n);
	}

	public String getReferringUserName() {
		return referringPrsnl.getUserName();
	}

	public void setReferringPrsnlUserNumber(String n)
			throws PelteRoException {
		referringPrsnl.setUserNumber(n);
	}

	public String getReferringUserNumber() {
		return referringPrsnl.getUserNumber();
	}

	public Personnel getReferringPrsnl() {
		return referringPrsnl;
	}

	public void setReferringPrsnl(Personnel refer) {
		if (refer != null) {
			this.referringPrsnl = refer;
		} else {
			referringPrsnl = new Personnel();
		}
	}

	/**
	 * Returns the held list itself, so changes made through it affect this account;
	 * getDynamicPropertyList does the same for the properties.
	 */
	public AccountPrsnlRelationshipList getAccountPrsnlRelationshipList() {
		return this.acctPrsnlReltns;
	}

	public ArrayList getAccountPrsnlRelationships() {
		return acctPrsnlReltns.toArrayList();
	}

	public ArrayList getDynamicProperties() {
		return dynamicProps.toArrayList();
	}

	public DynamicPropertyList getDynamicPropertyList() {
		return dynamicProps;
	}

	/**
	 * Replaces the list wholesale; clone and isUserRelationship both go through here.
	 */
	public void setAccountPrsnlRelationshipList(
			AccountPrsnlRelationshipList reltns)
			throws PelteRoIllegalArgumentException {
		if (reltns != null) {
			this.acctPrsnlReltns = reltns;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setAccountPrsnlRelationshipList: AccountPrsnlRelationshipList cannot be null");
		}
	}

	public void setDynamicPropertyList(DynamicPropertyList newDynamicProps)
			throws PelteRoIllegalArgumentException {
		if (newDynamicProps != null) {
			this.dynamicProps = newDynamicProps;
		} else {
			throw new PelteRoIllegalArgumentException(
					"Account.setDynamicPropertyList: DynamicPropertyList cannot be null");
		}
	}

	/*
	 * Sets accountPrsnlRelationship list to contain only current user's relationship.
	 */
	public boolean isUserRelationship(PKPersonnel prsnl) throws PelteRoException {
		// A false result leaves the relationship list unchanged; which relationships count as the
		// user's is decided by getAccountPrsnlRelationshipList(prsnl) on the held list.
		if (prsnl == null) {
			throw new PelteRoIllegalArgumentException("PKPersonnel cannot be null");
		}
		// Get the AccountPrsnlRelationshipList for the Relationships matching the user
		AccountPrsnlRelationshipList userRels = getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipList(prsnl);
		
		// Set the AccountPrsnlRelationshipList only if the user is on the list
		if (userRels == null || userRels.isEmpty()) {
			return false;
		} else {
			// Every relationship not matching prsnl is dropped from this account from here on.
			setAccountPrsnlRelationshipList(userRels);
			return true;
		}
	}

	/**
	 * Starts from super.clone(), then gives the copy new relationship and property lists filled,
	 * in the same order, with clones of each element; fields other than these two lists stay as
	 * super.clone() produced them.
	 */
	public Object clone() throws CloneNotSupportedException {
		try {
			Account copy = (Account) super.clone();

			// Deep Copy of the collections
			AccountPrsnlRelationshipList reltnsCopy = new AccountPrsnlRelationshipList();
			copy.setAccountPrsnlRelationshipList(reltnsCopy);
			for (Iterator iter = acctPrsnlReltns.iterator(); iter.hasNext();) {
				AccountPrsnlRelationship reltn = (AccountPrsnlRelationship) iter
						.next();
				AccountPrsnlRelationship copyReltn = (AccountPrsnlRelationship) reltn
						.clone();
				reltnsCopy.add(copyReltn);
			}
			DynamicPropertyList propsCopy = new DynamicPropertyList();
			copy.setDynamicPropertyList(propsCopy);
			for (Iterator iter = dynamicProps.iterator(); iter.hasNext();) {
				DynamicProperty prop = (DynamicProperty) iter.next();
				DynamicProperty copyProp = (DynamicProperty) prop.clone();
				propsCopy.add(copyProp);
			}

			return copy;
		} catch (PelteRoException e) {
			// Compared to the clone contract, CloneNotSupportedException is never thrown here; a
			// PelteRoException from an element clone surfaces as an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Orders accounts by arrive date through PKUtils.safeCompare; both arguments must be Accounts
	 * or the cast fails.
	 */
	public static final Comparator COMPARATOR_ADMITDATE = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompare(((Account) o1).getArriveDate(),
					((Account) o2).getArriveDate());
		}
	};
	
	/**
	 * Orders Patient objects, not Accounts, by the sort order of the Location whose id equals the
	 * nurse unit id of each patient's current account. The constructor builds that comparator and
	 * registers it in subComparators under roundingOrderKey.
	 */
	public static class RoundingOrderComparator extends PKComparator {
		private LocationList locations = null;
		
		public RoundingOrderComparator (LocationSet roundingOrder) throws PelteRoException {
			// Uses a fresh map and no sub list, with roundingorder as both the key and the sort
			// order.
			this(roundingOrder, "roundingorder", new HashMap(), null, "roundingorder");
		}
		
		public RoundingOrderComparator(LocationSet roundingOrder, String roundingOrderKey, Map subComparators, PKList subList, String sortOrder) throws PelteRoException {
			super(subComparators, subList, sortOrder);
			if (null != roundingOrder) {
				this.locations = roundingOrder.getLocationList();
			}
			
			//a simple sort by rounding order
			Comparator comparator;
			if (null != locations && !locations.isEmpty()) {
				// Sorts the list obtained from the set in place by location sort order before the
				// comparator starts using it.
				locations.sort(Location.COMPARATOR_SORTORDER);
				comparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						Location l1 = null;
						Location l2 = null;
						// Lookup failures are rethrown unchecked because Comparator.compare cannot
						// throw PelteRoException.
						try {
							l1 = (Location) locations.getObjectById(((Patient) o1).getCurrentAccount().getNurseUnitId());
							l2 = (Location) locations.getObjectById(((Patient) o2).getCurrentAccount().getNurseUnitId());
						} catch (PelteRoException e) {
							e.printStackTrace();
							throw new RuntimeException("Error comparing rounding orders: " + e.getMessage());
						}
						if (null != l1 && null != l2) {
							return PKUtils.compareInts(l1.getSortOrder(), l2.getSortOrder());
						} else {
							//push the nulls
							return 0 - PKUtils.compareNulls(l1, l2);
						}
					}
				};
			} else {
				// Without locations every pair compares equal, so this key never separates two
				// patients.
				comparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						return 0;
					}
				};
			}
			// Registered after super() has already received the map, so the entry lands in the
			// same map object the base comparator was given.
			subComparators.put(roundingOrderKey, comparator);
		}
	}

	/*
	 * Every criteria type in use by the filter must match; within a type any
	 * single value is enough.
	 */
	public boolean matchesCriteria(PKPersonnel user, PlDataFilter filter) throws PelteRoException {
		// Relationship criteria match when some relationship has the user's personnel id and the
		// criterion id as type id; location criteria match the nurse unit id; criteria of any
		// other type match a dynamic property id. Types in use with no criteria are skipped, so a
		// filter without criteria matches. For example, location criteria 10 and 11 plus
		// relationship criterion 5 match an account on unit 11 only if the user also holds a
		// type-5 relationship to it.
		boolean matchBetween = true;
		long relCodeSetId = ReferenceDataSetManager.getInstance().lookupId("RelationshipTypes");
		long locCodeSetId = ReferenceDataSetManager.getInstance().lookupId("Location");
		for (Iterator typeIter = filter.typesInUse().iterator(); typeIter.hasNext() && matchBetween;) {
			long typeId = ((Long) typeIter.next()).longValue();
			ReferenceDataValueList criteria = filter.getCriteriaByType(typeId);
			if (criteria == null || criteria.size() == 0) {
				continue;
			}
			boolean matchWithin = false;
			for (Iterator iter = criteria.iterator(); iter.hasNext();) {
				ReferenceDataValue critter = (ReferenceDataValue) iter.next();
				if (typeId == relCodeSetId) {
					// Copied into finals so the anonymous Match can read them.
					final long userId = user.getId();
					final long critterId = critter.getId();
					if (acctPrsnlReltns.containsMatch(new PKSyncObjectList.Match() {
						public boolean match(PKSyncObject obj) throws PelteRoException {
							return ((AccountPrsnlRelationship) obj).getPersonnelId() == userId
									&& ((AccountPrsnlRelationship) obj).getTypeId() == critterId;
						}
					})) {
						matchWithin = true;
						break;
					}
				} else if (typeId == locCodeSetId) {
					if (getNurseUnitId() == critter.getId()) {
						matchWithin = true;
						break;
					}
				} else {
					if (dynamicProps.contains(critter.getId())) {
						matchWithin = true;
						break;
					}
				}
			}
			// One unmatched type ends the test at once with false; the remaining types are not
			// checked.
			if (!matchWithin) {
				matchBetween = false;
				return matchBetween;
			}
		}
		return matchBetween;
	}
	
	/**
	 * Plain flag; nothing in this class reads or writes it besides its accessors.
	 */
	private boolean filtered;

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	/**
	 * Keeps the account when filters is null or empty, and otherwise when at least one filter
	 * matches in full; filters after the first match are not evaluated.
	 */
	public boolean matchesAnyCriteria(PKPersonnel user, PlDataFilterList filters) throws PelteRoException {
		boolean keep = false;
		if (filters == null || filters.size() == 0) {
			keep = true;
		} else {
			for (Iterator fIter = filters.iterator(); fIter.hasNext();){
				PlDataFilter filter = (PlDataFilter)fIter.next();
				if (this.matchesCriteria(user, filter)) {
					keep = true;
					//keep the first filter match
					break;
				}
			}
		}
		return keep;
	}

	public int getInsuranceType() {
		return this.insuranceType;
	}

	public void setInsuranceType(int newInsuranceType) {
		this.insuranceType = newInsuranceType;
	}

	/**
	 * Package-private display text returned by getHHFieldValue for the insurance type field; it is
	 * set on its own, and nothing here derives it from insuranceType.
	 */
	String insuranceDisplay;
	public String getInsuranceDisplay() {
		return this.insuranceDisplay;
	}
	public void setInsuranceDisplay(String display) {
		this.insuranceDisplay = display;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public PKTimestamp getInjuryDate() {
		return this.injuryDate;
	}
	
	public void setInjuryDate(PKTimestamp injuryDate) {
		this.injuryDate = injuryDate;
	}

	/**
	 * Used in the getPatientId exception message; it prints the relationship list and three of the
	 * six personnel slots: admitting, attending and referring.
	 */
	public String toString() {
		String retVal = "Account with: " + super.toString() + " PatientId: "
				+ this.patientId + " PatientNumber: " + this.patientNumber
				+ " VisitNumber: " + this.visitNumber + " ArriveDate: "
				+ this.arriveDate + " DischargeDate: " + this.dischargeDate
				+ " Location: " + this.location + " NurseUnitId: "
				+ this.nurseUnitId + " ReferralCode: " + this.referralCode
				+ " InjuryDate: " + this.injuryDate
				+ " AccountPrsnlRelationships: " + this.acctPrsnlReltns
				+ " AdmittingPrsnl " + this.admittingPrsnl
				+ " AttendingPrsnl: " + this.attendingPrsnl
				+ " ReferringPrsnl: " + this.referringPrsnl;
		return retVal;
	}

	public long getOtherPrsnlId() {
		return getOtherPrsnl().getIdNoException();
	}

	/**
	 * Sets the id of the other personnel slot, the value getOtherPrsnlId returns.
	 */
	public void setOtherPrsnlTypeId(long newOtherPrsnlIdId)
			throws PelteRoException {
		getOtherPrsnl().setId(newOtherPrsnlIdId);
	}

	public void setOtherPrsnlName(String n) throws PelteRoException {
		getOtherPrsnl().setFullName(n);
	}

	public String getOtherPrsnlName() throws PelteRoException {
		return getOtherPrsnl().getFullName();
	}

	public void setOtherPrsnlUserName(String n) throws PelteRoException {
		getOtherPrsnl().setUserName(n);
	}

	public String getOtherPrsnlUserName() throws PelteRoException {
		return getOtherPrsnl().getUserName();
	}

	public void setOtherPrsnlUserNumber(String n)
			throws PelteRoException {
		getOtherPrsnl().setUserNumber(n);
	}

	public String getOtherPrsnlUserNumber() throws PelteRoException {
		return getOtherPrsnl().getUserNumber();
	}

	
	public long getFamilyPrsnlId() {
		return getFamilyPrsnl().getIdNoException();
	}

	/**
	 * Sets the id of the family personnel slot, the value getFamilyPrsnlId returns.
	 */
	public void setFamilyPrsnlTypeId(long newFamilyPrsnlIdId)
			throws PelteRoException {
		getFamilyPrsnl().setId(newFamilyPrsnlIdId);
	}

	public void setFamilyPrsnlName(String n) throws PelteRoException {
		getFamilyPrsnl().setFullName(n);
	}

	public String getFamilyPrsnlName() throws PelteRoException {
		return getFamilyPrsnl().getFullName();
	}

	public void setFamilyPrsnlUserName(String n) throws PelteRoException {
		getFamilyPrsnl().setUserName(n);
	}

	public String getFamilyPrsnlUserName() throws PelteRoException {
		return getFamilyPrsnl().getUserName();
	}

	public void setFamilyPrsnlUserNumber(String n)
			throws PelteRoException {
		getFamilyPrsnl().setUserNumber(n);
	}

	public String getFamilyPrsnlUserNumber() throws PelteRoException {
		return getFamilyPrsnl().getUserNumber();
	}

	
	public String getMedicalServiceName() {
		return medicalService;
	}

	public void setMedicalServiceName(String medicalService) {
		this.medicalService = medicalService;
	}

	public String getFinancialClassName() {
		return financialClass;
	}

	public void setFinancialClassName(String financialClass) {
		this.financialClass = financialClass;
	}

	public PKTimestamp getAppointmentDateTime() {
		return apptDateTime;
	}

	public void setAppointmentDateTime(PKTimestamp stmp) {
		this.apptDateTime= stmp;
	}
	
	/**
	 * Returns the same timestamp as getAppointmentDateTime; there is no separate time field.
	 */
	public PKTimestamp getAppointmentTime() {
		return apptDateTime;
	}

	public void setAppointmentTime(PKTimestamp stmp) {
		// the appointment time is held in the appointment date time
	}
	
	public Personnel getFamilyPrsnl() {
		return familyPrsnl;
	}
	public void setFamilyPrsnl(Personnel prsnl) {
		if (prsnl != null) {
			this.familyPrsnl = prsnl;
		} else {
			this.familyPrsnl = new Personnel();
		}		
	}
	
	public Personnel getOtherPrsnl() {
		return otherPrsnl;
	}
	public void setOtherPrsnl(Personnel prsnl) {
		if (prsnl != null) {
			this.otherPrsnl = prsnl;
		} else {
			this.otherPrsnl = new Personnel();
		}		
	}
	
	public Personnel getPrimaryCarePrsnl() {
		return primaryCarePrsnl;
	}
	public void setPrimaryCarePrsnl(
			Personnel prsnl) {
		if (prsnl != null) {
			this.primaryCarePrsnl = prsnl;
		} else {
			this.primaryCarePrsnl = new Personnel();
		}		
	}
	
	public long getPrimaryCarePrsnlId() {
		return getPrimaryCarePrsnl().getIdNoException();
	}

	public void setPrimaryCarePrsnlName(String n) throws PelteRoException {
		getPrimaryCarePrsnl().setFullName(n);
	}

	public String getPrimaryCarePrsnlName() {
		return getPrimaryCarePrsnl().getFullName();
	}

	public void setPrimaryCarePrsnlUserName(String n) throws PelteRoException {
		getPrimaryCarePrsnl().setUserName(n);
	}

	public String getPrimaryCarePrsnlUserName() throws PelteRoException {
		return getPrimaryCarePrsnl().getUserName();
	}

	public void setPrimaryCarePrsnlUserNumber(String n)
			throws PelteRoException {
		getPrimaryCarePrsnl().setUserNumber(n);
	}

	public String getPrimaryCarePrsnlUserNumber() throws PelteRoException {
		return getPrimaryCarePrsnl().getUserNumber();
	}

	public void setPrimaryCarePrsnlId(long id)
			throws PelteRoException {
		primaryCarePrsnl.setId(id);
	}

	public String getNurseUnitMnemonic() {
		return nurseUnitMnemonic;
	}

	public void setNurseUnitMnemonic(String nurseUnitMnemonic) {
		this.nurseUnitMnemonic = nurseUnitMnemonic;
	}

	/**
	 * Kept apart from the relationship list used by filtering and clone, and may be null, in which
	 * case getAccountUserRelationshipIds returns null and hasAccountUserRelationship returns
	 * false.
	 */
	public AccountPrsnlRelationshipList getAccountUserRelationshipList() {
		return acctUserReltns;
	}
	
	public void setAccountUserRelationshipList(AccountPrsnlRelationshipList acctUserReltns) {
		this.acctUserReltns = acctUserReltns;
	}
	
	public long[] getAccountUserRelationshipIds() throws PelteRoException {
		return acctUserReltns == null? null :acctUserReltns.toLongArray();
	}
	
	public boolean hasAccountUserRelationship() {
		return acctUserReltns != null && acctUserReltns.size()>0;
	}

	public long[] getDynamicPropertyIds() throws PelteRoException {
		return dynamicProps.toLongArray();
	}
	
	/** the AccountUserRelationshipList of this account, not serialized */
	private transient AccountPrsnlRelationshipList acctUserReltns = null;


	public long[] getInsurancePlanIds() throws PelteRoException {
		return new long[0];
	}

}
