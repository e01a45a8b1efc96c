/*
 * Declares creating charge macros for a user or a department, finding them by id, by user, by
 * department or all at once, and saving, bulk-saving or deleting them. None of these methods takes
 * a PkTransaction, and results holding several macros come back as raw Collections.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public abstract interface PkChargeMacroAccess
{
  public abstract PkChargeMacro createChargeMacro(PkUser user)
    throws PelteRoException;
  
  public abstract PkChargeMacro createChargeMacro(PkDepartment department)
    throws PelteRoException;
  
  public abstract PkChargeMacro findChargeMacroById(long id)
    throws PelteRoException;
  
  public abstract Collection findChargeMacrosByUser(PkUser user)
    throws PelteRoException;
  
  public abstract Collection findChargeMacrosByDepartment(PkDepartment department)
    throws PelteRoException;
  
  public abstract Collection findChargeMacrosAll()
    throws PelteRoException;
  
  public abstract void saveChargeMacro(PkChargeMacro macro)
    throws PelteRoException;
  
  public abstract void saveChargeMacroList(Collection macros)
    throws PelteRoException;
  
  public abstract void deleteChargeMacro(PkChargeMacro macro)
    throws PelteRoException;
}
