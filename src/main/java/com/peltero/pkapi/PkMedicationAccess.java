/*
 * Finds medications for one patient or for a raw Collection of patients, with each call also
 * taking an int days count and a detail flag.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkMedicationAccess {
    public Collection findMedicationListForPatients(Collection patientList, int days, boolean detail, PkContext pkcontext) throws PelteRoException;
    public Collection findMedicationListForPatient(PkPatient pkpatient, int days, boolean detail, PkContext pkcontext) throws PelteRoException;

    /**
     * Returns a single PkMedication, taking an existing PkMedication as a lookup argument together
     * with the patient and days count.
     */
    public PkMedication findMedicationForPatient(PkMedication pkmedication, PkPatient pkpatient, int days, PkContext pkcontext) throws PelteRoException;
}
