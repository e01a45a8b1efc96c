/*
 * Sorted list of ProcedureType elements; the class is loaded by name on first construction and
 * cached in the static field.
 */
package com.peltero.datamodel;

public class ProcedureTypeList extends PKSortedArrayList {
	static Class procedureTypeClass;

	public ProcedureTypeList() {
		super((procedureTypeClass == null) ? (procedureTypeClass = loadClass("com.peltero.datamodel.ProcedureType")) : procedureTypeClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
