/*
 * Holds a series' full and abbreviated names with its times and string values as arrays; the
 * setters store the given array references without copying, and nothing here checks that the two
 * arrays match in length.
 */
package com.peltero.datamodel;

import com.peltero.utils.PKTimestamp;

/**
 * One named series of values with their times, as charted in a vital summary.
 */
public class DataSeries extends PKSyncObject {
	private String name;
	private String abbrevName;
	private PKTimestamp[] times;
	private String[] values;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbbrevName() {
		return abbrevName;
	}

	public void setAbbrevName(String abbrevName) {
		this.abbrevName = abbrevName;
	}

	public PKTimestamp[] getTimes() {
		return times;
	}

	public void setTimes(PKTimestamp[] times) {
		this.times = times;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
}
