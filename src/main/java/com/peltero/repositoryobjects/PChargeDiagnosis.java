package com.peltero.repositoryobjects;

/**
 * Represents a diagnosis that is associated with a charge and a transaction
 * 
 * 
 */
public class PChargeDiagnosis extends PKPersistentObject
{
    /**
     * Shared by all diagnosis objects and filled once by the static block below.
     */
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    /**
     * Table column for the NOMENCLATUREID column I.e. the id of the diagnosis code
     */
    public static final String NOMENCLATUREID = "NOMENCLATUREID";

    /**
     * Table column for the DESCRIPTION column i.e. the value of the diagnosis code
     */
    public static final String DESCRIPTION = "DESCRIPTION";

    /**
     * Table column for the SORTORDER column i.e. the order in they should be displayed
     */
    public static final String SORTORDER = "SORTORDER";

    // static initializer
    static
    {
        definition.setName("chargeDiagnosis");
        definition.addLongField(NOMENCLATUREID);
        definition.addStringField(DESCRIPTION, 1024);
        // Sort order is required, so every diagnosis row carries its display position.
        definition.addLongField(SORTORDER).setNotNull(true);

        //Add foreign key to parent transaction
        PChargeTransaction parent = new PChargeTransaction();
        // Each diagnosis must belong to a charge transaction. The parent instance is created so
        // its class definition is built first.
        definition.addForeignKey("SYNCPARENTID", parent, "SYNCREPOSITORYID", true).setNotNull(true).setIndexed(true);

    }

    /**
     * Default constructor: creates an object with no data.
     */
    public PChargeDiagnosis()
    {
        super(definition);
    }
}
