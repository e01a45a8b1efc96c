/*
 * Defines the admin-scoped "pldatafilter" table with a 256-character NAME and a required SMALLINT
 * TYPE column.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PPlDataFilter extends PKPersistentAdminObject
{
	private static Definition definition = new Definition();
	public final static String NAME = "NAME";
	public final static String TYPE = "TYPE";
	
	static
	{
		definition.setName("pldatafilter");
		definition.addStringField(NAME,256);
		// TYPE is built by hand because it needs the SMALLINT type and the not-null flag before it
		// is added.
		PKFieldDefinition f = new PKFieldDefinition(TYPE);
		f.setNotNull(true);
		f.setType(Types.SMALLINT);
		definition.addField(f);
	}
	
	public PPlDataFilter()
	{
		super(definition);
	}
}
