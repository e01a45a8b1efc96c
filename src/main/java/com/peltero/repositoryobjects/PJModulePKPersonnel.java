package com.peltero.repositoryobjects;

/**
 * This contains the relations between Module and User
 */
public class PJModulePKPersonnel extends PKPersistentJoinObject {
	
	/**
	 * A join object with no extra columns; only the table name is set.
	 */
	private static PKPersistentJoinObject.Definition definition = 
		new PKPersistentJoinObject.Definition();
	
	static
	{
	 	definition.setName("jmodulepkpersonnel");
	}
	
	public PJModulePKPersonnel()
	{
		super(definition);
	}
}
