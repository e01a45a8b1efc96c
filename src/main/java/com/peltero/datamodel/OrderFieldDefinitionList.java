/*
 * List of OrderFieldDefinition elements; the class is loaded by name on first construction, and a
 * missing class surfaces as NoClassDefFoundError.
 */
package com.peltero.datamodel;

public class OrderFieldDefinitionList extends FieldDefinitionList {

	public OrderFieldDefinitionList() {
		super(
			orderFieldDefinitionClass == null
			? orderFieldDefinitionClass =
				loadClass("com.peltero.datamodel.OrderFieldDefinition")
			: orderFieldDefinitionClass
		);
	}
	/**
	 * Null until the first construction assigns it, then shared by later ones.
	 */
	static Class orderFieldDefinitionClass;

	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
