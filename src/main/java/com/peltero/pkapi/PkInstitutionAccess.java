package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Retrieves institution objects from persistent storage.
 * 
 */
public interface PkInstitutionAccess
{

  /**
   * Retrieves the institution with the given name.
   */
  public PkInstitution findInstitutionByName(String name) throws PelteRoException;

  /**
   * Retrieves the institution that has a given ID.
   */
  public PkInstitution findInstitutionById(long id) throws PelteRoException;

  /**
   * Replaces the current institution maintained on the given Pk Institution.
   */
  public void saveInstitution(PkInstitution Institution) throws PelteRoException;

  /**
   * Save the list of institutions provided.
   */
  public void saveInstitutionList(Collection institutions) throws PelteRoException;
  /**
   * Retrieves all institutions
   */
  public Collection findInstitutionsAll() throws PelteRoException;

  /**
   * Retrieves all institutions against a given user transaction.
   */
  public Collection findInstitutionsAll(PkTransaction trx) throws PelteRoException;

  /**
   * Add the given module to the specified institution.
   */
  public void saveModuleToInstitution(PkTransaction trx, PkInstitution instit, PkModule module) throws PelteRoException;

  /**
   * Remove the given module from the specified institution.
   */
  public void deleteModuleFromInstitution(PkTransaction trx, PkInstitution instit, PkModule module) throws PelteRoException;

}
