/*
 * Defines the modifiernomen table for code entries that carry a question and a default answer,
 * alongside the shared nomenclature columns.
 */
package com.peltero.repositoryobjects;

/**
 * A single entry for a code concept.
 */

public class PModifierNomenclature extends PNomenclature {

    private static Definition definition = new Definition();
	/**
	 * These values match the base class's CODE, DESCRIPTION and EXTERNALID constants, so either
	 * name reaches the same column.
	 */
	public static final String FIELDCODE = "CODE";
	public static final String FIELDQUESTION = "QUESTION";
	public static final String FIELDDEFAULTANSWER = "DEFAULTANSWER";
	public static final String FIELDDESCRIPTION = "DESCRIPTION";
	public static final String EXTERNALID = "EXTERNALID";

	static {
		definition.setName("modifiernomen");

		definition.addStringField(FIELDCODE, 64); 
		definition.addStringField(FIELDQUESTION, 255); 
		definition.addLongField(FIELDDEFAULTANSWER);
		definition.addStringField(FIELDDESCRIPTION, 255);
		definition.addLongField(EXTERNALID);
		definition.addLongField(VOCABULARY);
        // The column cannot be null, and a row is active unless it is set otherwise.
        definition.addBooleanField(ACTIVESTATUS).setNotNull(true).setDefault(Boolean.TRUE);
		definition.addCachingSupport();  // turn on data caching
	
	}

	public PModifierNomenclature() {
		super(definition);
	}
}
