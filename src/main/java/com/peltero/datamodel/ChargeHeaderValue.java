/*
 * Holds one header field's value on a charge: the field id, a value id and free text, with the
 * owning charge kept as the sync parent id. It can be built from a ChargeCommonHeader, copying its
 * id, sync user, charge id and the three value fields.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

/** 
 * Value of a charge header field. 
 */
public class ChargeHeaderValue extends PKSyncObject {
	
	private long fieldId;
	private long fieldValueId;
	private String fieldValueText;
	
    public ChargeHeaderValue () {
	}
    
    /**
     * Copy constructor converts a common header to a header value.
     * @param header ChargeCommonHeader header to convert
     */
    public ChargeHeaderValue(ChargeCommonHeader header) throws PelteRoException {
        setId(header.getId());
        setSyncUserId(header.getSyncUserId());
        // Goes through setChargeId, so a header whose charge id is 0 or less makes this
        // constructor throw.
        setChargeId(header.getChargeId());
        fieldId = header.fieldId;
        fieldValueId = header.fieldValueId;
        fieldValueText = header.fieldValueText;
    }
	
	public long getFieldId() {
		return fieldId;
	}
	public void setFieldId(long fieldId) throws PelteRoIllegalArgumentException {
		if (fieldId <= 0) {
			throw new PelteRoIllegalArgumentException("ChargeHeaderValue.setFieldId must be > 0");
		}
		this.fieldId = fieldId;
 	}
	/**
	 * Unlike the field and charge ids, the value id and text are stored without any check, even
	 * though setFieldValueText declares an exception.
	 */
	public void setFieldValueID(long fieldValueID) {
		this.fieldValueId = fieldValueID;
	}
	public long getFieldValueId() {
		return fieldValueId;
	}
	public void setFieldValueText(String fieldValueText) throws PelteRoIllegalArgumentException {
		this.fieldValueText = fieldValueText;
	}
	public String getFieldValueText() {
		return fieldValueText;
	}
	
    public void setChargeId(long chargeId) throws PelteRoIllegalArgumentException {
    	if (chargeId <= 0) {
			throw new PelteRoIllegalArgumentException("ChargeHeaderValue.setChargeId: chargeId must be > 0");
    	}
    	super.setSyncParentId(chargeId);
    }
    
    public long getChargeId() {
    	return super.getSyncParentId();
    }
	
	
	public String toString () {
		return "ChargeHeaderValue with: " + super.toString() +
				" fieldId " + fieldId +
				" fieldValueId " + fieldValueId +
				" fieldValueText " + fieldValueText;
	}
	
}
