/*
 * Holds one segment field's text, which can be replaced after construction, and writes that text
 * out unchanged as its message fragment.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;

/**
 * One field of a segment, written out as its value.
 */
public class Field
{
    protected String value;

    public Field( String value )
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    public StringBuffer toMessage() throws PelteRoException
    {
        return new StringBuffer( value );
    }

    public String toString()
    {
        return value;
    }
}
