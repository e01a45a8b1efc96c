/*
 * Pairs a field's text with the Component of its column, so RdtSegment can find a field by the
 * component's item number; toString shows both.
 */
package com.peltero.siemens.hl7;

/**
 * RdtField
 * 
 *
 */
public class RdtField extends Field
{
    final Component component;
    
    public RdtField( String value, Component comp ) 
    {
        super( value );
        component = comp;
    }
    
    public Component getComponent()
    {
        return component;
    }
    
    public String toString()
    {
        return new StringBuffer()
        	.append("Value ").append( value )
        	.append(" Compoment ").append( component.toString() )
		.toString();
    }
}
