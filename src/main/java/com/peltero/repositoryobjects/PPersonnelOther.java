/*
 * Defines the "personnelother" table: seven string columns, SUFFIX and PREFIX capped at 32
 * characters and the rest at 255, and one boolean APPROVINGPERSONNEL flag. The schema lives in one
 * static Definition built at class load and shared by every instance.
 */
package com.peltero.repositoryobjects;

public class PPersonnelOther extends PKPersistentObject
{
	private static Definition definition = new Definition();
	/**
	 * Private, so this class alone uses it, to name the definition.
	 */
	private static final String TABLENAME = "personnelother";

	public final static String LASTNAME = "LASTNAME";
	public final static String FIRSTNAME = "FIRSTNAME";
	public final static String MIDDLENAME = "MIDDLENAME";
	public final static String FULLNAME = "FULLNAME";
	public final static String SUFFIX = "SUFFIX";
	public final static String PREFIX = "PREFIX";
	public final static String UPIN = "UPIN";
	public final static String APPROVINGPERSONNEL = "APPROVINGPERSONNEL";

	static
	{
		definition.setName(TABLENAME);
		definition.addStringField(LASTNAME, 255);
		definition.addStringField(FIRSTNAME, 255);
		definition.addStringField(MIDDLENAME, 255);
		definition.addStringField(FULLNAME, 255);
		definition.addStringField(SUFFIX, 32);
		definition.addStringField(PREFIX, 32);
		definition.addStringField(UPIN, 255);
		definition.addBooleanField(APPROVINGPERSONNEL);
	}

	public PPersonnelOther()
	{
		super(definition);
	}

}
