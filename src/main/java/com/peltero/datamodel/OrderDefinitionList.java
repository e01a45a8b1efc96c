/*
 * Lists order set definitions, giving the parent list OrderDefinition as the definition class and
 * OrderFieldDefinition as the field definition class, each loaded by name once and kept in a
 * static field.
 */
package com.peltero.datamodel;

/**
 * Provides abstraction for a list of OrderDefinitions.
 */
public class OrderDefinitionList extends SetDefinitionList {
    static Class orderDefinitionClass;
    static Class orderFieldDefinitionClass;

	public OrderDefinitionList() {
		super( orderDefinitionClass ==
                    null
               ? (orderDefinitionClass = classForName("com.peltero.datamodel.OrderDefinition"))
               : orderDefinitionClass,
               orderFieldDefinitionClass ==
                    null
               ? (orderFieldDefinitionClass = classForName("com.peltero.datamodel.OrderFieldDefinition"))
               : orderFieldDefinitionClass   );
	}

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers such as the
     * constructor need no checked exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
