/*
 * Declares IO record lookups for a list of patients or for a single patient over ndays, with a
 * populate flag and a SemanticStack.
 */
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
     * ndays and populate are per-call arguments. The single-patient form below takes the same ones.
     */
    public IOList findIOListForPatients( PatientList patientList, int ndays, boolean populate, SemanticStack semanticStack ) throws PelteRoException ;    
    public IOList findIOListForPatient( Patient patient, int ndays, boolean populate, SemanticStack semanticStack ) throws PelteRoException ;    
    /**
     * Takes an IO and a Patient and returns an IO, in the same shape as findComponentForPatient in
     * ComponentAccess.
     */
    public IO findIOForPatient(IO io, Patient patient, SemanticStack semanticStack) throws PelteRoException;
}
