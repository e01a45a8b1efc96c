/*
 * Boolean preference descriptor whose value is stored as "1" or "0". The default is "1" until
 * setDefault(boolean) is called. validate accepts any value, and getHHValue converts the value for
 * the handheld.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

public class PmBoolean extends PmBase  {
	public PmBoolean(int owner, String prefName, long syncId) {
		super(owner, prefName, syncId, "B");
		this.defaultValue = "1";
	}

	public void validate(PreferenceList prefList, Preference pref) throws PelteRoException {
		// No validation
	}
	
	public PmBoolean setDefault(boolean def) {
		this.defaultValue = def ? "1" : "0";
		return this;
	}
	
	public PmBoolean() {
	}

	// Convert value to string representation for handheld per datatype
	public String getHHValue(Preference pref) throws PelteRoException {
		String value;
		if (pref.getValue() == null)
			value = null;
		else {
			boolean bValue = pref.getBooleanValue();
			String type = getHHDataType();
			if ("U".equals(type) || "u".equals(type)  || "I".equals(type) || "i".equals(type))
				value = bValue ? "1" : "0";
			else
				value = bValue ? "true" : "false";
		}
		return value;
	}
}
