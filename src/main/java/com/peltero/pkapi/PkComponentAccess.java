package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Component query interface. Provides support for finding, creating and saving
 * PkComponent objects.
 * 
 */
public interface PkComponentAccess {

  /**
   * Create a component with a given ID.
   * @throws PelteRoException 
   */
  public PkComponent createComponent(long id) throws PelteRoException;

  /**
   * Find a component that has a given name.
   */
  public PkComponent findComponentByName(String name) throws PelteRoException;

  /**
   * Find an component with a given ID.
   */
  public PkComponent findComponentById(long id) throws PelteRoException;

  /**
   * Save component
   */
  public void saveComponent(PkComponent component) throws PelteRoException;

  /**
   * Save a list of component
   */
  public void saveComponentList(Collection componentList) throws PelteRoException;

  /**
   * Find all component.Returns a database Component objects.
   */
  public Collection findComponentsAll() throws PelteRoException;

  /**
   * Find all components matching a given user. For example if the field
   * description of the object applies to the given user object, the object
   * shall be included in this collection.
   */
  public Collection findComponentsByUser(PkUser user) throws PelteRoException;

  /**
   * Expands a collection of component patient association objects to include
   * component data.
   */

  Collection findComponentListForPatients(Collection patientList, boolean populate, PkContext context) throws PelteRoException;

  /**
   * Expands a single component patient association objects to include component
   * data.
   */
  public Collection findComponentListForPatient(PkPatient patient,  boolean populate, PkContext context) throws PelteRoException;

  /**
   * Expands the component patient association object to include component data.
   */

  public PkComponent findComponentForPatient(PkComponent component, PkPatient patient, PkContext context) throws PelteRoException;

}
