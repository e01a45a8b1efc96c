/*
 * Base for a patient's clinical summary over a time window. The window is either fixed or rolling,
 * and has start and end times plus a span in hours. getTimeRange formats the window as a short
 * month/day and 12-hour label, putting the earlier time first. The patient id is validated on both
 * read and write, and its setter is protected, so only subclasses can assign it.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

public class ClinicalSummaryBase extends PKSyncObject {

	private long definitionId;
	private long patientId;
	private PKTimestamp startTime;
	private PKTimestamp endTime;
	private long timeRangeHrs;
	private int timeWindowType;

	public final static int TIME_WINDOW_FIXED = 1; //"fixed time range"

	public final static int TIME_WINDOW_ROLLING = 2; //"continuous rolling time window"

	public ClinicalSummaryBase() {
		super();
	}

	public long getDefinitionId() {
		return definitionId;
	}

	/**
	 * @param definitionId
	 */
	public void setDefinitionId(long definitionId) {
		this.definitionId = definitionId;
	}

	public long getPatientId()
			throws
			PelteRoInvalidIdException {
		// 0 means never set, because the setter refuses anything that is not positive.
		if (patientId == 0L) {
			throw new
					PelteRoInvalidIdException("ClinicalSummary.getPatientId: patientId is 0");
		}
		return patientId;
	}

	/**
	 * @param patientId
	 */
	protected void setPatientId(long patientId)
			throws
			PelteRoInvalidIdException {
		if (patientId > 0) {
			this.patientId = patientId;
			return;
		}
		throw new
				PelteRoInvalidIdException("ClinicalSummary.setPatientId: is <=0");
	}

	public PKTimestamp getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 */
	public void setStartTime(PKTimestamp startTime) {
		this.startTime = startTime;
	}

	public PKTimestamp getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 */
	public void setEndTime(PKTimestamp endTime) {
		this.endTime = endTime;
	}

	public long getTimeRangeHrs() {
		return timeRangeHrs;
	}

	public void setTimeRangeHrs(long hrs) {
		this.timeRangeHrs = hrs;
	}

	public int getTimeWindowType() {
		return timeWindowType;
	}

	public void setTimeWindowType(int windowtype) {
		this.timeWindowType = windowtype;
	}

	/**
	 * Both times must be set, or a NullPointerException is thrown. For example, a start on March 5
	 * at 14:07 and an end on March 6 at 09:00 give "3/5 2:07pm-3/6 9am". Reversed inputs give the
	 * same text, and equal times take the else branch with the same result.
	 */
	public String getTimeRange() {
		PKTimestamp start = null;
		PKTimestamp end = null;
		if (getStartTime().before(getEndTime())) {
			start = getStartTime();
			end = getEndTime();
		}
		else {
			start = getEndTime();
			end = getStartTime();
		}
		return "" + monthDay(start) + " " + hourAM_PM(start) + "-" +monthDay(end) + " " + hourAM_PM(end);
	}

	protected String monthDay(PKTimestamp time) {
		// Calendar months count from 0, so 1 is added to show March as 3.
		return String.valueOf(time.get(Calendar.MONTH) + 1) + "/" + time.get(Calendar.DATE);
	}

	private String hourAM_PM(PKTimestamp time) {
		// HOUR is 0..11, so noon and midnight read as 0 and are shown as 12.
		int hour = time.get(Calendar.HOUR);
		if (hour == 0) {
			hour = 12;
		}

		int minute = time.get(Calendar.MINUTE);

		// Minutes are left out on the hour, padded for 1 to 9 (for example 7 becomes ":07"), and
		// shown as they are from 10 up.
		String minString = "";
		if (minute > 0 && minute < 10)
			minString += ":0" + minute;;
		if (minute >= 10)
			minString += ":" + minute;

		// AM_PM is 0 before noon, so 00:00 to 11:59 read "am".
		return hour + minString + (time.get(Calendar.AM_PM) == 0 ? "am" : "pm");
	}

}
