/*
 * List of ResultFieldDefinition elements; the class is loaded by name on first construction, and a
 * missing class surfaces as NoClassDefFoundError.
 */
package com.peltero.datamodel;

public class ResultFieldDefinitionList extends ClinicalEventFieldDefinitionList {

	public ResultFieldDefinitionList() {
		super(
			resultFieldDefinitionClass == null
			? resultFieldDefinitionClass =
				loadClass("com.peltero.datamodel.ResultFieldDefinition")
			: resultFieldDefinitionClass
		);
	}
	/**
	 * Null until the first construction assigns it, then shared by later ones.
	 */
	static Class resultFieldDefinitionClass;

	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
