/*
 * Describes the "patienthistoric" table as one static schema definition: ten name and identifier
 * string columns with length caps, a BIRTHDATE timestamp, and a required, indexed SYNCPARENTID
 * foreign key to a PChargeTransaction row's SYNCREPOSITORYID. Every instance is built over this
 * one shared Definition.
 */
package com.peltero.repositoryobjects;

public class PPatientHistoric extends PKPersistentObject
{
	/**
	 * Declared above the static block so it is already assigned when the block runs, since static
	 * initializers execute in textual order.
	 */
	private static Definition definition = new Definition();

	public static final String LASTNAME = "LASTNAME";
	public static final String FIRSTNAME = "FIRSTNAME";
	public static final String MIDDLENAME = "MIDDLENAME";
	public static final String SUFFIX = "SUFFIX";
	public static final String PREFIX = "PREFIX";
	public static final String MOTHERSMAIDENNAME = "MOTHERSMAIDENNAME";
	public static final String GENDER = "GENDER";
	public static final String RACE = "RACE";
	public static final String SOCIALSECURITYNUMBER = "SOCIALSECURITYNUMBER";
	public static final String MEDICALRECORDNUMBER = "MEDICALRECORDNUMBER";
	public static final String BIRTHDATE = "BIRTHDATE";
	
	static
	{
		definition.setName("patienthistoric");

		definition.addStringField(LASTNAME,255);
		definition.addStringField(FIRSTNAME,255);
		definition.addStringField(MIDDLENAME,255);
		definition.addStringField(SUFFIX,32);
		definition.addStringField(PREFIX,32);
		definition.addStringField(MOTHERSMAIDENNAME,255);
		definition.addStringField(GENDER,32);
		definition.addStringField(RACE,32);
		definition.addStringField(SOCIALSECURITYNUMBER,255);
		definition.addStringField(MEDICALRECORDNUMBER,255);
		definition.addTimestampField(BIRTHDATE);
		// Constructing a PChargeTransaction here runs that class's static setup before its
		// definition is referenced as the key's target.
		definition.addForeignKey("SYNCPARENTID",new PChargeTransaction(),"SYNCREPOSITORYID",true).setNotNull(true).setIndexed(true);
		
	}
	public PPatientHistoric()
	{
		super(definition);
	}
	
}
