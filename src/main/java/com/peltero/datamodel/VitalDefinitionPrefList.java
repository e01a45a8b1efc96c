/*
 * Sorted list of VitalDefinitionPref elements; the class is loaded by name on first construction
 * and cached, and a missing class raises NoClassDefFoundError.
 */
package com.peltero.datamodel;

public class VitalDefinitionPrefList extends PKSortedArrayList {
	static Class vitalDefinitionPrefClass;

	public VitalDefinitionPrefList() {
		super((vitalDefinitionPrefClass == null) ? (vitalDefinitionPrefClass = loadClass("com.peltero.datamodel.VitalDefinitionPref")) : vitalDefinitionPrefClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
