package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkVitalAccess {
    /**
     * Find vital objects for a list of patients.
     * @param patientList 
     *            a list of PkPatient instances of interest.
     * @param vitalType
     *            type of vital objects to look for.
     * @param limitToPl
     *            a flag to limit the result set to that which is associated with the owner account.
     * @param context
     *            the context of the lookup.
     */

    public Collection findVitalListForPatients(Collection patientList,
            int vitalType, boolean limitToPl, PkContext context) throws PelteRoException;

    /**
     * Single-patient form of findVitalListForPatients; vitalType and limitToPl mean the same
     * there.
     */
    public Collection findVitalListForPatient(PkPatient patient, int vitalType, boolean limitToPl, PkContext context) 
		throws PelteRoException;

    /**
     * Takes an existing PkVital as the thing to look for rather than a vital type code.
     */
    public PkVital findVitalForPatient(PkVital vital, PkPatient Patient, PkContext context) throws PelteRoException;
}
