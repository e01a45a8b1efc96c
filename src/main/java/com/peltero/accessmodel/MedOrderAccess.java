package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

/**
 * This interface will be used to find Med Order information.
 */
public interface MedOrderAccess {

    /**
     * Takes a whole PatientList. The single-patient form below takes the same retrieveAll flag and
     * SemanticStack filters.
     */
    public MedOrderList findMedOrderListForPatients(PatientList patient_list,
						 boolean retrieveAll, 
						    SemanticStack filters)
	throws PelteRoException;

    public MedOrderList findMedOrderListForPatient(Patient patient,
						   boolean retrieveAll,
                                                    SemanticStack filters)
	throws PelteRoException;
}
