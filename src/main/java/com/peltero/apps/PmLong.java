/*
 * Long preference descriptor of handheld type "U" with an inclusive range that starts at
 * 0..Long.MAX_VALUE.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

public class PmLong extends PmBase {
	private long min = 0;
	private long max = Long.MAX_VALUE;
	
	public PmLong() {
	}
	/**
	 * Sets no default, so defaultValue stays null until setDefault(long) is called; every PmLong
	 * registration in these modules calls it.
	 */
	public PmLong(int owner, String prefName, long syncId) {
		super(owner, prefName, syncId, "U");
	}
	
	PmLong setMinMax(long min, long max) {
		this.min = min;
		this.max = max;
		return this;
	}
	
	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}
	
	/**
	 * Inclusive check: with OsDaysForwardData's range of 1..7, a stored 8 throws
	 * PelteRoIllegalArgumentException.
	 */
	public void validate(PreferenceList prefList, Preference pref) throws PelteRoException {
		long value = pref.getLongValue();
		if (value<min || value>max) {
			throw new PelteRoIllegalArgumentException( "Expected preference " + getName() + " to be in the range [" + min + "," + max + "] but found: " + value);
		}
	}
	
	public PmLong setDefault(long def) {
		this.defaultValue = String.valueOf(def);
		return this;
	}
}
