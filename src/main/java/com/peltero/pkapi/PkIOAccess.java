package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Provides means for querying Intakes and Outputs in a Patient. Intakes and
 * Outputs are referenced by pairing panel instance ID with Intake/Output
 * instance/method values.
 * 
 */
public interface PkIOAccess
{
  /**
   * Returns a collection of Intakes and Outputs for the specified patient
   * collection. The kind parameter determines if the intakes and/or outputs are
   * returned. Parameters kind value must be set from values defined by the
   * constant interface PkIOConst.
   */
  public Collection findIOListForPatients(Collection patients, int kind, boolean includeNonCurrentData, PkContext context) throws PelteRoException;

  /**
   * Retrieve a collection of Intakes and Outputs for the specified patient. The
   * kind parameter determines if the intakes and/or outputs are returned.
   * Parameters kind value must be set from values defined by the constant
   * interface PkIOConst.
   */
  public Collection findIOListForPatient(PkPatient patient, int kind, boolean includeNonCurrentData, PkContext context) throws PelteRoException;

  /**
   * Return the Intake and/or Output vitals for the specified patient.
   */
  public PkIO findIOForPatient(PkIO io, PkPatient patient, PkContext context) throws PelteRoException;
}
