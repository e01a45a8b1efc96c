package com.peltero.repositoryobjects;

/**
 * The repository object for tracking errors for an item of type error
 * 
 * 
 */
public class PChargeError extends PKPersistentObject
{
    /**
     * Built once at class load. The table holds only the error text column.
     */
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    /**
     * Table column for the error texts
     */
    public static final String DESCRIPTION = "DESCRIPTION";

    // static initializer
    static
    {
        definition.setName("ChargeError");
        // Error text is sized for up to 1024 characters.
        definition.addStringField(DESCRIPTION, 1024);

    }

    /**
     * Default constructor: creates an object with no data.
     */
    public PChargeError()
    {
        super(definition);
    }
}
