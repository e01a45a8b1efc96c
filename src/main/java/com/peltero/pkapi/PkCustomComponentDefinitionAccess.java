package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * 
 * Retrieve PK CustomComponentDefinition objects from persistent storage.
 * 
 */
public interface PkCustomComponentDefinitionAccess
{
  /**
   * Retrieve the collection of PK CustomComponentDefinitions associated with the
   * current institution.
   * @throws PelteRoException 
   */
  public Collection findCustomComponentDefinitionAll() throws PelteRoException;

  /**
   * This is a convenience method. It is the same as
   * findCustomComponentDefinitionAll() except it also verifies that each
   * CustomComponentDefinition found is valid for the given institution.
   */
  public Collection findCustomComponentDefinitionForInstitution(PkInstitution institution) throws PelteRoException;

  /**
   * Replaces the list of PK CustomComponentDefinitions associated with the current
   * institution with customComponentDefinitionList
   */
  public void saveCustomComponentDefinitionList(Collection customComponentDefinitionList) throws PelteRoException;
}
