package com.peltero.repositoryobjects;

/**
 * The repository object for a ChargeMacro
 * 
 * 
 */
public class PChargeMacro extends PKPersistentAdminObject
{
    /**
     * Admin definition shared by all macros and built once at class load.
     */
    private static PKPersistentAdminObject.Definition definition = new PKPersistentAdminObject.Definition();

    /**
     * Table column to get or set the COMMENTS
     */
    public static final String COMMENTS = "COMMENTS";

    /**
     * Table column to get or set the NAME
     */
    public static final String NAME = "NAME";

    // static initializer
    static
    {
        // set table name
        definition.setName("chargemacro");

        // Comments may hold up to 1024 characters, while a macro name is limited to 64.
        definition.addStringField(COMMENTS, 1024);
        definition.addStringField(NAME, 64);
    }

    /**
     * Default constructor: creates an object with no data.
     */
    public PChargeMacro()
    {
        super(definition);
    }

}
