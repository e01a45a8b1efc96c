/*
 * Identifies a table by a module id and a store id, each normally four characters long. Each
 * public constructor enforces that length, including the long-valued ones, which first turn each
 * number into a string through PKUtils. The wildcard factory instead uses a private constructor
 * that skips the check and stores "*" as the store id. Equality, hashing and ordering all use both
 * strings, with ordering by module first and then by store. toString joins the two with an
 * underscore, and the two parsers read fixed character positions, so they match that form.
 */
package com.peltero.utils;

import java.io.Serializable;

/** TableId - a module/store pair identifying a table (table id) */
public class TableId implements Comparable, Serializable
{
        
    private String moduleId;
    private String storeId;
    /**
     * Being one character long, this can only be stored through the unchecked private constructor.
     */
    private static final String WILD_ID = "*";
    
    /**
     * Skipping the length check lets "*" stand as the store id, but it also leaves moduleId itself
     * unchecked.
     */
    public static TableId makeWildcardForModule(String moduleId) {
        return new TableId( moduleId, WILD_ID, false );
    }
    
    public TableId(String moduleId, String storeId)
    {
        this (moduleId, storeId, true);
    }
    
    private TableId(String moduleId, String storeId, boolean checkLength)
    {
        
        // With checkLength true, a null id throws NullPointerException here; with it false, a null
        // is stored and only fails later, in hashCode, equals or compareTo.
        if (checkLength && moduleId.length() != 4)
                throw new IllegalArgumentException("moduleId must be 4 characters: " + moduleId);
                
        if (checkLength && storeId.length() != 4)
                throw new IllegalArgumentException("storeId must be 4 characters: " + storeId);
                
        this.moduleId = moduleId;
        this.storeId = storeId;                  
    }
    
    public TableId(long moduleIdLongValue, long storeIdLongValue)
    {
        // The converted strings go through the checked constructor, so a long whose string form is
        // not four characters throws IllegalArgumentException.
        this(PKUtils.getStringFromLong(moduleIdLongValue),
                    PKUtils.getStringFromLong(storeIdLongValue));
    }
    
    public TableId(Long moduleIdLongValue, Long storeIdLongValue)
    {
        // Unboxing a null Long throws NullPointerException before any conversion.
        this(moduleIdLongValue.longValue(), storeIdLongValue.longValue());
    }
    
    public String getModuleId() { return moduleId; }
    public String getStoreId()  { return storeId; }
    
    public long getModuleIdLongValue() { return PKUtils.getLongFromString(moduleId); }
    public long getStoreIdLongValue()  { return PKUtils.getLongFromString(storeId); }
    
    
    
    
    public int hashCode()
    {
        // Swapping the module and store gives the same hash, which is allowed because equals still
        // tells the two apart.
        return moduleId.hashCode() ^ storeId.hashCode();
    }
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof TableId))
            return false;
        TableId that = (TableId)o;
        return this.moduleId.equals(that.moduleId) && this.storeId.equals(that.storeId);
    }
    public int compareTo(Object o)
    {
        // An argument that is not a TableId throws ClassCastException.
        TableId that = (TableId)o;
        
        // Example: "ABCD_0001" sorts before "ABCD_0002" and after "ABCC_9999".
        int ret = this.moduleId.compareTo(that.moduleId);
        if (ret == 0)
                ret = this.storeId.compareTo(that.storeId);
                
        return ret;
    }
    
    
    /** string = moduleId + "_" + storeId */
    public String toString()
    {
        // if changing this, also change TableId.fromString & TableId.fromStringNoUnderscore
        return moduleId + "_" + storeId;
    }
    
    /** return a TableId instance from a string of the form "[moduleId]_[storeId]" */
    public static TableId fromString(String strValue)
    {
        // if changing this, also change TableId.toString & TableId.fromStringNoUnderscore
        if (strValue.length() < 9 || strValue.charAt(4) != '_')
            throw new IllegalArgumentException("TableId string must be at least 9 characters " +
                                               "long and have an underscore, '_', as fifth char: " + strValue);
                                               
        // Example: "MODA_STRB_x" gives moduleId "MODA" and storeId "STRB"; anything past the ninth
        // character is ignored.
        String moduleId = strValue.substring( 0, 4 );
        String storeId = strValue.substring( 5, 9 );
        return new TableId(moduleId, storeId);
    }
    
    /** return a TableId instance from a string of the form "[moduleId][storeId]" */
    public static TableId fromStringNoUnderscore(String strValue)
    {
        // code is same as TableId.fromString except doesn't verify underscore
        if (strValue.length() < 8)
            throw new IllegalArgumentException("TableId string must be at least 8 characters " +
                                                "long: " + strValue);
                                               
        // Example: "MODASTRB" gives "MODA" and "STRB", the same positions as fromString with no
        // separator.
        String moduleId = strValue.substring( 0, 4 );
        String storeId = strValue.substring( 4, 8 );
        return new TableId(moduleId, storeId);
    }
    
}
