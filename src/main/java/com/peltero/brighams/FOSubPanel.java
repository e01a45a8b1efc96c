/*
 * Holds a name, a category and a raw ArrayList of groups filled through addGroup or setGroups.
 * Equality and hashing use only category and groups, so two panels that differ only in name are
 * equal.
 */
package com.peltero.brighams;

import java.util.ArrayList;

public class FOSubPanel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private ArrayList groups = new ArrayList();

    private String category;


    /**
     * Returns the live list, so changes made through it also change this panel's equality and hash
     * code.
     */
    public ArrayList getGroups() {
        return groups;
    }


    public void addGroup(FOGroup foGroup) {
        groups.add(foGroup);
    }


    public void setGroups( ArrayList groups ) {
        this.groups = groups;
    }


    public String getCategory() {
        return category;
    }


    public void setCategory( String category ) {
        this.category = category;
    }


    public boolean equals( Object o ) {
        if ( this == o )
            return true;
        if ( !( o instanceof FOSubPanel ) )
            return false;
        final FOSubPanel foSubPanel = (FOSubPanel)o;
        if ( category != null ? !category.equals( foSubPanel.category ) : foSubPanel.category != null )
            return false;
        // ArrayList equality compares the groups element by element, in order.
        if ( groups != null ? !groups.equals( foSubPanel.groups ) : foSubPanel.groups != null )
            return false;
        return true;
    }


    public int hashCode() {
        int result;
        result = ( category != null ? category.hashCode() : 0 );
        result = 29 * result + ( groups != null ? groups.hashCode() : 0 );
        return result;
    }


}
