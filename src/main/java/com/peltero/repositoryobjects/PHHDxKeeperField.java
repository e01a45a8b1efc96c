/*
 * Defines a join record that adds an integer sort order to a DxKeeper field link, with the shared
 * layout built once in a static block.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;

public class PHHDxKeeperField extends PKPersistentJoinObject
{
	// field names
	public static final String SORTORDER = "SORTORDER";
	
	// repository definition parameters
	private static Definition definition = new Definition();
	
	static
	{
		definition.setName("hhdxkeeperfield"); //$NON-NLS-1$
		definition.addIntegerField(SORTORDER);
	}
	
	/** Public constructor. */
	public PHHDxKeeperField()
	{
		super(definition);
	}
	
	public int getSortOrder() throws PelteRoException
	{
		// intValue throws a NullPointerException when SORTORDER holds no value.
		return ((Integer)getValue(SORTORDER)).intValue();
	}
}
