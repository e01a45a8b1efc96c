package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.utils.PKUtils;

import java.io.Serializable;

/**
 * Definition of one module preference: name, sync id, owner, flags and default, used to create and
 * validate Preference records.
 */
public abstract class PmBase implements Serializable, Cloneable {
	int owner;
	String prefName;
	long id;
	int flags = 0;
	/**
	 * Bit masks combined with |; 2 and 4 are unassigned. PF_ALL is -1, all bits set, so
	 * isFlagSet(PF_ALL) holds only when every bit is set.
	 */
	public static final int
		PF_REQUIRED = 1,										// Configuration module deems setting to be required
		PF_HANDHELD_USER = 8,									// Module uses settings on handheld
		PF_ADMIN_USER = 16,
		PF_SENT_TO_HANDHELD = 32,								// Send setting to handheld during sync
		PF_OWNER_SPECIFIC = 64,								// Setting has data on backend tied to an owner (i.e. CESupervisor)
		PF_VIRTUAL = 128,										// Setting not stored on device
		PF_SAST = 256, 											// Create Admin Edit Screen entry for SAST portion of module

		PF_ALL = -1;
	
	String defaultValue = null;							// Default value for preference
	String defaultValueName = null;

	/**
	 * Stays 0 until setModuleId is called.
	 */
	long moduleId;		// Set when module is registered

	String hhDataType;

	public PmBase(int owner, String prefName, long id, String hhDataType) {
		this.owner = owner;
		this.prefName = prefName;
		this.id = id;
		this.hhDataType = hhDataType;
	}

	/**
	 * Shallow copy; the clone shares the String fields, which are immutable.
	 */
	public Object clone() 
		throws CloneNotSupportedException
	{
		return super.clone();
	}

	public long getPrefId() {
		return id;
	}

	public String getHHDataType() {
		return hhDataType;
	}

	public PmBase setHHDataType(String hhDataType) {
		this.hhDataType = hhDataType;
		return this;
	}

	public abstract void validate(PreferenceList prefList, Preference pref) throws PelteRoException; 

	// Convert value to string representation for handheld per datatype
	public String getHHValue(Preference pref) throws PelteRoException {
		return pref.getValue();
	}

	public long getModuleId() {
		return moduleId;
	}

	public boolean getSentToHH() {
		return isFlagSet(PF_SENT_TO_HANDHELD);
	}

	public PmBase setDefault(String defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	/**
	 * Replaces all flags, whereas addFlag ORs new bits in.
	 */
	PmBase setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	PmBase addFlag(int flag) {
		this.flags |= flag;
		return this;
	}

	String getName() {
		return prefName;
	}

	/**
	 See if all bits passed in are set
	 */
	public final boolean isFlagSet(int pattern) {
		// Every bit of pattern must be set: with flags 40 (8|32), pattern 9 (8|1) gives 40 & 9 =
		// 8, so the result is false.
		return (flags & pattern) == pattern;
	}

	public String getDefault() {
		return defaultValue;
	}

	/**
	 * Only the default value is passed here; defaultValueName is applied by defaultPref.
	 */
	Preference createPreference(Owner owner) throws PelteRoException {
		Preference pref = new Preference(this, prefName, defaultValue);
		pref.setId(id);
		pref.setOwnerType(owner.getOwnerType());
		pref.setOwnerId(owner.getId());
		return pref;
	}

	public int getOwner() {
		return owner;
	}

	void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isOptional() {
		return !isFlagSet(PF_REQUIRED);
	}

	/**
	 * Resets both value and value name to the defaults, which may be null.
	 */
	public void defaultPref(Preference pref) {
		pref.setValue(defaultValue);
		pref.setValueName(defaultValueName);
	}

	public void setName(String name) {
		prefName = name;
	}

	public void setId(String newId) {
		this.id = PKUtils.getLongFromString(newId);
	}

	public void setPrefId(long id) {
		this.id = id;
	}

	public void setOwner(int newOwner) {
		owner = newOwner;
	}

	/**
	 * Leaves name, id, owner and handheld type unset; they must be filled in through the setters.
	 */
	public PmBase() {
	}
}
