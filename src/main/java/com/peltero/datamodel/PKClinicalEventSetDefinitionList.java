/*
 * Sorted list of event set definitions that adds a case-insensitive lookup by name through
 * getMatchObject.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

public class PKClinicalEventSetDefinitionList extends PKSortedArrayList {

		
	
	public PKClinicalEventSetDefinitionList() {
		super(PKClinicalEventDefinition.class);
	}

	protected PKClinicalEventSetDefinitionList(Class clazz) {
		super(clazz);
	}

	public PKClinicalEventSetDefinition getDefinitionByName(final String name) throws PelteRoException {

		return (PKClinicalEventSetDefinition)
		
			getMatchObject(new Match() {
	        	public boolean match(PKSyncObject obj) {
	            // Every element must have a non-null name or this throws NullPointerException; a
	            // null argument matches nothing.
	            return ((PKClinicalEventSetDefinition) obj).getName().equalsIgnoreCase(name);
	        }});	                                          
	}
}
