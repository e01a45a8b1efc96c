package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalList;

public interface VitalAccess
{
    /**
     * This takes the same day count and detail flag, in the same order, as the single-patient finder.
     */
    public VitalList findVitalListForPatients(PatientList plist,
        int ndays, boolean population_detail_flg,
        SemanticStack st)
        throws PelteRoException;
    public VitalList findVitalListForPatient(Patient patient,
        int ndays, boolean population_detail_flg,
        SemanticStack st)
        throws PelteRoException;
    /**
     * Returns a Vital found from the Vital and Patient passed in, not from an id.
     */
    public Vital findVitalForPatient(Vital vital, Patient patient, 
        SemanticStack st)
        throws PelteRoException;
}
