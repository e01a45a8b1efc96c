package com.peltero.repositoryobjects;

/**
 * This is the object that will be saved off as part of additional info on a {@link PChargeTransaction}.
 * 
 */
public class PCharge extends PKPersistentObject
{
    /**
     * One definition is shared by every PCharge and is built once, when the class loads.
     */
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    /**
     * Table column
     */
    public static final String NOMENCLATUREID = "NOMENCLATUREID";
    /**
     * Table column
     */
    public static final String DESCRIPTION = "DESCRIPTION";
    /**
     * Table column
     */
    public static final String PACKEDMODIFIERIDS = "PACKEDMODIFIERIDS";
    /**
     * Table column
     */
    public static final String QUANTITY = "QUANTITY";
    /**
     * Table column
     */
    public static final String PACKEDDIAGNOSISIDS = "PACKEDDIAGNOSISIDS";

    // static initializer
    static
    {
        definition.setName("charge");
        definition.addLongField(NOMENCLATUREID);
        definition.addStringField(DESCRIPTION, 255);
        // Quantity is the only required data column, so the other charge fields may be left empty.
        definition.addLongField(QUANTITY).setNotNull(true);
        definition.addStringField(PACKEDMODIFIERIDS, 255);
        definition.addStringField(PACKEDDIAGNOSISIDS, 255);

        // add foreign key to parent transaction
        PChargeTransaction parent = new PChargeTransaction();
        // Creating a PChargeTransaction loads that class and builds its definition before this key
        // is linked to it. Every charge row must name its parent transaction, and the key is
        // indexed.
        definition.addForeignKey("SYNCPARENTID", parent, "SYNCREPOSITORYID", true).setNotNull(true).setIndexed(true);
    }

    /**
     * Default constructor: creates an object with no data.
     */
    public PCharge()
    {
        super(definition);
    }
}
