/*
 * Declares a clinical event for one patient: a definition id, an event code reachable as an id or
 * an object, a value and units as strings, a clinically significant time, and viewed and important
 * flags with a viewed version string. hasEventCode lets a caller test for a code before reading
 * getEventCodeId or getEventCode.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * Represents a Clinical Event or Result
 *
 */
public interface PkClinicalEvent extends PkObject {
	public long getDefinitionId() throws PelteRoException;;
	public void setDefinitionId(long value) throws PelteRoException;
	public boolean hasEventCode() throws PelteRoException;
	public long getEventCodeId() throws PelteRoException;
	public void setEventCodeId(long value) throws PelteRoException;
	public PkEventCode getEventCode() throws PelteRoException;
	public void setEventCode(PkEventCode eventCode) throws PelteRoException;
	public long getPatientId() throws PelteRoException;
	public void setPatientId(long value) throws PelteRoException;
	public String getUnits() throws PelteRoException;
	public void setUnits(String value) throws PelteRoException;
	/**
	 * Value and units are plain strings, so numeric results are not parsed at this level.
	 */
	public String getValue() throws PelteRoException;
	public void setValue(String value) throws PelteRoException;
	public PKTimestamp getClinicalSignificantTime() throws PelteRoException;
	public void setClinicalSignificantTime(PKTimestamp time) throws PelteRoException;
	public boolean getViewed() throws PelteRoException;
	public void setViewed(boolean value) throws PelteRoException;
	public void setViewedVersion(String value) throws PelteRoException;
	public String getViewedVersion() throws PelteRoException;
	public void setImportant(boolean value) throws PelteRoException;
	public boolean getImportant() throws PelteRoException;
}
