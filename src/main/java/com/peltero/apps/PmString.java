/*
 * Text preference of handheld type "C" that accepts any value. Its default stays null unless
 * PmBase.setDefault(String) is called, and that method returns PmBase so chaining continues with
 * addFlag.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

public class PmString extends PmBase {	
	public PmString(int owner, String prefName, long syncId) {
		super(owner, prefName, syncId, "C");
	}
	
	public void validate(PreferenceList prefList, Preference pref) throws PelteRoException {
		// No validation
	}
		
	public PmString() {
	}
}
