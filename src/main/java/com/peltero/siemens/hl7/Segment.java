/*
 * Models one segment as a name plus an ordered list of Field objects and writes it out as the name
 * followed by each field's own toMessage output, each preceded by "|". Subclasses fill fieldList
 * directly or through addField and can override toMessage to add fields first. The position-based
 * getters read a field's text by index and turn it into a timestamp, a long or a plain string.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKTimestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Segment
 * 
 *
 */
public class Segment implements Messagable
{
    /**
     * Written before every field, so a segment with no fields comes out as its bare name.
     */
    public static final String FIELD_SEPERATOR = "|";
    protected String name;
    /**
     * Subclasses replace or add entries here directly, and getFieldList hands out this same list,
     * so any change to it shows up in later toMessage output.
     */
    protected List fieldList = new ArrayList();
    
    public Segment( String segName ) throws PelteRoIllegalArgumentException 
    {
        if( segName == null )
        {
            throw new PelteRoIllegalArgumentException(
                    new StringBuffer()
	                	.append("segname can not be null")
	                	.append( segName )
				.toString()                
            );
        }
        name = segName;
    }
    
    public String getName() 
    {
        return name;
    }

    public List getFieldList() 
    {
        return fieldList;
    }
    
    /**
     * Null is refused; duplicates are kept, and fields keep the order in which they were added.
     */
    public void addField( Field newField ) throws PelteRoIllegalArgumentException
    {
        if( newField == null )
        {
            throw new PelteRoIllegalArgumentException(
                    new StringBuffer()
	                	.append("Field can not be null")
	                	.append( newField )
				.toString()                    
            );
        }
        fieldList.add( newField );
    }
    
	/**
	 * For name "PID" and fields whose toMessage gives "a" and "b", the result is "PID|a|b".
	 */
	public StringBuffer toMessage() throws PelteRoException
	{
		StringBuffer msg = new StringBuffer( name );
        Iterator iterator = fieldList.iterator();
        while( iterator.hasNext() )
        {
            Field field = (Field) iterator.next();
            msg.append( Segment.FIELD_SEPERATOR );
            msg.append( field.toMessage() );
        }
        return msg;
	}

    
    /**
     * Reads only 12-character yyyyMMddHHmm and 8-character yyyyMMdd values. Any other length, or
     * an empty value, returns null without a notice. A pos at or beyond the field count throws
     * IndexOutOfBoundsException from List.get.
     */
    public PKTimestamp getFieldDateTime( int pos ) throws PelteRoException
    {
        PKTimestamp timestamp = null;
        String currValue = null;

        try {
            currValue = ((Field)getFieldList().get( pos )).getValue();
            if (currValue != null && currValue.length() > 0)
            {           
                if( currValue.length() == 12 )
                {
                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmm" );
                    Date dt = sdf.parse( currValue );
                    timestamp = new PKTimestamp( dt.getTime() );
                }
                else if( currValue.length() == 8 )
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Date dt = sdf.parse( currValue );
                    timestamp = new PKTimestamp( dt.getTime() );
                }
            }
        }
        catch (ParseException pe) {
            throw new PelteRoException(
                new StringBuffer()
                	.append("Error parsing value for Field ").append( name )
                	.append(" Value ").append( currValue )
                	.append(" . ")
				.toString(), pe
            );
        }
        
        return timestamp;
    }

    /**
     * Returns -1 for an empty value; a non-numeric value becomes a PelteRoException.
     */
    public long getFieldInt( int pos ) throws PelteRoException
    {
        String currValue = null;
        
        try 
        {
            currValue = ((Field)getFieldList().get( pos )).getValue();
            if (currValue != null && currValue.length() > 0)
            { 
	            // "007" gives 7, while " 7" or "7.0" makes Long.parseLong throw.
	            return Long.parseLong( currValue );
            }
            else 
            {
                return -1;
            }
        }
        catch (NumberFormatException ne)
        {
            throw new PelteRoException(
                new StringBuffer()
	            	.append("Error parsing value for Field ").append( name )
	            	.append(" Value ").append( currValue )
	            	.append(" . ")
				.toString(), ne
            );
            
        }
    }

    /**
     * Returns the raw text with no conversion. A pos out of range throws
     * IndexOutOfBoundsException.
     */
    public String getFieldString( int pos ) 
    {
        return ((Field)getFieldList().get( pos )).getValue();
    }
    
}
