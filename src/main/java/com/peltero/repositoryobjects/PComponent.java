package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import java.sql.Types;

/**
 * A result component
 */
public class PComponent extends PClinicalEvent
{
    /**
     * Flagged definition shared by every component and handed up through PClinicalEvent.
     */
    private static PKPersistentFlaggedObject.Definition definition = new PKPersistentFlaggedObject.Definition();
    
    /**
     * Table column for the Results text
     */
    public static final String ANNOTATION = "ANNOTATION";

    public static final String PANELID = "PANELID";

    //static initializer
    static
    {
        // set table name
        definition.setName("component");
        
        // add field definitions
        PKFieldDefinition annotation = new PKFieldDefinition(ANNOTATION);        
        annotation.setType(Types.VARCHAR); 
        annotation.setSize(2000); 
        PKFieldDefinition panelid = new PKFieldDefinition(PANELID);
        panelid.setType(Types.INTEGER);
        // PANELID is indexed and marked as an id field.
        panelid.setIndexed(true);
        panelid.setIdField(true);

        // now add the fields to the definition
        definition.addField(annotation);
        definition.addField(panelid);
        
        //add a FK field pointing to PPanel.SYNCID
        PPanel p=new PPanel();
        PKFieldDefinition syncuserid=definition.getField("SYNCUSERID");
        PKDefinition.ForeignKey fk=panelid.setForeignKey(p,
                definition, 
                p.getSyncIdField(),
                true);
        // The panel key also matches the panel's SYNCUSERID to this row's SYNCUSERID, so a
        // component can point only at a panel of the same user. The unique index that follows lets
        // a SYNCID repeat across users but never within one user.
        fk.addAdditionalField(p.getDefinition().getField("SYNCUSERID"), syncuserid);
        
        // unique index on user and sync id
        definition.addIndex("USERID_ID", new PKFieldDefinition[]{definition.getField("SYNCUSERID"), definition.getField("SYNCID")}).setUnique(true);
        
        // add index for sync user id and deleted flag
        definition.addIndex("USERID_DEL", new PKFieldDefinition[] {definition.getField("SYNCUSERID"), definition.getField("SYNCDELETED")});
    }
    
    /**
     * Constructor
     */
    public PComponent()
    {
        super(definition);
    }
}
