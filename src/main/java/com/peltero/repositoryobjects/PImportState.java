/*
 * Describes the importstate table, which stores for each file a class name and a long MARK, all
 * not-null, with FILENAME indexed. The two getters read MARK and CLASSNAME back from the record.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKPersistentObjectBase;

public class PImportState extends PKPersistentObjectBase {
	private static PKPersistentObjectBase.Definition definition = new PKPersistentObjectBase.Definition(false);

	public static final String FILENAME = "FILENAME";
	public static final String CLASSNAME = "CLASSNAME";
	public static final String MARK = "MARK";
	
	static {
		definition.setName("importstate");

		definition.addStringField(FILENAME, 256).setNotNull(true).setIndexed(true);
		definition.addStringField(CLASSNAME, 256).setNotNull(true);
		definition.addLongField(MARK).setNotNull(true);
	}

	public PImportState() {
		super(definition);
	}
	
	/**
	 * MARK is declared not-null, and the stored Long is unboxed to the primitive return type.
	 */
	public long getMark()
		throws PelteRoException {
		return (Long)getValue(MARK);
	}
	
	public String getClassName()
		throws PelteRoException {
		return (String)getValue(CLASSNAME);
	}
}
