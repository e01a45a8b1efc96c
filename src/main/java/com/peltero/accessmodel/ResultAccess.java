/*
 * Declares lookups of results for one patient, for a list of patients, or for a single result;
 * each takes a SemanticStack and can throw PelteRoException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;

public interface ResultAccess
{
    /**
     * The list and single-patient finders take the same boolean detail flag in the same position,
     * so a caller can switch between them without reordering arguments.
     */
    public ResultList findResultListForPatients(PatientList patients,
        boolean populate_detail,
        SemanticStack st)
        throws PelteRoException;
    public ResultList findResultListForPatient(Patient patient,
        boolean populate_detail,
        SemanticStack st)
        throws PelteRoException;
    public Result findResult(Result result, SemanticStack st)
        throws PelteRoException;
}
