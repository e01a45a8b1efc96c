package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

/**
 * A header value entered by the user for a charge, with the
 * charge, charge transaction and patient it belongs to.
 */
public class ChargeCommonHeader extends PKSyncObject{
    /**
     * The fields are package-private, so classes in this package can set them without the setters.
     */
    long chargeId;
    long chargeTransactionId;
    long fieldId;
    long fieldValueId;
    long patientId;
    String fieldValueText;

    /**
     * All ids start at 0 and fieldValueText starts as null.
     */
    public ChargeCommonHeader(){
        
    }
    
    /**
     * Creates a ChargeCommonHeader from a charge transaction header value.
     * @param copy the user header to use as a base
     * @throws PelteRoException
     */
    public ChargeCommonHeader(ChargeTransactionHeaderValue copy) throws PelteRoException{
        // Copies the id, so the header shares the header value's id. chargeId is not copied and
        // stays 0 until setChargeId is called.
        setId(copy.getId());
        fieldId = copy.getFieldId();
        fieldValueId = copy.getFieldValueId();
        fieldValueText = copy.getFieldValueText();
        patientId = copy.getPatientId();
        chargeTransactionId = copy.getChargeTransactionId();
    }
    
    /**
     * @return Returns the chargeId.
     */
    public long getChargeId() {
        return chargeId;
    }
    /**
     * @param chargeId The chargeId to set.
     */
    public void setChargeId(long chargeId) {
        this.chargeId = chargeId;
    }
    /**
     * @return Returns the chargeTransactionId.
     */
    public long getChargeTransactionId() {
        return chargeTransactionId;
    }
    /**
     * @param chargeTransactionId The chargeTransactionId to set.
     */
    public void setChargeTransactionId(long chargeTransactionId) {
        this.chargeTransactionId = chargeTransactionId;
    }
    /**
     * @return Returns the fieldId.
     */
    public long getFieldId() {
        return fieldId;
    }
    /**
     * @param fieldId The fieldId to set.
     */
    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }
    /**
     * @return Returns the fieldValueId.
     */
    public long getFieldValueId() {
        return fieldValueId;
    }
    /**
     * @param fieldValueId The fieldValueId to set.
     */
    public void setFieldValueId(long fieldValueId) {
        this.fieldValueId = fieldValueId;
    }
    /**
     * @return Returns the fieldValueText.
     */
    public String getFieldValueText() {
        return fieldValueText;
    }
    /**
     * @param fieldValueText The fieldValueText to set.
     */
    public void setFieldValueText(String fieldValueText) {
        this.fieldValueText = fieldValueText;
    }
    /**
     * @return Returns the patientId.
     */
    public long getPatientId() {
        return patientId;
    }
    /**
     * @param patientId The patientId to set.
     */
    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }
    
   /**
    * Leaves out the charge, transaction and patient ids.
    */
   public String toString(){
       return "(" + super.toString() + 
       " fieldId: "+ fieldId + 
       " fieldValueId: "+ fieldValueId + 
       " fieldValueText: "+ fieldValueText + 
       ")" ;
   }
}
