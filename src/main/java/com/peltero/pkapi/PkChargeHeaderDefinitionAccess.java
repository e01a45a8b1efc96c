/*
 * Declares finding, creating, saving and deleting charge header definitions. Lookups can be scoped
 * by institution, user, department or a long type, and creation takes a user, a department or an
 * institution. Each save and delete comes in a form with a PkTransaction and a form without one,
 * and results that may hold several definitions are returned as raw Collections.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public abstract interface PkChargeHeaderDefinitionAccess
{
  /**
   * A lookup by id always needs a scope, either an institution or a user, because no form takes
   * the id alone.
   */
  public abstract PkChargeHeaderDefinition findChargeHeaderDefinitionById(long id, PkInstitution institution)
    throws PelteRoException;
  
  public abstract PkChargeHeaderDefinition findChargeHeaderDefinitionById(long id, PkUser user)
    throws PelteRoException;
  
  public abstract Collection findChargeHeaderDefinitionsByUser(PkUser user)
    throws PelteRoException;
  
  /**
   * A type lookup has three forms: unscoped, scoped by institution and scoped by user.
   */
  public abstract Collection findChargeHeaderDefinitionsByType(long type)
    throws PelteRoException;
  
  public abstract Collection findChargeHeaderDefinitionsByType(long type, PkInstitution institution)
    throws PelteRoException;
  
  public abstract Collection findChargeHeaderDefinitionsByType(long type, PkUser user)
    throws PelteRoException;
  
  public abstract Collection findChargeHeaderDefinitionsByDepartment(PkDepartment department)
    throws PelteRoException;
  
  public abstract Collection findChargeHeaderDefinitionsByInstitution(PkInstitution institution)
    throws PelteRoException;
  
  public abstract void saveChargeHeaderDefinition(PkTransaction transaction, PkChargeHeaderDefinition definition)
    throws PelteRoException;
  
  public abstract void saveChargeHeaderDefinition(PkChargeHeaderDefinition definition)
    throws PelteRoException;
  
  /**
   * List saves take a raw Collection, so the compiler does not check that its elements are
   * definitions.
   */
  public abstract void saveChargeHeaderDefinitionList(PkTransaction transaction, Collection definitions)
    throws PelteRoException;
  
  public abstract void saveChargeHeaderDefinitionList(Collection definitions)
    throws PelteRoException;
  
  public abstract PkChargeHeaderDefinition createChargeHeaderDefinition(PkUser user)
    throws PelteRoException;
  
  public abstract PkChargeHeaderDefinition createChargeHeaderDefinition(PkDepartment department)
    throws PelteRoException;
  
  public abstract PkChargeHeaderDefinition createChargeHeaderDefinition(PkInstitution institution)
    throws PelteRoException;
  
  public abstract void deleteChargeHeaderDefinition(PkChargeHeaderDefinition definition)
    throws PelteRoException;
  
  public abstract void deleteChargeHeaderDefinition(PkTransaction transaction, PkChargeHeaderDefinition definition)
    throws PelteRoException;
}
