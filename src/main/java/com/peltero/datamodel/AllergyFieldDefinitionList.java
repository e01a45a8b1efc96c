package com.peltero.datamodel;

	/**
	 * A list of allergy field definitions.
	 * <p>
	 * No instance variables.
	 */
public class AllergyFieldDefinitionList extends FieldDefinitionList {

	/**
	 * @param clazz class of object in list
	 */
	public AllergyFieldDefinitionList(Class clazz) {
		// The caller supplies the element class directly, so the cached lookup below is skipped.
		super(clazz);
	}
	/**
	 * Creates a new allergy field definition list.
	 * Calls super with class type of what is in list.
	 */
	public AllergyFieldDefinitionList() {
		// Looked up by name on first use and cached. This static field is separate from the one of
		// the same name in AllergyDefinitionList.
		super(
			allergyFieldDefinitionClass == null
			? allergyFieldDefinitionClass = 
				loadClass("com.peltero.datamodel.AllergyFieldDefinition")
			: allergyFieldDefinitionClass
		);
	}
	static Class allergyFieldDefinitionClass;
	
	/**
	 * Converts ClassNotFoundException into an unchecked Error.
	 */
	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

} // end class AllergyFieldDefinitionList
