package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * This interface provides access to allergy information.
 *  
 */
public interface PkAllergyAccess {
	
	
	/**
	 * returns the allergy lists for the given patients
	 */
	public Collection findAllergyListForPatients(Collection patientArray, boolean populate, PkContext context) throws PelteRoException;


	/**
	 * returns a list of PkAllergy
	 */
	public Collection findAllergyListForPatient(PkPatient patient, boolean populate, PkContext context) throws PelteRoException;

}
