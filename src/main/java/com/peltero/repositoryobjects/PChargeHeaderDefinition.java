package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKFieldDefinition;
import java.sql.Types;

/**
 * This class represents the object in our database used for describing the physicians custom header fields.
 * 
 * 
 */
public class PChargeHeaderDefinition extends PKPersistentAdminObject
{
    /**
     * Admin definition shared by every instance and built once by the static block below.
     */
    private static PKPersistentAdminObject.Definition definition = new PKPersistentAdminObject.Definition();

    /**
     * Table column for the Field's name
     */
    public static final String FIELDNAME = "FIELDNAME";

    /**
     * Table column for the Field's type
     */
    public static final String FIELDTYPE = "FIELDTYPE";

    /**
     * Table column for this field's value
     */
    public static final String INITIALDEFAULTVALUE = "INITIALDEFAULTVALUE";

    /**
     * Table column for this field's value
     */
    public static final String SEBSEQUENTDEFAULTVALUE = "SUBSEQUENTDEFAULTVALUE";

    /**
     * Table column for this field's value
     */
    public static final String VALUESETID = "VALUESETID";

    /**
     * Table column for this field's condition
     */
    public static final String FIELDFORWHAT = "FIELDFORWHAT";

    /**
     * static column for NONEOKAY
     */
    public static final String NONEOKAY = "NONEOKAY";
    /**
     * static column for MEANING
     */
    public static final String MEANING = "MEANING";
    /**
     * static column for SHORTLISTBEHAVIOR
     */
    public static final String SHORTLISTBEHAVIOR = "SHORTLISTBEHAVIOR";
    /**
     * static column for ALLOWFREETEXT
     */
    public static final String ALLOWFREETEXT = "ALLOWFREETEXT";
    /**
     * static column for SUPPRESSED
     */
    public static final String SUPPRESSED = "SUPPRESSED";

    /**
     * Used to map the number code of something like a KX number to a unique string that represents the meaning of the
     * code.
     */
    public static final String REQUIREDUSERNUMBERCODE = "REQUIREDUSERNUMBERCODE";

    /**
     * This will contain a unique string that specifies the type of the required user number code
     */
    public static final String REQUIREDUSERNUMBERTYPE = "REQUIREDUSERNUMBERTYPE";

    // static initializer
    static
    {
        // set table name
        definition.setName("headerdefinition");

        // Fields are built by hand with explicit JDBC types and then added to the definition
        // below. A field built here but never added does not become a column.
        PKFieldDefinition fieldName = new PKFieldDefinition(FIELDNAME);
        fieldName.setType(Types.VARCHAR);
        fieldName.setSize(255);
        PKFieldDefinition fieldType = new PKFieldDefinition(FIELDTYPE);
        fieldType.setType(Types.INTEGER);
        PKFieldDefinition initDefaultValue = new PKFieldDefinition(INITIALDEFAULTVALUE);
        initDefaultValue.setType(Types.VARCHAR);
        initDefaultValue.setSize(255);
        // The column name comes from the string value SUBSEQUENTDEFAULTVALUE, not from the
        // constant's name.
        PKFieldDefinition subDefaultValue = new PKFieldDefinition(SEBSEQUENTDEFAULTVALUE);
        subDefaultValue.setType(Types.VARCHAR);
        subDefaultValue.setSize(255);
        PKFieldDefinition valueSetId = new PKFieldDefinition(VALUESETID);
        valueSetId.setType(Types.INTEGER);
        PKFieldDefinition fieldForWhat = new PKFieldDefinition(FIELDFORWHAT);
        fieldForWhat.setType(Types.INTEGER);
        PKFieldDefinition noneOkay = new PKFieldDefinition(NONEOKAY);
        noneOkay.setType(Types.INTEGER);
        PKFieldDefinition meaning = new PKFieldDefinition(MEANING);
        meaning.setType(Types.INTEGER);
        PKFieldDefinition shortListBehehavior = new PKFieldDefinition(SHORTLISTBEHAVIOR);
        shortListBehehavior.setType(Types.INTEGER);
        PKFieldDefinition allowfreetext = new PKFieldDefinition(ALLOWFREETEXT);
        allowfreetext.setType(Types.INTEGER);
        PKFieldDefinition suppressed = new PKFieldDefinition(SUPPRESSED);
        // Suppressed is stored as a single bit, while the other setting columns here are integers.
        suppressed.setType(Types.BIT);

        // now add the fields to the definition
        definition.addField(fieldName);
        definition.addField(fieldType);
        definition.addField(initDefaultValue);
        definition.addField(subDefaultValue);
        definition.addField(valueSetId);
        definition.addField(fieldForWhat);
        definition.addField(noneOkay);
        definition.addField(meaning);
        definition.addField(shortListBehehavior);
        definition.addField(allowfreetext);
        definition.addField(suppressed);

        definition.addStringField(REQUIREDUSERNUMBERCODE, 64);
        // The pos_owner index below looks up POSITIONID and OWNERTYPE by name. Neither is added in
        // this block, so both must already be in the admin definition.
        definition.addStringField(REQUIREDUSERNUMBERTYPE, 64);

        // add an index on owner & position
        definition.addIndex("pos_owner", new PKFieldDefinition[] { definition.getField("POSITIONID"), definition.getField("OWNERTYPE") });
    }

    /**
     * Default constructor: creates an object with no data.
     */
    public PChargeHeaderDefinition()
    {
        // Binds the shared definition, so the new object starts with no values set.
        super(definition);
    }

    // ***************************************************************************
    // ***************************************************************************
    //
    // FIRST ADD AN ACCESSOR/MUTATOR(GET,SET) FOR EVERY FIELD THAT WE HAVE IN THE
    // IN THE DEFINITION THIS MAKES THE CALLING OF THE VALUES EASIER
    //
    // ***************************************************************************
    // ***************************************************************************

    public String getFieldName() throws PelteRoException
    {
        // FIELDNAME is a VARCHAR column, so its value is read back as a String.
        return ((String) getValue(FIELDNAME));
    }

    /**
     * Stores the name under FIELDNAME, and any checks on the value are left to setValue.
     */
    public void setFieldName(String fieldName) throws PelteRoException
    {
        setValue(FIELDNAME, fieldName);
    }
}
