/*
 * A PKSortedArrayList of Institution objects with typed lookups by id and by position. It loads
 * its element class by name on the first construction and caches it in a static field.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class InstitutionList 
	extends PKSortedArrayList 
	implements PKList {
	static Class institutionClass = null;

	public InstitutionList() {
		// The assignment inside the conditional loads the class only while the static cache is
		// null, so later constructions reuse it.
		super(institutionClass != null ? institutionClass
			: (institutionClass
				= loadClass("com.peltero.datamodel.Institution")));
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public Institution getInstitutionById(long Id) 
		throws PelteRoInvalidIdException {
		// The cast is safe only because the constructor fixes Institution as the element class.
		return (Institution)super.getObjectById(Id);

	}

	public Institution getInstitutionByIndex(int index) {
		return (Institution)super.getObjectByIndex(index);
	}

	static Class loadClass(String className) {
		try {
		  	return Class.forName(className);
		} catch (ClassNotFoundException e) {
		  	throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
