/*
 * Holds one data row whose fields are matched by position to the column definitions of an
 * RdfSegment. The order matters: fields are added first, then setRdfSegment, then buildRdtField
 * swaps each plain Field for an RdtField. The name-based getters work only after that swap,
 * because getField casts every field to RdtField. getFieldValue, getFieldDateTime and getFieldInt
 * find a field by name and return its text or a converted value.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKTimestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RdtSegment
 * 
 *
 */
public class RdtSegment extends Segment
{
    public static final String RDT = "RDT";
    private RdfSegment rdfSegment;
    
    public RdtSegment() throws PelteRoIllegalArgumentException 
    {
        super( RDT );
    }
    
    public RdfSegment getRdfSegment()
    {
        return rdfSegment;
    }
    
    public void setRdfSegment( RdfSegment rdfSegment )
    {
        this.rdfSegment = rdfSegment;
    }
    
    /**
     * Field i is paired with column i of rdfSegment. If there are more fields than columns,
     * getColumn throws; because the new list is built apart and swapped in only after the loop, a
     * failure leaves fieldList as it was.
     */
    public void buildRdtField() throws PelteRoException
    {
        Field field;
        RdtField rdtField;
        List fields = new ArrayList();
        for( int i = 0; i < fieldList.size(); i++ )
        {
            field = (Field) fieldList.get( i );
            Component comp = new Component( rdfSegment.getColumn( i ) );
            rdtField = new RdtField( field.getValue(), comp );
            fields.add( rdtField );
        }
        fieldList.clear();
        fieldList.addAll( fields );
    }
    
    /**
     * Returns the first field whose component item number equals name. Returns null when nothing
     * matches or the list is empty.
     */
    public RdtField getField( String name )
    {
        for( int i = 0; i < fieldList.size(); i++ )
        {
            RdtField field = (RdtField) fieldList.get( i );
            if( field.getComponent().getItemNumber().equals( name ) )
            {
                return field;
            }
        }
        return null;
    }
    
    public String getFieldValue( String name )
    {
        RdtField field = getField( name );
        if( field != null )
            return field.getValue();
        else
            return null;
    }
    
    /**
     * A 12-character value is read as yyyyMMddHHmm and an 8-character one as yyyyMMdd. An empty or
     * null value returns null. Any other length, such as 10 characters, prints a notice and also
     * returns null.
     */
    public PKTimestamp getFieldDateTime( String name ) throws PelteRoException
    {
        PKTimestamp timestamp = null;
        String currValue = null;

        try {
            // getField returns null for an unknown name, which gives a NullPointerException here
            // rather than a PelteRoException.
            currValue = (getField(name)).getValue();
            if (currValue != null && currValue.length() > 0)
            {           
                SimpleDateFormat sdf = null;
                
                // The pattern is chosen by length alone, so an 8-digit value is never tried
                // against the 12-character pattern.
                if( currValue.length() == 12 )
                {
                    sdf = new SimpleDateFormat( "yyyyMMddHHmm" );
                }
                else if( currValue.length() == 8  )
                {
                    sdf = new SimpleDateFormat("yyyyMMdd");
                }
                
                
                if( sdf != null )
                {
                    // SimpleDateFormat is lenient by default, so out-of-range digits roll over
                    // into the next unit instead of raising ParseException.
                    Date dt = sdf.parse( currValue );
                    timestamp = new PKTimestamp( dt.getTime() );
                }
                else
                {
                    System.out.println(
                            new StringBuffer()
                                .append("Unknown lenght for datetime ").append( currValue )
                                .append(" currValue.length() ").append( currValue.length() )
						.toString()                                
                                
                    );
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
     * An empty value returns -1, the same as Segment.getFieldInt. An unknown name fails with a
     * NullPointerException in the same way as getFieldDateTime.
     */
    public long getFieldInt( String name ) throws PelteRoException
    {
        String currValue = null;
        
        try 
        {
            currValue = (getField(name)).getValue();
            if (currValue != null && currValue.length() > 0)
            { 
	            // Long.parseLong rejects spaces and decimals; both are reported as a
	            // PelteRoException.
	            return Long.parseLong( (getField(name)).getValue() );
            }
            else 
            {
                return -1;
            }
        }
        catch (NumberFormatException ne)
        {
            // The message looks the field up by name again to report the text that failed.
            throw new PelteRoException(
                new StringBuffer()
	            	.append("Error parsing value for Field ").append( name )
	            	.append(" Value ").append( (getField(name)).getValue() )
	            	.append(" . ")
				.toString(), ne
            );
            
        }
    }
}
