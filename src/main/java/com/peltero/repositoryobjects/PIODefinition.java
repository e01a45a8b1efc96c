/*
 * Defines the iodefinition table for per-person settings, adding an integer sort order and two
 * boolean flags to the personal-object definition; each instance shares the one static definition.
 */
package com.peltero.repositoryobjects;

/** 
 * This object stores personal IO definition settings.
 */
public class PIODefinition extends PKPersistentPersonalObject {

	private static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition();
	
    public static final String SORTORDER = "SORTORDER";
    public static final String PRINTPREF = "PRINTPREF";
    public static final String PUBLISH = "PUBLISH";
	
	static
	{
		definition.setName("iodefinition");
		definition.addIntegerField(SORTORDER);
		definition.addBooleanField(PRINTPREF);
		definition.addBooleanField(PUBLISH);
	}
	
	public PIODefinition()
	{
		super(definition);
	}
}
