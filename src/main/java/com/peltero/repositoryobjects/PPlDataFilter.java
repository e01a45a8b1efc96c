package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PPlDataFilter extends PKPersistentAdminObject
{
	private static Definition definition = new Definition();
	public final static String NAME = "NAME";
	public final static String TYPE = "TYPE";
	
	static
	{
		definition.setName("pldatafilter");
		definition.addStringField(NAME,256);
		// TYPE is built by hand so it can be marked not null before it is added.
		PKFieldDefinition f = new PKFieldDefinition(TYPE);
		f.setNotNull(true);
		f.setType(5);
		definition.addField(f);
	}
	
	public PPlDataFilter()
	{
		super(definition);
	}
}
