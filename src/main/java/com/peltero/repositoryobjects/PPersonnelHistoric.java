/*
 * Describes the "personnelhistoric" table: ten string columns for names and identifiers, most
 * capped at 255 characters and SUFFIX and PREFIX at 32, plus PERSONNELID and TYPEID as long
 * columns. All instances share the one static Definition filled in once by the static block.
 */
package com.peltero.repositoryobjects;

public class PPersonnelHistoric extends PKPersistentObject
{
	private static Definition definition = new Definition();

	public static final String LASTNAME = "LASTNAME";
	public static final String FIRSTNAME = "FIRSTNAME";
	public static final String MIDDLENAME = "MIDDLENAME";
	public static final String FULLNAME = "FULLNAME";
	public static final String SUFFIX = "SUFFIX";
	public static final String PREFIX = "PREFIX";
	public static final String UPIN = "UPIN";
	public static final String HOSPITALIDENTIFIER = "HOSPITALIDENTIFIER";
	public static final String TYPEID = "TYPEID";
	public static final String PERSONNELID = "PERSONNELID";
	public static final String ATTENDINGID = "ATTENDINGID";
	public static final String USERNUMBER = "USERNUMBER";
	
	static
	{
		definition.setName("personnelhistoric");

		definition.addStringField(LASTNAME,255);
		definition.addStringField(FIRSTNAME,255);
		definition.addStringField(MIDDLENAME,255);
		definition.addStringField(FULLNAME,255);
		definition.addStringField(SUFFIX,32);
		definition.addStringField(PREFIX,32);
		definition.addStringField(UPIN,255);
		definition.addStringField(HOSPITALIDENTIFIER,255);
		definition.addStringField(ATTENDINGID,255);
		definition.addStringField(USERNUMBER,255);
		definition.addLongField(PERSONNELID);
		definition.addLongField(TYPEID);

		// SYNCPARENTID is looked up rather than added, so this call needs the definition to
		// already hold that field; only its index flag changes here.
		definition.getField("SYNCPARENTID").setIndexed(true);
	}
	
	public PPersonnelHistoric()
	{
		super(definition);
	}
}
