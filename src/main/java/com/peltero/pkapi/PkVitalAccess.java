package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkVitalAccess {
    /**
     * Find vital objects for a list of patients.
     * @param patientList 
     *            a list of PkPatient instances of interest.
     * @param ndays
     *            number of days of data to fetch.
     * @param populate
     *            load the full vital objects rather than only their ids.
     * @param context
     *            the context of the lookup.
     */

    public Collection findVitalListForPatients(Collection patientList,
            int ndays, boolean populate, PkContext context) throws PelteRoException;

    /**
     * Single-patient form of findVitalListForPatients; ndays and populate mean the same
     * there.
     */
    public Collection findVitalListForPatient(PkPatient patient, int ndays, boolean populate, PkContext context) 
		throws PelteRoException;

    /**
     * Takes an existing PkVital as the thing to look for.
     */
    public PkVital findVitalForPatient(PkVital vital, PkPatient Patient, PkContext context) throws PelteRoException;
}
