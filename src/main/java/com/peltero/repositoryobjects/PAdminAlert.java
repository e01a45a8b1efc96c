/*
 * Describes an administrative alert with a LABEL, an acknowledgement time and a message of up to
 * 1024 characters, held in a static definition named adminalert.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PAdminAlert extends PKPersistentObject {
    private static Definition definition = new Definition();
    
    public static final String LABEL = "LABEL";
    public static final String MESSAGE = "MESSAGE";
    public static final String ACKNOWLEDGEDTIME = "ACKNOWLEDGEDTIME";
    
    static {
        definition.setName("adminalert");
        
        PKFieldDefinition fld = new PKFieldDefinition(LABEL);
        fld.setIndexed(true);
        fld.setSize(255);
        fld.setType(Types.VARCHAR);
        definition.addField(fld);
        
        fld = new PKFieldDefinition(ACKNOWLEDGEDTIME);
        // The acknowledgement time is indexed like the label. setIndexed returns the field, so the
        // type is set in the same chained call.
        fld.setIndexed(true).setType(Types.TIMESTAMP);
        definition.addField(fld);
        
        definition.addStringField(MESSAGE, 1024);
    }
    
    public PAdminAlert() {
        super(definition);
    }
}
