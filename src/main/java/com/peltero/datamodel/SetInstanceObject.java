package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

/**
 * Base class for set-related datamodel objects that implement the
 * {@link SetInstance} interface.
 * It holds the {@link FieldInstance}s that constitute the set's data and
 * the IDs of the links from this set to related sets.
 */
public abstract class SetInstanceObject extends PKSyncObject implements
		SetInstance {

	/**
	 * A reference to the patient associated with the set instance.
	 */
	private long patientId;

	/**
	 * A reference to the account associated with the set instance.
	 */
	private long accountId;

	/**
	 * The date of information displayed in the set instance.
	 * The meaning of the date is implementation-specific, but it is most commonly
	 * either 1) when the event occurred or 2) when the event result
	 * was posted.
	 */
	protected PKTimestamp date;

	/**
	 * The list of field objects contained in this SetInstanceObject.
	 * This list can be null if there are no dynamic fields associated
	 * with the SetInstanceObject.
	 *
	 * @see FieldInstance
	 */
	protected FieldInstanceList fieldList = null;

	/**
	 * Foreign keys of links from this set. The array is kept by reference, not copied.
	 */
	protected long[] linkArray;

	/**
	 * The ID of the set definition object associated with this set object.
	 * {@link #setSetDefId} and {@link #getSetDefId} throw a
	 * {@link PelteRoInvalidIdException} for an ID that is not positive.
	 */
	private long setDefinitionId;

	/** The viewed/not viewed status of this set instance */
	private boolean viewed;
	/** Whether an event is important - pinned to top of sets */
	private boolean important;

	private String viewedVersion;

	private String backendMnemonic;

	/** The backendMnemonic of the SetDefinition that the SetInstance may be based on. */
	private String setDefBackendMnemonic;

	/**
	 * @return String with backend mnemonic of the object
	 */
	public String getBackendMnemonic() {
		return backendMnemonic;
	}

	public void setBackendMnemonic(String backendMnemonic) {
		this.backendMnemonic = backendMnemonic;
	}

	/**
	 * Empty constructor.
	 */
	public SetInstanceObject() {
	}

	/**
	 * Creates a set instance for the given set definition ID.
	 */
	protected SetInstanceObject(long setDefinitionId) {
		// Not checked here, unlike setSetDefId. A value that is not positive surfaces later when
		// getSetDefId throws.
		this.setDefinitionId = setDefinitionId;
	}

	/**
	 * Set the account associated with this object
	 */
	public final void setAccountId(long id) {
		accountId = id;
	}

	/**
	 * Get the account associated with this object
	 *
	 * @return The accountId associated with this object.
	 */
	public final long getAccountId() {
		return accountId;
	}

	public final long getPatientId() {
		return patientId;
	}

	/**
	 * Set the patientId associated with this object
	 */
	public final void setPatientId(long patId) {
		patientId = patId;
	}

	/**
	 * Set the date that this object is associated with
	 * @param aDate the date being set.
	 * @see #getDate
	 */
	public final void setDate(PKTimestamp aDate) {
		date = aDate;
	}

	/**
	 * Get the date of the object.
	 * @return The date associated with the object.
	 * @see #setDate
	 */
	public final PKTimestamp getDate() {
		return date;
	}

	/**
	 * Defaults to the set's date. Subclasses may return a different time.
	 */
	public PKTimestamp getClinicalSignificantTime() {
		return getDate();
	}

	/**
	 * This method does nothing.
	 */
	public final void setFieldIdArray(long[] fieldsArray) {
	}

	/**
	 * Returns the object IDs of the field instances, or null if there is
	 * no field list.
	 */
	public final long[] getFieldIdArray() throws PelteRoException {

		// Returns null when there is no field list, but an empty array when the list exists and is
		// empty.
		if (fieldList == null)
			return null;

		// create an array of objectIds for all FieldInstances
		long[] returnArray = new long[fieldList.size()];
		int i = 0;
		Iterator iter = fieldList.iterator();

		while (iter.hasNext()) {
			FieldInstance fieldInstance = (FieldInstance) iter.next();
			// IDs follow fieldList iteration order.
			returnArray[i++] = fieldInstance.getObjectId();
		}

		return returnArray;
	}

	/**
	 * @return The array of link instance object IDs associated with this set
	 *         object.
	 */
	public long[] getLinkArray() {
		return linkArray;
	}

	/**
	 * Sets the array of foreign keys for links from this set object.
	 */
	public void setLinkArray(long[] newArray) {
		// Stores the caller's array itself, so later changes to it show through here.
		linkArray = newArray;
	}

	/**
	 * Indicates whether the set instance object is newer than the given number of old days. An easy
	 * to read shortcut for {@link #isNewerThan(PKTimestamp, int)}
	 */
	public boolean isNewerThan(int days) {
		return isNewerThan(date, days);
	}

	/**
	 * Indicates whether the set instance object is newer than the given number of old days.
	 */
	public boolean isNewerThan(PKTimestamp d, int days) {
		// Returns false for 0 or negative days. Otherwise the boundary is now minus days, and the
		// date must be strictly later. With days = 3, a date exactly 3 days ago is not newer.
		if (days <= 0)
			return false;
		PKTimestamp boundary = PKTimestamp.newInstance();
		boundary.addDays(-1 * days);
		return d.compareTo(boundary) > 0;
	}

	/**
	 * Returns the set definition id associated with this
	 * object instance.
	 * @throws PelteRoInvalidIdException if set definition Id is not
	 *         positive.
	 * @return long the set definition id.
	 * @see SetDefinition
	 */
	public final long getSetDefId() throws PelteRoException {
		if (setDefinitionId <= 0)
			throw new PelteRoInvalidIdException("bad set def id: "
					+ setDefinitionId);
		return setDefinitionId;
	}

	/**
	 * Set the set definition id associated with this
	 * object instance.
	 * @throws PelteRoInvalidIdException if set definition Id is not
	 *         positive.
	 * @see     SetDefinition
	 */
	public final void setSetDefId(long setDefinitionId)
			throws PelteRoException {
		if (setDefinitionId <= 0)
			throw new PelteRoInvalidIdException("bad set def id: "
					+ setDefinitionId);
		this.setDefinitionId = setDefinitionId;
	}

	/** Return the backendMnemonic from the SetDefinition that this set is based on */
	public final String getSetDefBackendMnemonic() {
		return setDefBackendMnemonic;
	}

	/** Set backendMnemonic from the SetDefinition that this set is based on */
	public final void setSetDefBackendMnemonic(String setDefBackendMnemonic) {
		this.setDefBackendMnemonic = setDefBackendMnemonic;
	}

	/**
	 * Return whether the SetInstance has a valid setDefId.
	 */
	public final boolean isSetDefIdValid() {
		return setDefinitionId > 0;
	}

	private String acctNumber;

	private String patientNumber;

	/**
	 * Returns the account number associated with this set instance.
	 * @return     String                  the account number
	 */
	public final String getAccountNumber() {
		return acctNumber;
	}

	/**
	 * Sets the account number associated with this set instance.
	 * @param newAcctNumber  the account number
	 */
	public final void setAccountNumber(String newAcctNumber) {
		acctNumber = newAcctNumber;
	}

	/**
	 * Returns the patient identification number associated with this set
	 * instance.
	 * @return     String                  the patient number
	 */
	public final String getPatientNumber() {
		return patientNumber;
	}

	/**
	 * Sets the patient identification number associated with this set
	 * instance.
	 * @param newPatientNumber  the patient number
	 */
	public final void setPatientNumber(String newPatientNumber) {
		patientNumber = newPatientNumber;
	}

	/**
	 * Gets the fields that constitute the content of this SetInstance.
	 */
	public FieldInstanceList getFieldList() {
		return fieldList;
	}

	/**
	 * Sets the field list of FieldInstances that constitute the content of this
	 * SetInstance.
	 *
	 * @param newFieldList
	 * @see #getFieldList
	 */
	public void setFieldList(FieldInstanceList newFieldList) {
		fieldList = newFieldList;
	}

	/**
	 * Returns whether the set has been viewed at the mobile device.
	 *
	 * @return true if set has been viewed.
	 */
	public boolean getViewed() {
		return viewed;
	}

	/**
	 * Marks the set as having been viewed at the mobile device or not.
	 */
	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	/**
	 * Marks the version number of the "viewed" flag for syncing purposes.
	 */
	public void setViewedVersion(String ver) {
		viewedVersion = ver;
	}

	/**
	 * Returns the version number of the "viewed" flag for syncing purposes.
	 */
	public String getViewedVersion() {
		return viewedVersion;
	}

	/**
	 * Set whether this is an important set
	 */
	public void setImportant(boolean val) {
		important = val;
	}

	/**
	 * Returns whether this is an important set
	 */
	public boolean getImportant() {
		return important;
	}

	/**
	 * Returns whether the set instance is disabled
	 *
	 * @return   boolean               true if set instance is disabled
	 */
	public boolean getDisabled() {
		// Always false here, and setDisabled ignores its argument.
		return false; // not supported by abstract set objects
	}

	public void setDisabled(boolean disabled) {
		//no-op
	}

	/**
	 * Adds a field instance to this set instance.
	 *
	 * @see     #setFieldList
	 */
	public void addField(FieldInstance newField)
			throws PelteRoException {
		// A null field is ignored. The list is created on first add, so fieldList stays null until
		// then.
		if (newField != null) {
			if (fieldList == null)
				fieldList = new FieldInstanceList();
			fieldList.add(newField);
		}
	}

	/**
	 * Copies the given fields into this set. The fields are not cloned.
	 */
	public void addFields(FieldInstanceList newFields)
			throws PelteRoException {
		if (newFields != null) {
			if (fieldList == null)
				fieldList = new FieldInstanceList();
			// Adds the same FieldInstance objects, so both lists share them.
			fieldList.addAll(newFields);
		}
	}

	/**
	 * This method is specialized for certain subclasses; the default
	 * returns null.
	 */
	public String getDynamicValue(String fieldPresentationName)
			throws PelteRoException {
		return null;
	}

	/**
	 * Returns a detailed description of this SetInstanceObject.  This rather verbose
	 * output will dump out the PatientId, AccountId, Date, and SetDefinitionId
	 * for this SetInstanceObject.
	 *
	 * @return String           the String representation of this SetInstanceObject.
	 */
	public String toString() {
		return new StringBuffer().append(super.toString()).append(
				" PatientId: ").append(patientId).append(" AccountId: ")
				.append(accountId).append(" Date: ").append(date).append(
						" setDefId: ").append(setDefinitionId).toString();
	}
}
