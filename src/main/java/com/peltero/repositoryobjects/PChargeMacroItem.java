package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/**
 * Represents chargemacroitem data
 * 
 */
public class PChargeMacroItem extends PKPersistentObject
{
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    /**
     * Table column for the nomenclatureid
     */
    public static final String NOMENCLATUREID = "NOMENCLATUREID";

    /**
     * Table column for the description
     */
    public static final String DESCRIPTION = "DESCRIPTION";

    /**
     * Table column for the packed modifiers
     */
    public static final String PACKEDMODIFIERIDS = "PACKEDMODIFIERIDS";

    /**
     * Table column for the quantity
     */
    public static final String QUANTITY = "QUANTITY";

    // static initializer
    static
    {
        definition.setName("chargemacroitem");

        definition.addLongField(NOMENCLATUREID);
        definition.addStringField(DESCRIPTION, 1024);
        // Unlike PCharge, quantity here is not marked not-null, so a macro item may omit it.
        definition.addLongField(QUANTITY);
        definition.addStringField(PACKEDMODIFIERIDS, 255);

        // Creating the macro instance loads PChargeMacro so its definition can be read below.
        PChargeMacro chargemacro = new PChargeMacro();

        // SYNCPARENTID is not added in this block. It is taken from the definition and turned into
        // a key to the owning macro's SYNCREPOSITORYID.
        PKFieldDefinition syncparentid = definition.getField("SYNCPARENTID");
        syncparentid.setForeignKey(chargemacro, definition, chargemacro.getDefinition().getField("SYNCREPOSITORYID"), true);
    }

    /**
     * Constructor
     */
    public PChargeMacroItem()
    {
        super(definition);
    }
}
