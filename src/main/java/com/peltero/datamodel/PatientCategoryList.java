package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * This file defines a collection class to hold PatientCategory objects.
 *
 */
public class PatientCategoryList extends PKSortedArrayList {


	/**
	 * Constructor.
	 */
	public PatientCategoryList() 
		{ super(PatientCategory.class); }

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Get the PatientCategory with the specified id.
	 */
	public PatientCategory getPatientCategoryById(long syncid) 
		throws PelteRoInvalidIdException
		{ return (PatientCategory)super.getObjectById(syncid); }
	
	/**
	 * Casts whatever the index lookup returns. Unlike the id lookup, this method declares no
	 * checked exception.
	 */
	public PatientCategory getPatientCategoryByIndex(int index) 
		{ return (PatientCategory)super.getObjectByIndex(index); }
	
}
