/*
 * Defines "location" rows by adding an integer SORTORDER to the inherited sync fields; all
 * instances share one static definition.
 */
package com.peltero.repositoryobjects;

public class PLocation extends PKPersistentObject  
{
	private static Definition definition = new Definition();
	public static final String SORTORDER = "SORTORDER";
	
	static
	{
		definition.setName("location");
		definition.addIntegerField(SORTORDER);
	}
	public PLocation()
	{
		super(definition);
	}
	
}
