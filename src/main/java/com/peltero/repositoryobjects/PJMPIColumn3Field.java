/*
 * Defines the jmpicolumn3field join table, adding one integer SORTORDER column to the join-object
 * fields. getSortOrder reads that value back, casts it to Integer and unboxes it to int.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;

/**
 * This contains a pair relationship between 
 * MPIColumn3Field and CareKit Department
 */
public class PJMPIColumn3Field extends PKPersistentJoinObject {

	private static PKPersistentJoinObject.Definition definition = 
		new PKPersistentJoinObject.Definition();
	
    public static final String SORTORDER = "SORTORDER";

	static
	{
	 	definition.setName("jmpicolumn3field");
	 	definition.addIntegerField(SORTORDER);
	}
	
	public PJMPIColumn3Field()
	{
		super(definition);
	}
	
	public int getSortOrder()
		throws PelteRoException
	{
		return (Integer) getValue(SORTORDER);
	}
}
