/*
 * Declares the "snapshot" admin table with a single NAME column of up to 128 characters.
 */
package com.peltero.repositoryobjects;

public class PSnapshotDef extends PKPersistentAdminObject
{

	private static PKPersistentAdminObject.Definition	definition	= new PKPersistentAdminObject.Definition();
	public final static String							NAME = "NAME";
	
	
	static
	{
		definition.setName("snapshot");
		definition.addStringField(NAME, 128);
	}
	
	public PSnapshotDef()
    {
        super(definition);
    }
	
}
