package com.peltero.repositoryobjects;

/**
 * This table represents all the criteria that are in the data filter disallowed list.
 *
 */
public class PPlDataFilterDisallowedCriteria extends PKPersistentObject
{
	private static Definition definition = new Definition();
	public final static String REFERENCEDATASETID = "REFERENCEDATASETID";
	
	static
	{
		definition.setName("dfdisallowedcriteria");
		// Only REFERENCEDATASETID is added. Unlike datafiltercriteria, no link to a data filter is
		// declared.
		definition.addLongField(REFERENCEDATASETID);
	}
	
	public PPlDataFilterDisallowedCriteria()
	{
		super(definition);
	}
}
