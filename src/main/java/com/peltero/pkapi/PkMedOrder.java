/*
 * An order record tied to an account and a patient by long ids, with order, start, stop,
 * administration and clinical-significance timestamps, and with activity type, order status and
 * department status held as PkReferenceDataValue objects. Extra attributes live in a raw
 * Collection of fields that can be replaced wholesale, appended one at a time or in bulk, and read
 * through getDynamicValue by String key. Flags such as important, viewed, discontinued and PRN are
 * plain booleans.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

public interface PkMedOrder extends PkObject {

	public void setImportant(boolean important) throws PelteRoException;
	public boolean getImportant() throws PelteRoException;

	public void setViewed(boolean viewed) throws PelteRoException;
	public boolean getViewed() throws PelteRoException;

	/**
	 * The viewed version is a String kept separately from the boolean viewed flag.
	 */
	public void setViewedVersion(String viewedVersion) throws PelteRoException;
	public String getViewedVersion() throws PelteRoException;

	public void setAccountId(long id) throws PelteRoException;
	public long getAccountId() throws PelteRoException;

	public long getPatientId() throws PelteRoException;
	public void setPatientId(long patientId) throws PelteRoException;

	public void setDate(PKTimestamp date) throws PelteRoException;
	public PKTimestamp getDate() throws PelteRoException;

	/**
	 * No setter is declared for this timestamp, so it can only be read through this interface.
	 */
	public PKTimestamp getClinicalSignificantTime() throws PelteRoException;

	/**
	 * Returns true if this is newer than the given number of days.
	 */
	public boolean isNewerThan(int days) throws PelteRoException;

	public Collection getFieldList() throws PelteRoException;
	public void setFieldList(Collection fields) throws PelteRoException;
	public void addField(PkFieldInstance field) throws PelteRoException;
	/**
	 * addFields takes a raw Collection, so unlike addField its elements are not checked to be
	 * PkFieldInstance at compile time.
	 */
	public void addFields(Collection list) throws com.peltero.central.PelteRoException;

	public String getDynamicValue(String key) throws PelteRoException;

	public void setActivityType(PkReferenceDataValue value) throws PelteRoException;
	public PkReferenceDataValue getActivityType() throws PelteRoException;
	/**
	 * This is a third accessor for the activity type that returns a long id instead of the
	 * PkReferenceDataValue; no setter takes the id directly.
	 */
	public long getActivityTypeId () throws PelteRoException;

	public PkReferenceDataValue getOrderStatus() throws PelteRoException;
	public void setOrderStatus(PkReferenceDataValue orderStatusValue) throws PelteRoException;

	public void setDeptStatus(PkReferenceDataValue deptStatus) throws PelteRoException;
	public PkReferenceDataValue getDeptStatus() throws PelteRoException;

	/**
	 * These are String forms of the order and department status, with no matching setters beside
	 * the PkReferenceDataValue accessors.
	 */
	public String getOrderStatusValue() throws PelteRoException;
	public String getDeptStatusValue() throws PelteRoException;

	public void setLastUpdateProviderId(long providerId) throws PelteRoException;
	public long getLastUpdateProviderId() throws PelteRoException;

	public void setDiscontinued(boolean discontinued) throws PelteRoException;
	public boolean getDiscontinued() throws PelteRoException;

	public void setStartDate(PKTimestamp startDate) throws PelteRoException;
	public PKTimestamp getStartDate() throws PelteRoException;

	public void setStopDate(PKTimestamp stopDate) throws PelteRoException;
	public PKTimestamp getStopDate() throws PelteRoException;

	public void setPrnIndicator(boolean prnIndicator) throws PelteRoException;
	public boolean getPrnIndicator() throws PelteRoException;

	public void setMnemonic(String mnemonic) throws PelteRoException;
	public String getMnemonic() throws PelteRoException;

	public void setDisplay(String display) throws PelteRoException;
	public String getDisplay() throws PelteRoException;

	/**
	 * Neither the original order date-time nor the drug name has a setter here.
	 */
	public PKTimestamp getOriginalOrderDateTime() throws PelteRoException;
	public String getDrugName() throws PelteRoException;

	/**
	 * The administration date-time and dose pair has the same signatures on PkMedication.
	 */
	public void setAdministrationDateTime(PKTimestamp administrationDateTime) throws PelteRoException;
	public PKTimestamp getAdministrationDateTime() throws PelteRoException;

	public void setAdministrationDose(String admDose) throws PelteRoException;
	public String getAdministrationDose() throws PelteRoException;

}
