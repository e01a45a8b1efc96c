/*
 * Declares charge nomenclature as a PkNomenclature extended with an int maximum quantity and a
 * guideline string, where the maximum is an int while PkCharge holds its quantity as a long.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeNomenclature
  extends PkNomenclature
{
  public abstract int getMaxQuantity()
    throws PelteRoException;
  
  public abstract void setMaxQuantity(int maxQuantity)
    throws PelteRoException;
  
  public abstract String getGuideline()
    throws PelteRoException;
  
  public abstract void setGuideline(String guideline)
    throws PelteRoException;
}
