/*
 * Holds one code edit auxiliary record: an integer kind plus a list of long items kept in a
 * CodeEdit.TextArray, which converts lazily between comma-separated text and a long array.
 */
package com.peltero.datamodel;

import com.peltero.codeedit.CodeEditConst;

import java.util.Enumeration;

/**
 * Contains all data for a code edit auxiliary object.
 */
public class CodeEditAux extends PKSyncObject implements CodeEditConst
{
    private CodeEdit.TextArray value = new CodeEdit.TextArray();
    private int editKind;
    
    public int getEditKind() { return editKind; }
    public long[] getItemsArray() { return value.getValues(); }
    public Enumeration getItemsEnum() { return value.getEnum(); }
    public int getItemsSize() { return value.size(); }
    public void setEditKind(int newEditKind) { editKind = newEditKind; }
    public void setItemsArray(long[] newItems) { value.setValues(newItems); }
    
    /**
     * Bytes use the platform default charset both ways, and text set here is parsed only when
     * getItemsArray is next called.
     */
    public byte[] getValue() { return value.getString().getBytes(); }
    public void setValue(byte[] bytes) { value.setString(new String(bytes)); }
    public void setItems(String str) {value.setString(str);}
    
}
