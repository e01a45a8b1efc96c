/*
 * Defines the department record: a long billing router id, a name of up to 512 characters, a label
 * of up to 25, and two not-null bit flags that both default to true. The layout is built once in a
 * static block on a shared Definition that every instance receives, and caching support is turned
 * on for it.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

public class PDepartment extends PKPersistentObject
{
    // field names
    public static final String BILLINGROUTERID = "BILLINGROUTERID";
    public static final String NAME = "NAME";
    public static final String LABEL = "LABEL";
    public static final String ACTIVESTATUS = "ACTIVESTATUS";
    public static final String ENFORCEEDITSBROADLY = "ENFORCEEDITSBROADLY";

    // repository definition parameters
    private static Definition definition = new Definition();
    
    static {
        definition.setName("department");
        definition.addLongField(BILLINGROUTERID);
        definition.addStringField(NAME, 512);
        definition.addStringField(LABEL, 25);
        definition.addBooleanField(ENFORCEEDITSBROADLY).setNotNull(true).setDefault(Boolean.TRUE);
        
        // ACTIVESTATUS is built by hand as a BIT field rather than through addBooleanField, but it
        // ends with the same not-null rule and true default as ENFORCEEDITSBROADLY.
        PKFieldDefinition field = new PKFieldDefinition(ACTIVESTATUS);
        field.setType(Types.BIT);
        field.setNotNull(true);
        field.setDefault(Boolean.TRUE);
        definition.addField(field);
        
        definition.addCachingSupport();
    }
    
    /** Public constructor. */
    public PDepartment() {
        super(definition);
    }
}
