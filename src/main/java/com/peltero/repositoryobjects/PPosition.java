/*
 * Defines the "position" table: a 255-character NAME and an integer INSTITUTIONID that is flagged
 * as an id field and made a foreign key to a PInstitution row's sync id.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PPosition extends PKPersistentObject
{
	private static Definition definition = new Definition(); 

	public static final String NAME = "NAME";
	public static final String INSTITUTIONID = "INSTITUTIONID";

	static
	{
		definition.setName("position");
		PKFieldDefinition nameField = new PKFieldDefinition(NAME);
		nameField.setType(Types.VARCHAR);
		nameField.setSize(255);
		PKFieldDefinition institutionIdField = new PKFieldDefinition(INSTITUTIONID);
		institutionIdField.setType(Types.INTEGER);
		institutionIdField.setIdField(true);
		definition.addField(nameField);
		definition.addField(institutionIdField);
		
		PInstitution pInstitution = new PInstitution();
		// The key is set after INSTITUTIONID has been added to the definition.
		institutionIdField.setForeignKey(pInstitution,definition,pInstitution.getSyncIdField(),true);
	}
	

	public PPosition()
	{
		super(definition);
	}

}
