package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * A filter is a configurable object that a user can use to restrict the number
 * of patients displayed. To view the current set of patients, a user specifies
 * one or more filters to restrict the set of retrieved patients.
 * 
 */
public interface PkFilter extends PkObject
{
  /**
   * Set the name of this filter.
   */
  public void setName(String name) throws PelteRoException;

  /**
   * Retrieve the action value of this filter.
   */
  public int getAction() throws PelteRoException;

  /**
   * Retrieve the action value of this filter.
   */
  public long getActionLong() throws PelteRoException;

  /**
   * Retrieves the PkReferenceDataValue representing the name of the property to
   * be displayed.
   */
  public PkReferenceDataValue getDisplayField() throws PelteRoException;

  /**
   * Retrieves the ID of the PkReferenceDataValue representing the name of the
   * property to be displayed.
   */
  public long getDisplayFieldId() throws PelteRoException;

  /**
   * Retrieve the values to be used for this filter
   */
  public Collection getValueList() throws PelteRoException;

  /**
   * Set the action value of this filter.
   */
  public void setAction(int action) throws PelteRoException;

  /**
   * Sets the PkReferenceDataValue representing the name of the property to be
   * displayed.
   */
  public void setDisplayField(PkReferenceDataValue refValue) throws PelteRoException;

  /**
   * Sets the PkReferenceDataValue Id
   */
  public void setDisplayFieldId(long id) throws PelteRoException;

  /**
   * Set the value of this filter
   */
  public void setValue(PkReferenceDataValue refValue) throws PelteRoException;

  /**
   * Set the values to be used for this filter
   */
  public void setValueList(Collection refValues) throws PelteRoException;
}
