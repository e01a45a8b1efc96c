package com.peltero.datamodel;

	/**
	 * Defines an allergy.
	 * We guarantee instance definition hierarchy by having a subclass
	 * for every object instance.
	 * <p>
	 * No instance variables yet, except in parent class.
	 */
public class AllergyDefinition extends SetDefinition {

} // end class AllergyDefinition
