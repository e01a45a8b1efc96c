package com.peltero.repositoryobjects;

/**
 * The repository object for a Nomenclature
 * 
 * 
 */
public class PChargeNomenclature extends PNomenclature
{
    /**
     * This class keeps its own definition and passes it up through PNomenclature.
     */
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    /**
     * Maximum quantity for the Nomenclature
     */
    public static final String MAXQUANTITY = "MAXQUANTITY";

    /**
     * Guideline for the Nomenclature
     */
    public static final String GUIDELINE = "GUIDELINE";

    /**
     * The packed keywords
     */
    public static final String PACKEDKEYWORDS = "PACKEDKEYWORDS";

    // static initializer
    static
    {
        // set table name
        definition.setName("chargenomen");

        // add field definitions
        definition.addStringField("CODE", 64).setNotNull(true).setUnique(true);

        definition.addIntegerField(MAXQUANTITY);
        definition.addStringField(GUIDELINE, 1024);
        definition.addStringField("DESCRIPTION", 80);
        definition.addLongField("EXTERNALID");
        definition.addLongField("VOCABULARY");
        // Packed keywords get the widest column here, at 4000 characters.
        definition.addStringField(PACKEDKEYWORDS, 4000);
        // New rows count as active unless ACTIVESTATUS is set otherwise, and the value may never
        // be null.
        definition.addBooleanField("ACTIVESTATUS").setNotNull(true).setDefault(Boolean.TRUE);

        // Caching support is added only after every field has been defined.
        definition.addCachingSupport();
    }

    /**
     * Default constructor: creates an object with no data.
     */
    public PChargeNomenclature()
    {
        super(definition);
    }

}
