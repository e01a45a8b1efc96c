/*
 * Declares allergy lookups for one patient or a list of patients, each returning an AllergyList
 * and taking a populate flag and a SemanticStack.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

public interface AllergyAccess {

	/**
	 * Batch counterpart of findAllergyListForPatient; both return one AllergyList.
	 */
	AllergyList findAllergyListForPatients(PatientList patientList, boolean populate,
			SemanticStack semanticStack) throws PelteRoException;

	/**
	 * Takes the same populate and semanticStack arguments as the list form above.
	 */
	AllergyList findAllergyListForPatient(Patient p, boolean populate,
			SemanticStack semanticStack) throws PelteRoException;
	
}
