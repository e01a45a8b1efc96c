package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

public interface IOAccess
{
    /**
     * kind and best are per-call arguments. The single-patient form below takes the same ones.
     */
    public IOList findIOListForPatients( PatientList patientList, int kind, boolean best, SemanticStack semanticStack ) throws PelteRoException ;    
    public IOList findIOListForPatient( Patient patient, int kind, boolean best, SemanticStack semanticStack ) throws PelteRoException ;    
    /**
     * Keyed by an existing IO together with the patient.
     */
    public IO findIOForPatient(IO io, Patient patient, SemanticStack semanticStack) throws PelteRoException;
}
