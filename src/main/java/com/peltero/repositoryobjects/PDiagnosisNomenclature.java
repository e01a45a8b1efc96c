/*
 * Defines the diagnosis nomenclature record on top of PNomenclature, using the field-name
 * constants it inherits for code, external id, vocabulary and active status, and adding packed
 * keywords of up to 4000 characters.
 */
package com.peltero.repositoryobjects;

public class PDiagnosisNomenclature extends PNomenclature {
	// field names
	public final static String PACKEDKEYWORDS = "PACKEDKEYWORDS";

	// repository definition parameters
	private static Definition definition = new Definition();

	static {
		definition.setName("diagnosisnomen");
		// CODE must be present and unique, so two entries cannot share one code.
		definition.addStringField(CODE, 64).setNotNull(true).setUnique(true);
		definition.addStringField("DESCRIPTION", 1024);
		definition.addLongField(EXTERNALID).setIndexed(true);
		definition.addLongField(VOCABULARY);
        definition.addStringField(PACKEDKEYWORDS, 4000);
        definition.addBooleanField(ACTIVESTATUS).setNotNull(true).setDefault(Boolean.TRUE); // Note: this is 'on' by default.
		definition.addCachingSupport();
	}
	
	/** Public constructor. */
	public PDiagnosisNomenclature() {
		super(definition);
	}
}
