/*
 * Holds one named component's value, minimum and maximum range, unit and normalcy status as plain
 * strings on a PKSyncObject, each stored and returned unchanged by its setter and getter.
 */
package com.peltero.datamodel;

public class SimpleComponent extends PKSyncObject {

	private String name;

	private String value;

	/**
	 * Range bounds are strings; nothing here parses them or compares them with the value.
	 */
	private String maxRange;

	private String minRange;

	private String unit;

	private String normalcyStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setMaxRange(String maxRange) {
		this.maxRange = maxRange;
	}

	public String getMaxRange() {
		return maxRange;
	}

	public void setMinRange(String minRange) {
		this.minRange = minRange;
	}

	public String getMinRange() {
		return minRange;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	public void setNormalcyStatus(String normalcyStatus) {
		this.normalcyStatus = normalcyStatus;
	}

	public String getNormalcyStatus() {
		return normalcyStatus;
	}
}
