package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import java.sql.Types;

/**
 * This is the object that will be saved off as part of additional info on a charge transaction.
 * 
 * 
 */
public class PChargeTransactionHeaderValue extends PKPersistentObject
{
    /**
     * Shared definition built once when the class loads.
     */
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    /**
     * Table column for the FIELDID column of the database
     */
    public static final String FIELDID = "FIELDID";

    /**
     * Table column for the FIELDVALUEID column of the database
     */
    public static final String FIELDVALUEID = "FIELDVALUEID";

    /**
     * Table column for the FIELDVALUETEXT column of the database
     */
    public static final String FIELDVALUETEXT = "FIELDVALUETEXT";

    //static initializer
    static
    {
        // set table name
        definition.setName("ctheadervalue");

        // FIELDID is required and marked as an id field. It names the header definition this value
        // answers.
        PKFieldDefinition fieldid = new PKFieldDefinition(FIELDID);
        fieldid.setType(Types.INTEGER);
        fieldid.setNotNull(true);
        fieldid.setIdField(true);
        // A value may be stored as an id, as text, or as both, and neither column is required.
        PKFieldDefinition filedvalueid = new PKFieldDefinition(FIELDVALUEID);
        filedvalueid.setType(Types.INTEGER);
        PKFieldDefinition fieldvaluetext = new PKFieldDefinition(FIELDVALUETEXT);
        fieldvaluetext.setType(Types.VARCHAR);
        fieldvaluetext.setSize(255);

        // now add the fields to the definition
        definition.addField(fieldid);
        definition.addField(filedvalueid);
        definition.addField(fieldvaluetext);
        // Each header value must belong to a charge transaction, and the key is indexed.
        definition.addForeignKey("SYNCPARENTID", new PChargeTransaction(), "SYNCREPOSITORYID", true).setNotNull(true).setIndexed(true);
        // FIELDID must be added above before this key refers to it by name. It points at a header
        // definition's SYNCID.
        definition.addForeignKey(PChargeTransactionHeaderValue.FIELDID, new PChargeHeaderDefinition(), "SYNCID", false).setNotNull(true);
    }

    /**
     * Default constructor: creates an object with no data.
     */
    public PChargeTransactionHeaderValue()
    {
        super(definition);
    }

}
