package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Retrieve component definitions data model objects from persistent storage.
 *
 */
public interface PkComponentDefinitionAccess {

  /**
   * Create a Pk ComponentDefinition object with given id and initialize it with
   * default values
   * @throws PelteRoException 
   */
  public PkComponentDefinition createComponentDefinition(long id) throws PelteRoException;

  /**
   * Retrieve an Pk ComponentDefinition by its name
   */
  public PkComponentDefinition findComponentDefinitionByName(String name) throws PelteRoException;

  /**
   * Retrieve an Pk ComponentDefinition by its ID
   */
  public PkComponentDefinition findComponentDefinitionById(long id) throws PelteRoException;

  /**
   * Return the matching list of Pk ComponentDefinitons that have any of the
   * given ID's.
   */
  public Collection findComponentDefinitionByIds(Collection componentDefinitionIds, PkContext context) throws PelteRoException;

  /**
   * Retrieve all component values
   */
  public Collection findComponentDefinitionsAll(PkContext context) throws PelteRoException;
}
