package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

import java.util.HashMap;

public interface PatientMap
{

  /**
   * Supplies the patients as a HashMap; may throw PelteRoException.
   */
  public HashMap getPatientMap() throws PelteRoException;
}
