/*
 * Declares a named set of event codes with a name, an abbreviated name and an int sort order. The
 * set can be replaced whole with setEventCodes, grown one code at a time with addEventCode, and
 * tested for membership with isInEventCodes.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
* Clinical Event Definitions are PelteRo configuration objects holding a named set of
* event codes.
* 
* 
*/

public interface PkClinicalEventDefinition extends PkObject
{
    /**
     * A raw Collection, so the PkEventCode element type is not checked by the compiler.
     */
    public Collection getEventCodes() throws PelteRoException;
    public void setEventCodes(Collection value) throws PelteRoException;
    public void addEventCode(PkEventCode value) throws PelteRoException;
    public boolean isInEventCodes(PkEventCode value) throws PelteRoException;
    public String getName() throws PelteRoException;
    public void setName(String value) throws PelteRoException;
    public String getAbbrevName() throws PelteRoException;
    public void setAbbrevName(String value) throws PelteRoException;
    public int getSortOrder() throws PelteRoException;
    public void setSortOrder(int value) throws PelteRoException;
}
