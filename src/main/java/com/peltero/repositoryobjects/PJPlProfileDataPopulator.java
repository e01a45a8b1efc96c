package com.peltero.repositoryobjects;

/**
 * This contains the relations between patient list profiles and populators
 */
public class PJPlProfileDataPopulator extends PKPersistentJoinObject {
	
	private static PKPersistentJoinObject.Definition definition = 
			new PKPersistentJoinObject.Definition();
	
	static
	{
	 	// The stored table name is jplprofdatapopulator, shorter than the class name.
	 	definition.setName("jplprofdatapopulator");
	}
	
	public PJPlProfileDataPopulator()
	{
		super(definition);
	}
}
