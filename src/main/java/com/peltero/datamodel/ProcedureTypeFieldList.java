/*
 * List of ProcedureTypeField elements built on PKArrayList rather than the sorted variant; the
 * class is resolved by name once and cached in the static field.
 */
package com.peltero.datamodel;

public class ProcedureTypeFieldList extends PKArrayList {
	static Class procedureTypeFieldClass;

	public ProcedureTypeFieldList() {
		super((procedureTypeFieldClass == null) ? (procedureTypeFieldClass = loadClass("com.peltero.datamodel.ProcedureTypeField")) : procedureTypeFieldClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
