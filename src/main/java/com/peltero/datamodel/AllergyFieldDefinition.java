package com.peltero.datamodel;

	/**
	 * Defines an allergy instance field.
	 * We guarantee instance definition hierarchy by having a subclass
	 * for every object instance.
	 * <p>
	 * No instance variables.
	 */
public class AllergyFieldDefinition extends FieldDefinition {

} // end class AllergyFieldDefinition
