/*
 * Declares a charge error as a PkChargeTransactionChild whose only data of its own is a
 * description string.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeError
  extends PkChargeTransactionChild
{
  public abstract String getDescription()
    throws PelteRoException;
  
  public abstract void setDescription(String description)
    throws PelteRoException;
}
