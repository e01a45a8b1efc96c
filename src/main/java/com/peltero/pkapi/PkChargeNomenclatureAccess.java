/*
 * Declares charge nomenclature lookups on top of PkNomenclatureAccess. A lookup by code returns
 * one PkChargeNomenclature, while the code-like, description-like and all lookups return raw
 * Collections, and a creator returns a PkChargeNomenclature.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public abstract interface PkChargeNomenclatureAccess
  extends PkNomenclatureAccess
{
  public abstract PkChargeNomenclature findChargeNomenclatureByCode(String code)
    throws PelteRoException;
  
  public abstract Collection findChargeNomenclatureByCodeLike(String code)
    throws PelteRoException;
  
  public abstract Collection findChargeNomenclatureByDescriptionLike(String description)
    throws PelteRoException;
  
  public abstract Collection findChargeNomenclatureAll()
    throws PelteRoException;
  
  public abstract PkChargeNomenclature createChargeNomenclature()
    throws PelteRoException;
}
