/*
 * Preference descriptor for a single reference data value. Its default stores an id as text
 * together with a display name, and validate checks both the numeric range and that a name is
 * present.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

// Represents a reference data value
public class PmRdv extends PmBase {
	/**
	 * Both bounds start at 0, so until setMinMax is called only the value 0 passes the range
	 * check.
	 */
	private int min;
	private int max;
	
	public PmRdv(int owner, String prefName, long syncId) {
		super(owner, prefName, syncId, "U");
	}
	
	public void validate(PreferenceList prefList, Preference pref) throws PelteRoException {
		int value = pref.getIntValue();
		if (value<min || value>max) {
			throw new PelteRoIllegalArgumentException( "Expected preference " + getName() + " to be in the range [" + min + "," + max + "] but found: " + value);
		}
		// Checked only after the range check passes, so an out-of-range value reports the range
		// error even when the name is also empty.
		String valueName = pref.getValueName();
		if (valueName == null || "".equals(valueName)) {
			throw new PelteRoIllegalArgumentException( "ValueName must be set for preference: " + getName());
		}
	}
	
	/**
	 * Both parts are stored in PmBase fields, and PmBase.defaultPref later copies them onto a
	 * Preference as its value and value name.
	 */
	public PmRdv setDefault(long id, String valueName) {
		this.defaultValue = String.valueOf(id);
		this.defaultValueName = valueName;
		return this;
	}
	
	public PmRdv setMinMax(int min, int max) {
		this.min = min;
		this.max = max;
		return this;
	}
}
