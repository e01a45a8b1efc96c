/*
 * Declares a per-institution custom component definition that links a component definition ID and
 * an institution ID with a PK name, abbreviated and full definition names, and an order value,
 * each read and written through its own accessor pair that may throw PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Represents a PK CustomComponent definition object.
 */
public interface PkCustomComponentDefinition extends PkObject
{
  public long getComponentDefinitionId() throws PelteRoException;

  public long getInstitutionId() throws PelteRoException;

  public String getPKName() throws PelteRoException;

  public String getComponentDefinitionAbbrevName() throws PelteRoException;

  public String getComponentDefinitionName() throws PelteRoException;

  /**
   * The order is an int, while both IDs are longs.
   */
  public int getPKOrder() throws PelteRoException;

  public void setComponentDefinitionId(long componentDefinitionId) throws PelteRoException;

  public void setInstitutionId(long institutionId) throws PelteRoException;

  public void setPKName(String sName) throws PelteRoException;

  public void setComponentDefinitionAbbrevName(String componentDefinitionAbbrevName) throws PelteRoException;

  public void setComponentDefinitionName(String componentDefinitionName) throws PelteRoException;

  public void setPKOrder(int order) throws PelteRoException;
}
