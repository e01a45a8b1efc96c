/*
 * Preference descriptor for a reference data value list, handheld type "A". It accepts any value,
 * and setDefault stores a value and a value name that defaultPref copies onto a Preference; MPI
 * registers two of these with both defaults empty.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

// Represents a reference data value list
public class PmRdvList extends PmBase {	
	public PmRdvList(int owner, String prefName, long syncId) {
		super(owner, prefName, syncId, "A");
	}
	
	public void validate(PreferenceList prefList, Preference pref) throws PelteRoException {
		// No validation
	}
	
	public PmRdvList setDefault(String value, String valueName) {
		this.defaultValue = value;
		this.defaultValueName = valueName;
		return this;
	}
		
	public PmRdvList() {
	}
}
