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
   * collection, covering ndays days. With populate false only the ids are
   * returned.
   */
  public Collection findIOListForPatients(Collection patients, int ndays, boolean populate, PkContext context) throws PelteRoException;

  /**
   * Retrieve a collection of Intakes and Outputs for the specified patient,
   * covering ndays days. With populate false only the ids are returned.
   */
  public Collection findIOListForPatient(PkPatient patient, int ndays, boolean populate, PkContext context) throws PelteRoException;

  /**
   * Return the Intake and/or Output vitals for the specified patient.
   */
  public PkIO findIOForPatient(PkIO io, PkPatient patient, PkContext context) throws PelteRoException;
}
