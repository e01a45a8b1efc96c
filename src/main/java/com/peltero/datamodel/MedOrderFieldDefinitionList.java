/*
 * List of MedOrderFieldDefinition elements; the class is loaded by name on first construction, and
 * a missing class surfaces as NoClassDefFoundError.
 */
package com.peltero.datamodel;

public class MedOrderFieldDefinitionList extends FieldDefinitionList {

	public MedOrderFieldDefinitionList() {
		super(
			medOrderFieldDefinitionClass == null
			? medOrderFieldDefinitionClass =
				loadClass("com.peltero.datamodel.MedOrderFieldDefinition")
			: medOrderFieldDefinitionClass
		);
	}
	/**
	 * Null until the first construction assigns it; every later construction reuses it.
	 */
	static Class medOrderFieldDefinitionClass;

	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
