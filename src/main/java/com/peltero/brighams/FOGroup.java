/*
 * Holds one group's mid, name, expName and gridHeader, with value equality over all four fields so
 * that instances can be compared or used as hash keys.
 */
package com.peltero.brighams;

public class FOGroup {
    private long mid;
    private String name;
    private String expName;
    private String gridHeader;


    /**
     * Two strings match when both are null or when String.equals holds, and mid must be the same
     * long value.
     */
    public boolean equals( Object o ) {
        if ( this == o )
            return true;
        if ( !( o instanceof FOGroup ) )
            return false;
        final FOGroup foGroup = (FOGroup)o;
        if ( expName != null ? !expName.equals( foGroup.expName ) : foGroup.expName != null )
            return false;
        if ( gridHeader != null ? !gridHeader.equals( foGroup.gridHeader ) : foGroup.gridHeader != null )
            return false;
        if ( mid != foGroup.mid )
            return false;
        if ( name != null ? !name.equals( foGroup.name ) : foGroup.name != null )
            return false;
        return true;
    }


    public int hashCode() {
        // Casting mid to int keeps only its low 32 bits, and each string's hash is then folded in
        // with multiplier 29; with mid 5 and all strings null the steps give 5, 145, 4205 and
        // 121945.
        int result = (int)mid;
        result = 29 * result + ( name != null ? name.hashCode() : 0 );
        result = 29 * result + ( expName != null ? expName.hashCode() : 0 );
        result = 29 * result + ( gridHeader != null ? gridHeader.hashCode() : 0 );
        return result;
    }


    public long getMid() {
        return mid;
    }


    public void setMid( long mid ) {
        this.mid = mid;
    }


    public String getName() {
        return name;
    }


    public void setName( String name ) {
        this.name = name;
    }


    public String getExpName() {
        return expName;
    }


    public void setExpName( String expName ) {
        this.expName = expName;
    }


    public String getGridHeader() {
        return gridHeader;
    }


    public void setGridHeader( String gridHeader ) {
        this.gridHeader = gridHeader;
    }
}
