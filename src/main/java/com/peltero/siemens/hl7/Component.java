package com.peltero.siemens.hl7;

/**
 * One column definition of an RDF segment, e.g. "00108.1^ST^35": item number, type and length.
 */
public class Component
{
    private final String column;

    public Component( String column )
    {
        this.column = column;
    }

    /**
     * The part before the first '^', e.g. "00108.1"; the whole string when there is none.
     */
    public String getItemNumber()
    {
        int i = column.indexOf( '^' );
        return i < 0 ? column : column.substring( 0, i );
    }

    public String toString()
    {
        return column;
    }
}
