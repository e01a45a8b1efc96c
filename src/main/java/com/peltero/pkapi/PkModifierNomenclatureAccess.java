/*
 * Adds modifier-typed finders to the inherited nomenclature ones. Exact code lookup returns a
 * single PkModifierNomenclature, while the "Like" searches and the full listing return raw
 * Collections.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkModifierNomenclatureAccess extends PkNomenclatureAccess {
  public PkModifierNomenclature findModifierNomenclatureByCode(String sCode)throws PelteRoException;
  public Collection findModifierNomenclatureByCodeLike(String sCode) throws PelteRoException;
  public Collection findModifierNomenclatureByDescriptionLike(String sDescription) throws PelteRoException;
  public Collection findModifierNomenclatureAll() throws PelteRoException;
  public PkModifierNomenclature createModifierNomenclature() throws PelteRoException;
}
