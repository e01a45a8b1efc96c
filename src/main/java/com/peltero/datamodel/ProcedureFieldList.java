/*
 * List of ProcedureField elements built on PKArrayList rather than the sorted variant; the class
 * is resolved by name once and cached.
 */
package com.peltero.datamodel;

public class ProcedureFieldList extends PKArrayList {
	static Class procedureFieldClass;

	public ProcedureFieldList() {
		super((procedureFieldClass == null) ? (procedureFieldClass = loadClass("com.peltero.datamodel.ProcedureField")) : procedureFieldClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
