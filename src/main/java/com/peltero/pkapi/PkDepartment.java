package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * 
 * Object representing a department
 * 
 */
public interface PkDepartment extends PkObject
{
  /**
   * Set the active status.
   * 
   * @param activeStatus
   */
  public void setActiveStatus(boolean activeStatus) throws PelteRoException;

  /**
   * Get the activeStatus
   * @return boolean
   */
  public boolean getActiveStatus() throws PelteRoException;

  /**
   * Get department name
   * @return String
   */
  public String getName() throws PelteRoException;

  /**
   * The label is kept apart from getName, and each has its own setter.
   */
  public String getLabel() throws PelteRoException;
  /**
   * Returns the related billing router object. Only its ID can be set, through setBillingRouterId.
   */
  public PkBillingRouter getBillingRouter() throws PelteRoException;
  public long getBillingRouterId()  throws PelteRoException;

  /**
   * Set the department name.
   * @param name
   */
  public void setName(String name) throws PelteRoException;

  public void setLabel(String label) throws PelteRoException;
  /**
   * No setter takes a PkBillingRouter object, so the router is changed by ID alone.
   */
  public void setBillingRouterId(long billingRouterId) throws PelteRoException;

  /**
   * Return the list of preferences that are associated with this department. This
   * defines the set of all preferences that are expected to be maintained for a
   * department.
   */
  public Collection getPreferenceList() throws PelteRoException;

  /**
   * Sets the list of preferences that are associated with this department. This
   * defines the set of all preferences that are expected to be maintained for a
   * department.
   * @throws PelteRoException 
   */
  public void setPreferenceList(Collection preferenceList) throws PelteRoException;

  /**
   * Works on the same preference list as getPreferenceList and setPreferenceList.
   */
  public void initPreferences() throws PelteRoException;
}
