/*
 * Defines the NAMEMAP table, where each row maps a name within a named map to two numeric ids,
 * BEID and PKID.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKPersistentObjectBase;

public class PNameMap extends PKPersistentObjectBase {

	private static Definition definition = new Definition(false);
	
	public static final String MAPNAME = "MAPNAME";
	public static final String BENAME = "BENAME";
	public static final String BEID = "BEID";
	public static final String PKID = "PKID";
	
	static {
		definition.setName("NAMEMAP");

		// The map name is indexed and required, and both name columns must be non-null for the
		// unique pair below.
		definition.addStringField(MAPNAME, 65).setNotNull(true).setIndexed(true);
		definition.addStringField(BENAME, 64).setNotNull(true);
		definition.addLongField(BEID);
		definition.addLongField(PKID);

		// Each BENAME appears only once per map.
		definition.addUniqueConstraint(
				definition.getField(MAPNAME),
				definition.getField(BENAME));
	}

	public PNameMap() {
		super(definition);
	}
}
