/*
 * Byte preference descriptor of handheld type "b" with a default of "0" and an inclusive range
 * that starts at 0..Byte.MAX_VALUE (127).
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

public class PmByte extends PmBase {
	private int min = 0;
	private int max = Byte.MAX_VALUE;
	
	public PmByte() {
	}
	public PmByte(int owner, String prefName, long syncId) {
		super(owner, prefName, syncId, "b");
		defaultValue = "0";
	}
	
	PmByte setMinMax(int min, int max) {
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
	 * Reads the byte value and rejects anything outside [min, max] inclusive. For example, after
	 * setMinMax(1, 30) the values 0 and 31 throw, while 1 and 30 pass.
	 */
	public void validate(PreferenceList prefList, Preference pref) throws PelteRoException {
		int value = pref.getByteValue();
		if (value<min || value>max) {
			throw new PelteRoIllegalArgumentException( "Expected preference " + getName() + " to be in the range [" + min + "," + max + "] but found: " + value);
		}
	}
	
	public PmByte setDefault(int def) {
		this.defaultValue = String.valueOf(def);
		return this;
	}
}
