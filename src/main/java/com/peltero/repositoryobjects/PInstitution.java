/*
 * Builds the institution table definition by creating each PKFieldDefinition directly with its SQL
 * type and size, then adding it to the shared static definition that every PInstitution instance
 * receives. Columns hold a name, a small-integer timezone, a COMPLETE bit, public and private key
 * strings of up to 255 characters, and two integer id columns.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/**
 * Contains information pertaining to an institution
 */
public class PInstitution extends PKPersistentObject {
	private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

	public static final String TIMEZONE = "TIMEZONE";
	public static final String NAME = "NAME";
	public static final String COMPLETE = "COMPLETE";
	public static final String PUBLICKEY = "PUBLICKEY";
	public static final String PRIVATEKEY = "PRIVATEKEY";
	/**
	 * The constant names differ from the column names they hold, so code using POPULATORSETID and
	 * DEFAULTLOCATIONSET reads and writes CACHEPOPULATORSETID and DEFAULTHPLLISTID.
	 */
	public static final String POPULATORSETID = "CACHEPOPULATORSETID";
	public static final String DEFAULTLOCATIONSET = "DEFAULTHPLLISTID";

	static {
		definition.setName("institution");

		PKFieldDefinition name = new PKFieldDefinition(NAME);
		name.setType(java.sql.Types.VARCHAR);
		name.setSize(255);		

		PKFieldDefinition timezone = new PKFieldDefinition(TIMEZONE);
		timezone.setType(java.sql.Types.SMALLINT);		
		
		PKFieldDefinition complete = new PKFieldDefinition(COMPLETE);
		complete.setType(java.sql.Types.BIT);		
		// Boolean.TRUE is registered as the default for COMPLETE.
		complete.setDefault(Boolean.TRUE);
		
		PKFieldDefinition publickey = new PKFieldDefinition(PUBLICKEY);
		publickey.setType(java.sql.Types.VARCHAR);		
		publickey.setSize(255);		
		
		PKFieldDefinition privatekey = new PKFieldDefinition(PRIVATEKEY);
		privatekey.setType(java.sql.Types.VARCHAR);		
		privatekey.setSize(255);		
		
		definition.addField(name);
		definition.addField(timezone);
		definition.addField(complete);		
		definition.addField(publickey);
		definition.addField(privatekey);
		
		PKFieldDefinition populatorId = new PKFieldDefinition(POPULATORSETID);
		populatorId.setType(java.sql.Types.INTEGER);
		// Both reference columns are flagged as id fields and are added after the five plain
		// columns.
		populatorId.setIdField(true);
		definition.addField(populatorId);
		
		PKFieldDefinition defaultLoc = new PKFieldDefinition(DEFAULTLOCATIONSET);
		defaultLoc.setType(java.sql.Types.INTEGER);
		defaultLoc.setIdField(true);
		definition.addField(defaultLoc);
	}
	
	public PInstitution() {
		super(definition);
	}
}
