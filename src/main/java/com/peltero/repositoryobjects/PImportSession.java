/*
 * Describes the importsession table, where each row records a file name and a MINID and MAXID pair
 * of longs; all three columns are not-null, set through chained setters, and FILENAME is also
 * indexed.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKPersistentObjectBase;

public class PImportSession extends PKPersistentObjectBase {
	private static PKPersistentObjectBase.Definition definition = new PKPersistentObjectBase.Definition(false);

	public static final String FILENAME = "FILENAME";
	public static final String MINID = "MINID";
	public static final String MAXID = "MAXID";
	
	static {
		definition.setName("importsession");

		definition.addStringField(FILENAME, 256).setNotNull(true).setIndexed(true);
		definition.addLongField(MINID).setNotNull(true);
		definition.addLongField(MAXID).setNotNull(true);
	}

	public PImportSession() {
		super(definition);
	}
}
