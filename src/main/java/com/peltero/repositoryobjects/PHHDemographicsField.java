/*
 * Defines a join record between a demographics field and its owner that adds an integer sort
 * order, with the shared layout built once in a static block.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;

public class PHHDemographicsField extends PKPersistentJoinObject {
	// field names
	public static final String SORTORDER = "SORTORDER";

	// repository definition parameters
	private static Definition definition = new Definition();

	static {
		definition.setName("hhdemographicsfield"); //$NON-NLS-1$
		definition.addIntegerField(SORTORDER);
	}

	/** Public constructor. */
	public PHHDemographicsField() {
		super(definition);
	}

	public int getSortOrder() throws PelteRoException {
		// Auto-unboxing throws a NullPointerException when SORTORDER holds no value.
		return (Integer) getValue(SORTORDER);
	}
}
