/*
 * Sorted list of Department elements; the class is resolved once and cached, and lookups by id or
 * index cast the parent's result to Department.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class DepartmentList
	extends PKSortedArrayList
	implements PKList {
	static Class departmentClass = null;

	public DepartmentList() {
		super(departmentClass != null ? departmentClass
			: (departmentClass
				= loadClass("com.peltero.datamodel.Department")));
	}

	public Department getDepartmentById(long Id)
		throws PelteRoInvalidIdException {
		// Any PelteRoInvalidIdException from the parent lookup passes straight to the caller.
		return (Department)super.getObjectById(Id);
	}

	public Department getDepartmentByIndex(int index) {
		return (Department)super.getObjectByIndex(index);
	}

	static Class loadClass(String className) {
		try {
		  	return Class.forName(className);
		} catch (ClassNotFoundException e) {
		  	throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
