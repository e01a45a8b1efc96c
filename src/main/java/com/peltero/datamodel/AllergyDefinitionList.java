/*
 * A set definition list whose constructor hands its superclass the allergy definition class and
 * the allergy field definition class, loading each by name on first use and keeping it in a static
 * field for later constructions.
 */
package com.peltero.datamodel;

	/**
	 * Defines an allergy definition list.
	 */
public class AllergyDefinitionList extends SetDefinitionList {

	public AllergyDefinitionList() {
		super(
			allergyDefinitionClass == null
			? allergyDefinitionClass = 
				loadClass("com.peltero.datamodel.AllergyDefinition")
			: allergyDefinitionClass,
			allergyFieldDefinitionClass == null
			? allergyFieldDefinitionClass = 
				loadClass("com.peltero.datamodel.AllergyFieldDefinition")
			: allergyFieldDefinitionClass
		);
	}
	static Class allergyDefinitionClass;
	static Class allergyFieldDefinitionClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the call
	 * can sit inside the super(...) argument, where no try block is allowed.
	 */
	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
  
} // end class AllergyDefinitionList
