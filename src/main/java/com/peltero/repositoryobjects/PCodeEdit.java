/*
 * Defines the persisted record type for the "codeEdit" table: two integer columns and five text
 * columns of up to 1024 characters each. The static block builds each field definition, types it,
 * and adds it to one shared definition, which every instance receives through its constructor. No
 * foreign keys or indexes are declared here.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import java.sql.Types;

public class PCodeEdit extends PKPersistentObject
{
    /**
     * Shared by all instances and filled once by the static block below, which runs before any
     * constructor can use it.
     */
    private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

    public static final String EDITTYPE = "EDITTYPE";

    public static final String MESSAGEREF = "MESSAGEREF";

    public static final String RULETEXT = "RULETEXT";

    public static final String CPTTEXT = "CPTTEXT";

    public static final String EXCEPTIONVALUESTEXT = "EXCEPTIONVALUESTEXT";

    public static final String EXCEPTIONTYPESTEXT = "EXCEPTIONTYPESTEXT";

    public static final String INSURANCETEXT = "INSURANCETEXT";

    //static initializer
    static
    {
        definition.setName("codeEdit");
        // Each field is fully typed and sized before being added.
        PKFieldDefinition edittype = new PKFieldDefinition(EDITTYPE);
        edittype.setType(Types.INTEGER);
        PKFieldDefinition messageref = new PKFieldDefinition(MESSAGEREF);
        messageref.setType(Types.INTEGER);
        PKFieldDefinition rule = new PKFieldDefinition(RULETEXT);
        rule.setType(Types.VARCHAR);
        rule.setSize(1024);
        PKFieldDefinition cpt = new PKFieldDefinition(CPTTEXT);
        cpt.setType(Types.VARCHAR);
        cpt.setSize(1024);
        PKFieldDefinition xval = new PKFieldDefinition(EXCEPTIONVALUESTEXT);
        xval.setType(Types.VARCHAR);
        xval.setSize(1024);
        PKFieldDefinition xtype = new PKFieldDefinition(EXCEPTIONTYPESTEXT);
        xtype.setType(Types.VARCHAR);
        xtype.setSize(1024);
        PKFieldDefinition insurance = new PKFieldDefinition(INSURANCETEXT);
        insurance.setType(Types.VARCHAR);
        insurance.setSize(1024);
        
        // Only fields passed to addField become part of the table definition, so a new column
        // needs both a field definition above and a line here.
        definition.addField(edittype);
        definition.addField(messageref);
        definition.addField(rule);
        definition.addField(cpt);
        definition.addField(xval);
        definition.addField(xtype);
        definition.addField(insurance);
    }

    /**
     * Hands the shared, already-populated definition to the superclass.
     */
    public PCodeEdit()
    {
        super(definition);
    }

}
