package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Medication;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

/**
 * This interface contains methods that work with a medication component item
 * regarding a patient. 
 */
public interface MedicationAccess {

    /**
     * days is a plain int rather than a typed value. The single-patient form below takes the
     * same parameter.
     */
    public MedicationList findMedicationListForPatients(PatientList patient_list,
						 int days, 
						 boolean retrieveAll, 
						    SemanticStack filters)
	throws PelteRoException;

    public MedicationList findMedicationListForPatient(Patient patient,
						   int days,
						   boolean retrieveAll,
						       SemanticStack filters)
	throws PelteRoException;

    /**
     * Takes an existing Medication together with the Patient. Here days is an int, separate
     * from the SemanticStack filters.
     */
    public Medication findMedicationForPatient(Medication med, 
					       Patient patient,
					       int days,
                                               SemanticStack filters)
	throws PelteRoException;
}
