package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Instance data for field definitions. These represent sublements in modules
 * which can be populated. This type is modeled after the PkObject.
 * 
 */
public interface PkFieldInstance extends PkObject
{
  /**
   * Set the Label value of the field instance.
   */
  public void setLabel(String label) throws PelteRoException;

  /**
   * Retrieve the Label value of the field instance.
   */
  public String getLabel() throws PelteRoException;

  /**
   * Set the Value for the field instance.
   */
  public void setValue(String value) throws PelteRoException;


  /**
   * Retrieve the Value for the field instance.
   */
  public String getValue() throws PelteRoException;

  /**
   * Retrieve the field id for which this instance
   * of data is maintaining.
   */
  public long getFieldId() throws PelteRoException;
}
