/*
 * Declares a per-institution custom panel definition that links a panel definition ID and an
 * institution ID with a PK name and abbreviated and full panel names, and holds a collection of
 * custom component definitions. That collection is a raw Collection, so the compiler does not
 * check its element type.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Represents a PK Custom Panel definition.
 * 
 */
public interface PkCustomPanelDefinition extends PkObject
{
  public Collection getCustomComponentDefinitionList() throws PelteRoException;

  public long getInstitutionId() throws PelteRoException;

  public long getPanelDefinitionId() throws PelteRoException;

  public String getPKName() throws PelteRoException;

  public String getPanelDefinitionAbbrevName() throws PelteRoException;

  public String getPanelDefinitionName() throws PelteRoException;

  /**
   * Takes one PkCustomComponentDefinition, while setCustomComponentDefinitionList below takes a
   * whole Collection.
   */
  public void setCustomComponentDefinition(PkCustomComponentDefinition customComponentDefinitionList) throws PelteRoException;

  public void setCustomComponentDefinitionList(Collection customComponentDefinitionList) throws PelteRoException;

  public void setInstitutionId(long institutionId) throws PelteRoException;

  public void setPanelDefinitionId(long panelDefinitionId) throws PelteRoException;

  public void setPKName(String pkName) throws PelteRoException;

  public void setPanelDefinitionAbbrevName(String panelDefinitionAbbrevName) throws PelteRoException;

  public void setPanelDefinitionName(String panelDefinitionName) throws PelteRoException;
}
