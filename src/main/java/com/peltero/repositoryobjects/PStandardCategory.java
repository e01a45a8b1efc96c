/*
 * Declares the "standardcategory" table with a 64-character name and an integer type. It enables
 * caching support on its one static definition.
 */
package com.peltero.repositoryobjects;

public class PStandardCategory extends PKPersistentObject
{
	public static final String NAME = "NAME";
	public static final String TYPE = "TYPE";

	private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

	static
	{
		definition.setName("standardcategory");

		definition.addStringField(NAME, 64);
		definition.addIntegerField(TYPE);
		// Called after the columns are added.
		definition.addCachingSupport();
	}

	public PStandardCategory()
	{
		super(definition);
	}
}
