/*
 * List of VitalDefinition elements; each construction resolves the class with Class.forName again,
 * with no static cache.
 */
package com.peltero.datamodel;

public class VitalDefinitionList extends PKClinicalEventDefinitionList {

	public VitalDefinitionList() {
		super(classForName("com.peltero.datamodel.VitalDefinition"));
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
