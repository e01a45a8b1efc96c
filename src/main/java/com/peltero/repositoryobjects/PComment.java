package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import java.sql.Types;

/**
 * A Comments
 *  
 *  @see PPrivateProblem
 *  
 */
public class PComment extends PKPersistentPersonalObject
{
    /**
     * Shared definition for comments, built once at class load.
     */
    private static PKPersistentPersonalObject.Definition definition = new PKPersistentPersonalObject.Definition();
    
    /**
     * Table column for the Comment Text
     */
    public static final String TEXT = "TEXT";

    public static final String TYPEID = "TYPEID";
    
    public static final String IMPORTANCE = "IMPORTANCE";
    
    public static final String PERSONNELID = "PERSONNELID";

    public static final String CREATEDDATETIME = "CREATEDDATETIME";
    
    //static initializer
    static
    {
        // set table name
        definition.setName("pcomment");
        
        // add field definitions
        PKFieldDefinition text = new PKFieldDefinition(TEXT);        
        text.setType(Types.VARCHAR); 
        // Comment text holds up to 2000 characters, and importance holds up to 200.
        text.setSize(2000); 

        PKFieldDefinition typeid = new PKFieldDefinition(TYPEID);
        typeid.setType(Types.INTEGER);
        
        PKFieldDefinition createddatetime = new PKFieldDefinition(CREATEDDATETIME);
        createddatetime.setType(Types.TIMESTAMP);
        
        PKFieldDefinition importance = new PKFieldDefinition(IMPORTANCE);
        importance.setType(Types.VARCHAR);
        importance.setSize(200);

        PKFieldDefinition personnelid = new PKFieldDefinition(PERSONNELID);
        personnelid.setType(Types.INTEGER);
        // PERSONNELID is an id field and is tied below to a personnel row.
        personnelid.setIdField(true);

        // now add the fields to the definition
        definition.addField(text);
        definition.addField(typeid);
        definition.addField(importance);
        definition.addField(personnelid);
        // Fields must be in the definition before the foreign keys below are set on them.
        definition.addField(createddatetime);
        
        //add a FK field pointing to PPKPersonnel.SYNCID
        PPKPersonnel p=new PPKPersonnel();
        // Points PERSONNELID at the personnel record's sync id. The instance is created only to
        // reach its definition.
        personnelid.setForeignKey(p,
                definition, 
                p.getSyncIdField(),
                true);
        
        //add a FK field pointing to the problem which is it associated with
        PPrivateProblem pr=new PPrivateProblem();
        // SYNCPARENTID is not added in this block. It is taken from the definition and linked to
        // the owning private problem's sync id.
        PKFieldDefinition parent=definition.getField("SYNCPARENTID");
        parent.setForeignKey(pr,
                definition, 
                pr.getSyncIdField(),
                true);
        
    }
    /**
     * Constructor
     */
    public PComment()
    {
        super(definition);
    }
}
