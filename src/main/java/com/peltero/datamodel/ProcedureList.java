/*
 * Sorted list of Procedure elements; the class is loaded by name on first construction and cached
 * in the static field.
 */
package com.peltero.datamodel;

public class ProcedureList extends PKSortedArrayList {
	static Class procedureClass;

	public ProcedureList() {
		super((procedureClass == null) ? (procedureClass = loadClass("com.peltero.datamodel.Procedure")) : procedureClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
