/*
 * Defines the patientcategory table, whose rows add a name of up to 50 characters to the
 * personal-object fields.
 */
package com.peltero.repositoryobjects;

public class PPatientCategory extends PKPersistentPersonalObject {
	private static Definition definition = new Definition();

    public static final String NAME = "NAME";

    static
    {
        definition.setName("patientcategory");
        definition.addStringField(NAME,50);
    }

    public PPatientCategory() {
        super(definition);
    }
}
