/*
 * Integer preference descriptor of handheld type "u" with a default of "0". Its inclusive range
 * starts at 0..Integer.MAX_VALUE, so negative values fail validate unless setMinMax lowers min.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

public class PmInt extends PmBase {
	private int min = 0;
	private int max = Integer.MAX_VALUE;;
	
	public PmInt(int owner, String prefName, long syncId) {
		super(owner, prefName, syncId, "u");
		defaultValue = "0";
	}
	
	PmInt setMinMax(int min, int max) {
		this.min = min;
		this.max = max;
		return this;
	}
	
	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
	
	/**
	 * Both bounds are inclusive. MPI's discharge-days preference sets the full int range, so no
	 * int value is ever rejected there.
	 */
	public void validate(PreferenceList prefList, Preference pref) throws PelteRoException {
		int value = pref.getIntValue();
		if (value<min || value>max) {
			throw new PelteRoIllegalArgumentException( "Expected preference " + getName() + " to be in the range [" + min + "," + max + "] but found: " + value);
		}
	}
	
	public PmInt setDefault(int def) {
		this.defaultValue = String.valueOf(def);
		return this;
	}
	public PmInt() {
	}
}
