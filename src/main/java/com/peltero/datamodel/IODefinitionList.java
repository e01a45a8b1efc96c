/*
 * List of IODefinition elements; each construction resolves the class again with Class.forName,
 * with no static cache.
 */
package com.peltero.datamodel;

public class IODefinitionList extends PKClinicalEventDefinitionList {

	public IODefinitionList() {
		super(classForName("com.peltero.datamodel.IODefinition"));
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
