/*
 * Defines a mappable field record stored in the table "hhmappablefields". It holds only a name of
 * up to 40 characters and an abbreviated name of up to 30, both VARCHAR. The layout is built once
 * in a static block on a shared Definition that is passed to every instance.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

public class PHHMappableField extends PKPersistentObject
{
	// field names
	public final static String NAME = "NAME";
	public final static String ABBREVNAME = "ABBREVNAME";

	// repository definition parameters
	private static Definition definition = new Definition();
	
	static
	{
		definition.setName("hhmappablefields");

		PKFieldDefinition field = new PKFieldDefinition(NAME);
		field.setType(Types.VARCHAR);
		field.setSize(40);
		PKFieldDefinition ffield = new PKFieldDefinition(ABBREVNAME);
		ffield.setType(Types.VARCHAR);
		ffield.setSize(30);

		definition.addField(field);
		definition.addField(ffield);
	}
	
	/** Public constructor. */
	public PHHMappableField()
	{
		super(definition);
	}
}
