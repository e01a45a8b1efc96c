/*
 * Defines "mpicolumn3" rows: a name of up to 40 characters, an abbreviation of up to 30 and an
 * integer SORTORDER, added to the inherited sync fields.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PMPIColumn3Field extends PKPersistentObject 
{
	private static Definition definition = new Definition();
	public static final String NAME = "NAME";
	public static final String ABBREVNAME = "ABBREVNAME";
	public static final String SORTORDER = "SORTORDER";

	static
	{
		definition.setName("mpicolumn3");
		
		PKFieldDefinition name = new PKFieldDefinition(NAME);
			name.setType(Types.VARCHAR);
			name.setSize(40);
			
		PKFieldDefinition abbrevname = new PKFieldDefinition(ABBREVNAME);
			abbrevname.setType(Types.VARCHAR);
			abbrevname.setSize(30);
			
		definition.addField(name);
		definition.addField(abbrevname);
		// Unlike NAME and ABBREVNAME, this field is built by the definition's helper rather than
		// set up by hand.
		definition.addIntegerField(SORTORDER);
	}
	
	public PMPIColumn3Field()
	{
		super(definition);
	}
	
}
