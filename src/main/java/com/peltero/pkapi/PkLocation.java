package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * 
 * Object representing a location. This location may represent either a bed or an
 * general area or facility within a hospital or health institution.
 * 
 */
public interface PkLocation extends PkReferenceDataValue
{

  /**
   * Retrieve the type of this cell.
   */
  public String getType() throws PelteRoException;

  /**
   * Set the type of this cell.
   */
  public void setType(String type) throws PelteRoException;

  /**
   * Return true if this represents a facility cell.
   */
  public boolean isFacility() throws PelteRoException;

  /**
   * Retrieve the ID of the parent hierarchy element.
   */
  public long getHierarchyParentId() throws PelteRoException;

  /**
   * Set the ID of the parent hierarchy element.
   */
  public void setHierarchyParentId(long id) throws PelteRoException;
}
