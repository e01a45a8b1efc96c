/*
 * Declares a header entry as a PkObject holding a field id, a value given both as an id and as
 * text, and a patient id. Each getter returns either a primitive long or a String, and every
 * accessor throws PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeCommonHeader
  extends PkObject
{
  public abstract long getFieldId()
    throws PelteRoException;
  
  public abstract void setFieldId(long fieldId)
    throws PelteRoException;
  
  public abstract long getFieldValueId()
    throws PelteRoException;
  
  public abstract void setFieldValueId(long fieldValueId)
    throws PelteRoException;
  
  public abstract String getFieldValueText()
    throws PelteRoException;
  
  public abstract void setFieldValueText(String fieldValueText)
    throws PelteRoException;
  
  public abstract long getPatientId()
    throws PelteRoException;
  
  public abstract void setPatientId(long patientId)
    throws PelteRoException;
}
