/*
 * Admin object stored as "locationset", with 256-character NAME and ABBREVNAME fields and an
 * indexed integer TYPE; all instances share the static definition.
 */
package com.peltero.repositoryobjects;

public class PLocationSet extends PKPersistentAdminObject 
{
	private static Definition definition = new Definition();

	public static final String NAME = "NAME";
	public static final String ABBREVNAME = "ABBREVNAME";
	public static final String TYPE = "TYPE";



	static
	{
		definition.setName("locationset");
		definition.addStringField(NAME, 256);
		definition.addStringField(ABBREVNAME, 256);
		definition.addIntegerField(TYPE).setIndexed(true);

	}
	public PLocationSet()
	{
		super(definition);
	}
	
}
