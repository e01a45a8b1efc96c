package com.peltero.datamodel;

/**
 * Field definition for the individual fields of an order.
 */
public class OrderFieldDefinition extends FieldDefinition {
	/**
	 * Kept public and no-arg; OrderDefinitionList refers to this class only by name.
	 */
	public OrderFieldDefinition() {
    }
}
