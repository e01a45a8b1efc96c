/*
 * Holds a patient's admit type as a ReferenceDataValue, a discharged flag and counts of discharged
 * and pre-admit days. The blank constructor leaves these null, false and zero, and every field has
 * a plain getter and setter.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ReferenceDataValue;

public class PatientStatus {
	private ReferenceDataValue admitType;
	private boolean dischargedIndicator;
	private int dischargedDays;
	private int preAdmitDays;

	/**
	 * Blank Constructor
	 */
	public PatientStatus() {
	}
	/**
	 * Constructor to build up a Patient's Status.
	 * @param abbrevName  The abbreviated Name contained within a ReferenceDataValue
     * @param dischargedIndicator
     * @param dischargedDays
     * @param preAdmitDays
     * @throws PelteRoException
	 */
	public PatientStatus(String abbrevName, boolean dischargedIndicator, int dischargedDays, int preAdmitDays)
		throws PelteRoException {
        // A fresh ReferenceDataValue is built with only its abbreviated name set, so its other
        // fields keep whatever its no-argument constructor gives them.
        admitType = new ReferenceDataValue ();
        admitType.setAbbrevName (abbrevName);
        this.dischargedDays = dischargedDays;
        this.dischargedIndicator = dischargedIndicator;
        this.preAdmitDays = preAdmitDays;
	}
	public ReferenceDataValue getAdmitType() {
		return admitType;
	}

	public void setAdmitType(ReferenceDataValue admitType) {
		this.admitType = admitType;
	}

	public void setDischargedIndicator(boolean dischargedIndicator) {
		this.dischargedIndicator = dischargedIndicator;
	}
	public boolean isDischargedIndicator() {
		return dischargedIndicator;
	}

	public void setDischargedDays(int dischargedDays) {
		this.dischargedDays = dischargedDays;
	}

	public int getDischargedDays() {
		return dischargedDays;
	}

	public void setPreAdmitDays(int preAdmitDays) {
		this.preAdmitDays = preAdmitDays;
	}

	public int getPreAdmitDays() {
		return preAdmitDays;
	}
}
