/*
 * Base for clinical results such as a value with units, tied to a patient, a definition, an event
 * code and a clinically significant time. Setters for the patient id, definition id, event code
 * and time reject missing or non-positive input with an exception. The matching getters also throw
 * if the value was never set. DateComparator orders events by time, newest first. The cache key is
 * taken from an explicit string when one has been set, and otherwise falls back to the parent
 * class.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.utils.PKTimestamp;

import java.util.Comparator;

public abstract class ClinicalEvent extends PKSyncObject implements PKFlagged {

	private ReferenceDataValue status;

	protected boolean deleted = false;
	protected String units;
	protected String value;
	protected PKTimestamp clinicalSignificantTime;
	protected long patientId;
	protected EventCode eventCode;
	protected long definitionId;
	private String definitionMnemonic;
	private boolean viewed;
	private boolean important;
	private String viewedVersion;
	private String eventNumber;
	private String mnemonic;
	protected String cacheKey;
	private String eventCodeMnemonic;
	private String patientNumber;
	private String visitNumber;

	protected PKTimestamp updateDateTime;

 	public void setStatus(ReferenceDataValue status){
		this.status = status;
	}

	public ReferenceDataValue getStatus(){
		return status;
	}

	/**
	 * Newest first. For example, if c1 is at 10:00 and c2 at 09:00, c1 is after c2, so the result
	 * is -1 and c1 sorts ahead. Equal times give 0.
	 */
	public static class DateComparator implements Comparator {
		public int compare(Object p1, Object p2) {
			int retVal = 0;
			ClinicalEvent c1 = (ClinicalEvent) p1;
			ClinicalEvent c2 = (ClinicalEvent) p2;
			try {
				if (c1.getClinicalSignificantTime().after(
						c2.getClinicalSignificantTime())) {
					retVal = -1;
				} else if (c1.getClinicalSignificantTime().before(
						c2.getClinicalSignificantTime())) {
					retVal = 1;
				}

			} catch (Exception e) {
				throw new IllegalArgumentException(
						"Bad data sorting clinical events: " + e);
			}
			return retVal;
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean b) {
		this.deleted = b;
	}

	/**
	 * 0 means unset. Reading the id before setDefinitionId has been called throws instead of
	 * returning 0.
	 */
	public final long getDefinitionId()
			throws PelteRoInvalidIdException {
		if (definitionId > 0) {
			return definitionId;
		}
		throw new PelteRoInvalidIdException("ClinicalEvent.getDefinitionId: is <=0" + toString());
	}


	public final void setDefinitionId(long defnId)
			throws PelteRoInvalidIdException {
		if (defnId > 0) {
			definitionId = defnId;
			return;
		}
		throw new PelteRoInvalidIdException("ClinicalEvent.setDefinitionId: is <=0");
	}

	public String getDefinitionMnemonic() {
		return definitionMnemonic;
	}

	public void setDefinitionMnemonic(String string) {
		definitionMnemonic = string;
	}

	public boolean hasEventCode() {
		return eventCode != null;
	}

	public final long getEventCodeId()
			throws PelteRoInvalidIdException {
		if (eventCode != null)
		{
			return eventCode.getId();
		}
		throw new PelteRoInvalidIdException("ClinicalEvent.getEventCodeId: is eventcode is null");
	}

	public String getEventCodeMnemonic() {
		return eventCodeMnemonic;
	}

	public void setEventCodeMnemonic(String string) {
		eventCodeMnemonic = string;
	}

	/**
	 * Keeps an existing event code and only changes its mnemonic. A new EventCode is created only
	 * when there is none yet.
	 */
	public final void setEventCodeMnemonicCreate(String mnemonic) {
		if(eventCode == null)
		   eventCode = new EventCode();
		eventCode.setMnemonic(mnemonic);
	}

	/**
	 * Replaces any existing event code with a new EventCode that carries only this id. Fields set
	 * earlier, such as the mnemonic, are lost.
	 */
	public final void setEventCodeId(long eventCodeId)
			throws PelteRoInvalidIdException {
		if (eventCodeId > 0) {
			eventCode = new EventCode();
			eventCode.setId(eventCodeId);
			return;
		}
		throw new PelteRoInvalidIdException("ClinicalEvent.setEventCodeId: is <=0");
	}


	/**
	 * Also replaces the whole event code, this time with one that carries only the definition
	 * code.
	 */
	public final void setEventCodeDefinitionCode(String eventCodeDefCode) throws PelteRoInvalidIdException {
		if (eventCodeDefCode != null) {
			eventCode = new EventCode();
			eventCode.setDefinitionCode(eventCodeDefCode);
			return;
		}
		throw new PelteRoInvalidIdException("ClinicalEvent.setEventCodeId: is <=0");
	}

	public final EventCode getEventCode() throws PelteRoInvalidIdException {
		return eventCode;
	}

	/**
	 * Throws NullPointerException when no event code is set. Check hasEventCode first.
	 */
	public final String getEventCodeName() {
		return eventCode.getDisplay();
    }

	public final void setEventCode(EventCode eventCodeId) throws PelteRoInvalidIdException {
		if (eventCodeId!=null) {
			eventCode = eventCodeId;
			return;
		}
		throw new PelteRoInvalidIdException("ClinicalEvent.setEventCode: is null");
	}


	/**
	 * Same rule as getDefinitionId: the id must be positive, and an unset 0 throws.
	 */
	public final long getPatientId() throws PelteRoInvalidIdException {
		if (patientId > 0) {
			return patientId;
		}
		throw new PelteRoInvalidIdException("ClinicalEvent.getPatientId: is <=0");
	}

	public final void setPatientId(long patId) throws PelteRoInvalidIdException {
		if (patId > 0) {
			patientId = patId;
			return;
        }
        throw new PelteRoInvalidIdException("ClinicalEvent.setPatientId: is <=0");
	}

	public final String getUnits() {
		return units;
    }

    public final void setUnits(String units) {
		this.units = units;
    }

	public final String getValue() {
		return value;
	}

	/**
	 * A null argument is ignored and the previous value stays, so setValue cannot clear the value.
	 */
	public final void setValue(String value) throws PelteRoIllegalArgumentException {
		if (value!=null) {
			this.value = value;
		}
	}

	/**
	 * The exception message includes toString(), which itself prints a null time without throwing.
	 */
	public final PKTimestamp getClinicalSignificantTime() throws PelteRoInvalidObjectException {
		if (clinicalSignificantTime != null) {
			return clinicalSignificantTime;
		}
		throw new PelteRoInvalidObjectException(getClass().getName()+".getClinicalSignificantTime: cannot be null\n "+this);
	}

	public final void setClinicalSignificantTime(PKTimestamp clinsigtime) throws PelteRoInvalidObjectException {
		if (clinsigtime != null) {
			clinicalSignificantTime = clinsigtime;
			return;
		}
		throw new PelteRoInvalidObjectException("ClinicalEvent.setClinicalSignificantTime: cannot be null");
	}

	/**
	 * Lets callers check for a time without having to catch the exception from the getter.
	 */
	public final boolean hasClinicalSignificantTime() {
		return (clinicalSignificantTime != null);
	}

	public final boolean getViewed() {
		return viewed;
	}

	public final void setViewed(boolean v) {
		this.viewed = v;
	}

	public final void setViewedVersion(String v) {
		this.viewedVersion = v;
	}

	public final String getViewedVersion() {
		return this.viewedVersion;
	}

	public final void setImportant(boolean v) {
		this.important = v;
	}

	public final boolean getImportant() {
		return this.important;
	}

	public String toString() {
		return "(" + super.toString() + " eventNumber: " + eventNumber + " units: " + units + " value: " + value + " clinisigtime: " + clinicalSignificantTime + " patientid: " + patientId + " patientNumber: " + patientNumber + " eventcodemnemonic: " + eventCodeMnemonic + " eventcode: " + eventCode + " definitionId: " + definitionId + " viewed: " + viewed + " important " + important + " viewedVersion " + viewedVersion + ")";
	}

	public String getEventNumber() {
    	return eventNumber;
    }

    public void setEventNumber(String eventNumber) {
    	this.eventNumber = eventNumber;
    }

    /**
     * @return the patientNumber
     */
    public String getPatientNumber() {
        return patientNumber;

    }

    /**
     * @param patientNumber the patientNumber to set
     */
    public void setPatientNumber(String patientNumber) {
        this.patientNumber = patientNumber;
    }

    /**
     * @return the visitNumber
     */
    public String getVisitNumber() {
        return visitNumber;
    }

    /**
     * @param visitNumber the visitNumber to set
     */
    public void setVisitNumber(String visitNumber) {
        this.visitNumber = visitNumber;
    }

	/**
	 * Overrides the inherited key. Passing null restores the fallback in getCacheKey.
	 */
	public void setCacheKey(String key)
	{
		this.cacheKey = key;
	}

	public String getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(String mnemonic) {
		this.mnemonic = mnemonic;
	}

	/**
	 * @return the cacheKey
	 */
	public String getCacheKey() throws PelteRoException {
		if (cacheKey != null) {
			return cacheKey;
		}
		return super.getCacheKey();
	}

	public PKTimestamp getUpdateDateTime() {
		return updateDateTime;
	}

	public void setUpdateDateTime(PKTimestamp updateDateTime) {
		this.updateDateTime = updateDateTime;
	}

}
