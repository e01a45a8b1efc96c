/*
 * Declares a panel definition with a String category and its component definitions, readable
 * either as a raw Collection or as a long array of their ids.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPanelDefinition
    extends PkObject
{


    String getCategory()
           throws PelteRoException;


    void setCategory(String Category)
           throws PelteRoException;


    long[] getComponentDefinitionIdsArray()
           throws PelteRoException;


    java.util.Collection getComponentDefinitionList()
           throws PelteRoException;


    void setComponentDefinitionList(java.util.Collection ComponentDefinitionList)
           throws PelteRoException;


    /**
     * Single-item counterpart of setComponentDefinitionList; the interface does not say whether it
     * adds to or replaces the list.
     */
    void setComponentDefinition(PkComponentDefinition ComponentDefinition)
           throws PelteRoException;



}
