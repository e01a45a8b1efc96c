/*
 * Defines a key and value store record: a unique text KEY, a text TYPE and a binary DATA payload.
 * All three are described once in a static definition that every instance shares. The typed
 * getters and setters reach the base class's getValue and setValue by field name. They turn any
 * PKRepositoryException into an unchecked IllegalArgumentException.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;

import java.sql.Types;

public class DataStoreRecord extends PKPersistentObject {

    /**
     * Built once in the static block below and passed to every instance's constructor, so any
     * change to it affects all DataStoreRecord objects.
     */
    private static Definition definition = new Definition();
    
    public static final String KEY = "KEY";
    public static final String TYPE = "TYPE";
    public static final String DATA = "DATA";
    
    static {
        definition.setName("DataStore");
        PKFieldDefinition fld = new PKFieldDefinition(KEY);
        fld.setType(Types.VARCHAR);
        fld.setSize(255);
        // KEY is the only field marked unique, so no two records in the DataStore definition may
        // share a key.
        fld.setUnique(true);
        definition.addField(fld);
        fld = new PKFieldDefinition(TYPE);
        fld.setType(Types.VARCHAR);
        fld.setSize(255);
        definition.addField(fld);
        fld = new PKFieldDefinition(DATA);
        fld.setType(Types.LONGVARBINARY);
        definition.addField(fld);
    }
    
    public DataStoreRecord() {
        super(definition);
    }
    
    public byte[] getData() {
        try {
            // The cast assumes DATA holds a byte array. Only the exception's text goes into the
            // IllegalArgumentException; the exception itself is not attached as its cause.
            return (byte[])this.getValue(DATA);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
    
    public String getKey() {
        try {
            return (String)this.getValue(KEY);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
    
    public String getType() {
        try {
            return (String)this.getValue(TYPE);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
    
    public void setData(byte[] newData) {
        try {
            this.setValue(DATA, newData);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
    
    public void setKey(String newKey) {
        try {
            this.setValue(KEY, newKey);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
    
    public void setType(String newType) {
        try {
            this.setValue(TYPE, newType);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
