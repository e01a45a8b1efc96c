package com.peltero.datamodel;

import com.peltero.utils.PKTimestamp;

/**
 * An alert for administrators, with a label, a message and the time it was acknowledged.
 */
public class AdminAlert extends PKSyncObject {
	private String label;
	private String message;
	private PKTimestamp acknowledgedTime;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PKTimestamp getAcknowledgedTime() {
		return acknowledgedTime;
	}

	public void setAcknowledgedTime(PKTimestamp acknowledgedTime) {
		this.acknowledgedTime = acknowledgedTime;
	}
}
