/*
 * Base for nomenclature tables: it holds shared column-name constants and takes its table
 * definition from the subclass constructor, as PModifierNomenclature does.
 */
package com.peltero.repositoryobjects;

public class PNomenclature extends PKPersistentObject {

	public static final String CODE = "CODE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String EXTERNALID = "EXTERNALID";
	public static final String VOCABULARY = "VOCABULARY";
    // Field for creating inactive codes
    public static final String ACTIVESTATUS = "ACTIVESTATUS";

	public PNomenclature(PKPersistentObject.Definition definition) {
		super(definition);
	}
}
