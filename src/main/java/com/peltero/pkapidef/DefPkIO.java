/*
 * Wraps one storage IO record behind the PkIO interface for a given session and access policy.
 * Getters return the record's values directly, except getEventCode, which wraps the event code
 * into a Pk object. Every setter runs the inherited write check first and then writes through to
 * the same IO object. getPKSyncObject hands that record to the ObjectBase superclass.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEventCode;
import com.peltero.pkapi.PkIO;
import com.peltero.utils.PKTimestamp;

public class DefPkIO extends ObjectBase implements PkIO {

    /**
     * The one record that all getters and setters read and write. It is final, so a wrapper never
     * switches to another record.
     */
    final IO io;

    public DefPkIO(
	IO io,
	Session asession,
	PkAccessPolicy policy)
    {
	super(asession, policy);
	this.io = io;
    }

    IO fromPk() {
	return io;
    }

    /**
     * Gives the ObjectBase superclass the underlying record, the same object that fromPk returns.
     */
    protected PKSyncObject getPKSyncObject() {
	return io;
    }

    public Session getSession() {
	return asession;
    }

    public double getNumericValue() throws PelteRoException {

	// The numeric value comes straight from the record. Nothing here parses the string that
	// getValue returns.
	double result = io.getNumericValue();
	return result;
    }

    public long getDefinitionId() throws PelteRoException {

	long result = io.getDefinitionId();
	return result;
    }

    public void setDefinitionId(long defId) throws PelteRoException {

	checkWriteAccess();
	io.setDefinitionId(defId);
    }

    public boolean hasEventCode() throws PelteRoException {

	boolean result = io.hasEventCode();
	return result;
    }

    public long getEventCodeId() throws PelteRoException {

	// The id is returned as stored, and this method does not consult hasEventCode first.
	long result = io.getEventCodeId();
	return result;
    }

    public void setEventCodeId(long eventCodeId) throws PelteRoException {

	checkWriteAccess();
	io.setEventCodeId(eventCodeId);
    }

    public PkEventCode getEventCode() throws PelteRoException {

	// Wraps the record's event code, so the returned PkEventCode is bound to the same session and
	// policy as this wrapper.
	PkEventCode result =
	    DefPkUtil.toPkEventCode(io.getEventCode(), asession, policy);
	return result;
    }

    public void setEventCode(PkEventCode ec) throws PelteRoException {

	checkWriteAccess();
	// The Pk event code is unwrapped to its storage form before it is set. This method and
	// setEventCodeId both write to the same record.
	io.setEventCode(DefPkUtil.fromPkEventCode(ec));
    }

    public long getPatientId() throws PelteRoException {

	long result = io.getPatientId();
	return result;
    }

    public void setPatientId(long patientId) throws PelteRoException {

	checkWriteAccess();
	io.setPatientId(patientId);
    }

    public String getUnits() throws PelteRoException {

	String result = io.getUnits();
	return result;
    }

    public void setUnits(String units) throws PelteRoException {

	checkWriteAccess();
	io.setUnits(units);
    }

    public String getValue() throws PelteRoException {

	String result = io.getValue();
	return result;
    }

    public void setValue(String value) throws PelteRoException {

	checkWriteAccess();
	io.setValue(value);
    }

    public PKTimestamp getClinicalSignificantTime() throws PelteRoException {

	PKTimestamp result = io.getClinicalSignificantTime();
	return result;
    }

    public void setClinicalSignificantTime(PKTimestamp clinsigtime) throws PelteRoException {

	checkWriteAccess();
	io.setClinicalSignificantTime(clinsigtime);
    }

    public boolean getViewed() throws PelteRoException {

	boolean result = io.getViewed();
	return result;
    }

    public void setViewed(boolean viewed) throws PelteRoException {

	checkWriteAccess();
	io.setViewed(viewed);
    }

    public void setViewedVersion(String viewedVersion) throws PelteRoException {

	checkWriteAccess();
	// The viewed version is a string kept apart from the boolean viewed flag. Each has its own
	// setter, and each setter runs the write check.
	io.setViewedVersion(viewedVersion);
    }

    public String getViewedVersion() throws PelteRoException {

	String result = io.getViewedVersion();
	return result;
    }

    public void setImportant(boolean important) throws PelteRoException {

	checkWriteAccess();
	io.setImportant(important);
    }

    public boolean getImportant() throws PelteRoException {

	boolean result = io.getImportant();
	return result;
    }

}
