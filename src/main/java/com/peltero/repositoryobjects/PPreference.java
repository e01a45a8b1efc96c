/*
 * Defines the admin-scoped "preference" table: VALUE and VALUENAME strings up to 2000 characters,
 * a 255-character NAME, and an integer MODULEID that references a PModuleInventory row. It
 * replaces the definition's unique constraints with one spanning the sync, owner and organisation
 * columns plus MODULEID and SYNCDELETED, and offers typed accessors for NAME.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PPreference extends PKPersistentAdminObject
{
	private static Definition definition = new Definition();
			
	public static final String VALUE = "VALUE";
	public static final String VALUENAME = "VALUENAME";
	public static final String NAME = "NAME";
	public static final String MODULEID = "MODULEID";

	static
	{
		definition.setName("preference");
		PKFieldDefinition valueField = new PKFieldDefinition(VALUE);
		valueField.setType(Types.VARCHAR);
		valueField.setSize(2000);
		PKFieldDefinition valuenameField = new PKFieldDefinition(VALUENAME);
		valuenameField.setType(Types.VARCHAR);
		valuenameField.setSize(2000);
		PKFieldDefinition nameField = new PKFieldDefinition(NAME);
		nameField.setType(Types.VARCHAR);
		nameField.setSize(255);
		PKFieldDefinition moduleField = new PKFieldDefinition(MODULEID);
		moduleField.setType(Types.INTEGER);
		moduleField.setIdField(true);
		
		definition.addField(valueField);
		definition.addField(valuenameField);
		definition.addField(nameField);
		definition.addField(moduleField);
		// Clearing first leaves the constraint added below as the only one on this definition.
		definition.clearUniqueConstraints();
		// NAME is not among the ten columns, so two rows that match on every listed column collide
		// even when their NAME differs; a differing POSITIONID alone keeps them distinct.
		definition.addUniqueConstraint(new PKFieldDefinition[]{definition.getField("SYNCUSERID"),definition.getField("SYNCID"),definition.getField("SYNCROOTID"),definition.getField("SYNCPARENTID"),definition.getField("OWNERTYPE"),definition.getField("INSTITUTIONID"),definition.getField("POSITIONID"),definition.getField("DEPARTMENTID"),moduleField,definition.getField("SYNCDELETED")});
		PModuleInventory pModuleInventory = new PModuleInventory();
		moduleField.setForeignKey(pModuleInventory,definition,pModuleInventory.getSyncIdField(),true);
		// POSITIONID is fetched rather than added, so only its index flag changes here.
		definition.getField("POSITIONID").setIndexed(true);
	}
		
	public PPreference()
	{
		super(definition);
	}
	
	public void setName(String name) throws PelteRoException
	{
		setValue(NAME,name);
	}

	public String getName() throws PelteRoException
	{
		// The cast relies on NAME holding a String or null, which the VARCHAR field definition
		// above provides for.
		return (String)getValue(NAME);
	}

}
