/*
 * Declares one creator that returns a PkChargeDiagnosis, throwing PelteRoException on failure.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeDiagnosisAccess
{
  public abstract PkChargeDiagnosis createChargeDiagnosis()
    throws PelteRoException;
}
