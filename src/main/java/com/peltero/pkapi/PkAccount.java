/*
 * Describes one account record tied to a patient by patient id, with visit and financial numbers,
 * arrive and discharge timestamps, insurance settings and a free-text extra field. Personnel roles
 * (admitting, attending, referring, other, family) are each exposed as an id and a name, and the
 * first three also as a PkPersonnel object. Personnel relationships and dynamic properties travel
 * as untyped Collections, with single-item add or set methods beside whole-list setters.
 * matchesCriteria and isUserRelationship let callers test an account against a user and a
 * PkPlDataFilter.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * interface for account class
 * 
 * 
 */
public interface PkAccount extends PkObject {

	/**
	 * Every accessor on this interface may throw PelteRoException, even plain getters.
	 */
	public PKTimestamp getInjuryDate() throws PelteRoException;
	public String getReferralCode() throws PelteRoException;
	public boolean getImportant() throws PelteRoException;
	public void setImportant(boolean important) throws PelteRoException;
	public boolean getManuallyRemoved() throws PelteRoException;
	public void setManuallyRemoved(boolean manuallyRemoved) throws PelteRoException;

	/**
	 * Returns a personnel id chosen by a numeric type key, apart from the named role getters
	 * below; this interface sets no meaning for the type values.
	 */
	public long getPersonnel(long type) throws PelteRoException;

	public String getFinancialNumber() throws PelteRoException;
	public long getPatientId() throws PelteRoException;
	public String getReasonForVisit() throws PelteRoException;
	public String getVisitNumber() throws PelteRoException;

	public void setFinancialNumber(String financialNumber) throws PelteRoException;
	public void setPatientId(long patientId) throws PelteRoException;
	public void setReasonForVisit(String reasonForVisit) throws PelteRoException;
	public void setVisitNumber(String visitNumber) throws PelteRoException;

	public PKTimestamp getArriveDate() throws PelteRoException;
	public PKTimestamp getDischargeDate() throws PelteRoException;
	/**
	 * Has no setter, and is read separately from getDischargeDate.
	 */
	public boolean isDischarged() throws PelteRoException;
	public String getExtra() throws PelteRoException;

	/**
	 * Unlike the plain getters, these two need a PkContext and return a PkDynamicProperty rather
	 * than a scalar value.
	 */
	public PkDynamicProperty getMedicalService(PkContext context) throws PelteRoException;
	public PkDynamicProperty getFinancialClass(PkContext context) throws PelteRoException;

	public void setArriveDate(PKTimestamp arriveDate) throws PelteRoException;
	public void setDischargeDate(PKTimestamp dischargeDate) throws PelteRoException;
	public void setExtra(String extra) throws PelteRoException;

	public long getAdmittingPrsnlId() throws PelteRoException;
	public long getAttendingPrsnlId() throws PelteRoException;
	public String getLocation() throws PelteRoException;
	public long getNurseUnitId() throws PelteRoException;

	/**
	 * Both add methods take the same PkAccountPrsnlRelationship argument and differ only in name
	 * on this interface.
	 */
	public void addAccountPrsnlRelationship(PkAccountPrsnlRelationship item) throws PelteRoException;
	public void addAccountPrsnlRelationshipGenId(PkAccountPrsnlRelationship item) throws PelteRoException;

	public void setAdmittingPrsnlId(long prsnlId) throws PelteRoException;
	public void setAdmittingPrsnlName(String admittingPrsnlName) throws PelteRoException;
	public String getAdmittingPrsnlName() throws PelteRoException;
	
	public void setAttendingPrsnlName(String attendingPrsnlName) throws PelteRoException;
	public String getAttendingPrsnlName() throws PelteRoException;

	
	/**
	 * Admitting, attending and referring personnel each have separate id, name and PkPersonnel
	 * setters, so a caller changing one form decides whether to set the others too.
	 */
	public PkPersonnel getAdmittingPrsnl() throws PelteRoException;
	public void setAdmittingPrsnl(PkPersonnel admittingPrsnl) throws PelteRoException;
	public void setAttendingPrsnlId(long prsnlId) throws PelteRoException;
	public PkPersonnel getAttendingPrsnl() throws PelteRoException;
	public void setAttendingPrsnl(PkPersonnel attendingPrsnl) throws PelteRoException;
	public void setDynamicProperty(PkDynamicProperty item) throws PelteRoException;
	public void setLocation(String location) throws PelteRoException;
	public void setNurseUnitId(long nurseUnitId) throws PelteRoException;
	public long getReferringPrsnlId() throws PelteRoException;
	public void setReferringPrsnlId(long referringPrsnlId) throws PelteRoException;
	public void setReferringPrsnlName(String referringPrsnlName) throws PelteRoException;
	public String getReferringPrsnlName() throws PelteRoException;

	public PkPersonnel getReferringPrsnl() throws PelteRoException;
	public void setReferringPrsnl(PkPersonnel referringPrsnl) throws PelteRoException;


	/**
	 * Returned as a raw Collection, so callers cast each element themselves.
	 */
	public Collection getAccountPrsnlRelationships() throws PelteRoException;

	public Collection getDynamicProperties() throws PelteRoException;

	/**
	 * Takes a whole Collection at once, beside the single-item add and set methods above.
	 */
	public void setAccountPrsnlRelationshipList(Collection list) throws PelteRoException;

	public void setDynamicPropertyList(Collection list) throws PelteRoException;

	public boolean isUserRelationship(PkUser user) throws PelteRoException;

	/**
	 * Insurance has an int type and a separate display string, each set on its own.
	 */
	public int getInsuranceType() throws PelteRoException;
	public void setInsuranceType(int insuranceType) throws PelteRoException;
	public String getInsuranceDisplay() throws PelteRoException;
	public void setInsuranceDisplay(String insuranceDisplay) throws PelteRoException;

	/**
	 * Returns ids as a primitive long array, unlike getDynamicProperties, which returns a raw
	 * Collection.
	 */
	public long[] getDynamicPropertyIds() throws PelteRoException;

	/**
	 * Tests this account against a user and a PkPlDataFilter, the type that getPlDataFilterAccess
	 * provides access to.
	 */
	public boolean matchesCriteria(PkUser user, PkPlDataFilter filter) throws PelteRoException;

	/**
	 * Despite its name, setOtherPrsnlTypeId sets this id.
	 */
	public long getOtherPrsnlId() throws PelteRoException;
	public void setOtherPrsnlTypeId(long newOtherPrsnlIdId) throws PelteRoException;
	public void setOtherPrsnlName(String otherPrsnlName) throws PelteRoException;
	public String getOtherPrsnlName() throws PelteRoException;

	/**
	 * Despite its name, setFamilyPrsnlTypeId sets this id.
	 */
	public long getFamilyPrsnlId() throws PelteRoException;
	public void setFamilyPrsnlTypeId(long newFamilyPrsnlIdId) throws PelteRoException;
	public void setFamilyPrsnlName(String familyPrsnlName) throws PelteRoException;
	public String getFamilyPrsnlName() throws PelteRoException;
}
