package com.peltero.repositoryobjects;

/**
 * This contains the relations between patient list profiles resources and filters
 */
public class PJPlProfileDataFilter extends PKPersistentJoinObject {
	
	/**
	 * A join object with no extra columns; only the table name is set.
	 */
	private static PKPersistentJoinObject.Definition definition = 
			new PKPersistentJoinObject.Definition();
	
	static
	{
	 	definition.setName("jplprofiledatafilter");
	}
	
	public PJPlProfileDataFilter()
	{
		super(definition);
	}
}
