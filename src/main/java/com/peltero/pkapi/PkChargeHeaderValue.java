/*
 * Declares a header value as a PkObject that ties a field id to a charge id, with the value held
 * both as a long id and as text. Every id is a primitive long, so none of them can be null.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeHeaderValue
  extends PkObject
{
  public abstract long getFieldId()
    throws PelteRoException;
  
  public abstract void setFieldId(long fieldId)
    throws PelteRoException;
  
  public abstract void setFieldValueID(long fieldValueId)
    throws PelteRoException;
  
  public abstract long getFieldValueId()
    throws PelteRoException;
  
  public abstract void setFieldValueText(String fieldValueText)
    throws PelteRoException;
  
  public abstract String getFieldValueText()
    throws PelteRoException;
  
  public abstract void setChargeId(long chargeId)
    throws PelteRoException;
  
  public abstract long getChargeId()
    throws PelteRoException;
}
