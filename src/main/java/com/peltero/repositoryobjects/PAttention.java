package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PAttention extends PKPersistentPersonalObject {
    private static Definition definition = new Definition();
    
    /**
     * True if the attention requires some action, or false if it has
     * already been addressed
     */
    public static String REQUIRESATTENTION = "REQUIRESATTENTION";
    public static final String PATIENTID = "PATIENTID";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String LABEL = "LABEL";
    public static final String MODULEID = "MODULEID";
    public static final String MESSAGE = "MESSAGE";
    public static final String PRIORITY = "PRIORITY";
    
    static {
        definition.setName("attention");
        definition.addBooleanField(REQUIRESATTENTION);
        definition.addStringField(DESCRIPTION,255);
        definition.addStringField(LABEL,255);
        definition.addStringField(MESSAGE,255);
        // PRIORITY is a long here, while PAlert stores priority as an integer.
        definition.addLongField(PRIORITY);
        
        PKFieldDefinition patientId = new PKFieldDefinition(PATIENTID);
        patientId.setType(Types.INTEGER);
        patientId.setIdField(true);
         
        definition.addField(patientId);
        
        // add a moduleId field
        PKFieldDefinition fld = new PKFieldDefinition(MODULEID);
        fld.setType(Types.INTEGER);
        fld.setIdField(true);
        definition.addField(fld);

        // link the module id to the module inventory's sync id
        PModuleInventory m = new PModuleInventory();
        fld.setForeignKey(m, definition, m.getSyncIdField(), false);

        
        // link the patient id to the patient's sync id, matching on the user id too
        fld = definition.getField("SYNCUSERID");
        PPatient p = new PPatient();
        // The patient reference matches on both sync id and user id. A patient id therefore
        // resolves only to the patient row with the same user id.
        PKDefinition.ForeignKey fk = patientId.setForeignKey(p, definition, p.getSyncIdField(), true);
        fk.addAdditionalField(p.getDefinition().getField("SYNCUSERID") , fld); 
    }
    
    public PAttention() {
        super(definition);
    }
}
