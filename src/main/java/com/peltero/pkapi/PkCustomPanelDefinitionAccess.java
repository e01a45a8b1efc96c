package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * 
 * Retrieve PK CustomPanelDefinition objects from persistent storage.
 * 
 */
public interface PkCustomPanelDefinitionAccess
{
  /**
   * Retrieves a collection of PK CustomPanelDefinitions Objects
   * @throws PelteRoException 
   */
  public Collection findCustomPanelDefinitionAll() throws PelteRoException;

  /**
   * This is a convenience method. It is the same as
   * findCustomPanelDefinitionAll() except it also verifies that each
   * CustomPanelDefinition object found is valid for the given institution.
   */
  public Collection findCustomPanelDefinitionForInstitution(PkInstitution institution) throws PelteRoException;

  /**
   * Creates a PK CustomPanelDefinition associated with the specified
   * Institution.
   */
  public PkCustomPanelDefinition createCustomPanelByInstitution(
          PkInstitution institution) throws PelteRoException;

  /**
   * Replaces the PK CustomPanelDefinitions with those contained within
   * customPanelDefinitionList.
   */
  public void saveCustomPanelDefinitionList(Collection customPanelDefinitionList) throws PelteRoException;

  /**
   * Remove the given PkCustom Panel Definition from persistent storage.
   */
  public void deleteCustomPanel(PkCustomPanelDefinition customPanelDefinition) throws PelteRoException;
}
