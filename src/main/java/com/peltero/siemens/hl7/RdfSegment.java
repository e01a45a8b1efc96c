package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

/**
 * RdfSegment
 * 
 *
 */
public class RdfSegment extends Segment
{
    public static final String RDF = "RDF";
    /**
     * Column definitions are kept apart from fieldList until toMessage appends them to a segment
     * with no fields; getColumn reads them.
     */
    final CompositeField columns = new CompositeField();
    private boolean complete = false;
    
    public RdfSegment() throws PelteRoIllegalArgumentException 
    {
        super( RDF );
    }

    // Add a paramter to the CompositeField
    public final void addParam( String name, String type, String length )
         throws PelteRoIllegalArgumentException
    {
        // Once complete is set, by buildColumns or toMessage, no more params are accepted.
        if( complete )
            throw new PelteRoIllegalArgumentException(
                    new StringBuffer()
                        .append("segment is complete. Can not add anymore params. name: ")
                        .append( name ).append(" Type :").append( type )
                        .append(" length :").append( length )
					.toString()                    
            );
        columns.addParam( name, type, length );
    }
    
	/**
	 * @see com.peltero.siemens.hl7.Segment#toMessage()
	 */
	public StringBuffer toMessage() throws PelteRoException
	{
	    // Unless a field already holds "RDF", the segment is locked against addParam; a segment
	    // with no fields (built, not parsed) first gets the column count and the column
	    // definitions, as in "RDF|2|A^ST^3~B^ST^4". The output is built from fieldList only.
	    if( !complete && !findIfRDFFieldExist() )
	    {
	        if( fieldList.isEmpty() )
	        {
	            fieldList.add( new Field( String.valueOf( columns.getComponentSize() ) ) );
	            fieldList.add( columns );
	        }
	        complete = true;
	    }
	    return super.toMessage();
	}
    
    //
    // if the RFD.1~RDF already in the field list, we don't want to add another one.
    //
    public boolean findIfRDFFieldExist() {
        // Matching ignores case, so "rdf" also counts; getValue must be non-null for every field.
        for( int i = 0 ; i < fieldList.size(); i++ ) {
            Field field = (Field) fieldList.get( i );
            if( field.getValue().equalsIgnoreCase( "RDF" ) )
                return true;
        }
        return false;
    }
    
    //
    // Builds all the column components from the second field
    //
    public final void buildColumns() throws PelteRoIllegalArgumentException
    {    
        // get the string after the sequence
        String str = ((Field)fieldList.get( 1 )).getValue();
        
        // build the columns from the string
        buildColumns( str );
        
        // Reads the second field (index 1), so at least two fields must exist or the list lookup
        // throws; after that the segment is complete.
        complete = true;
    }
    
    //
    // Builds all the column components from a "~" separated string
    //
    public final void buildColumns( String compositeFieldStr ) 
        throws PelteRoIllegalArgumentException
    {
        // Empty entries come back as empty strings, so "A~~B" adds three params: "A", "" and "B".
        SegmentParser sp = new SegmentParser( compositeFieldStr, "~" );
        String s;
        while( sp.hasNext() )  {
            s = (String) sp.next();        
            columns.addParam( s );
        }
    }
    
    public String getColumn( int i ) throws PelteRoException
    {
        // Any index at or beyond the column count raises a PelteRoException that reports the
        // count.
        if( columns.getComponentSize() > i )
            return columns.getParam( i );
        else 
            throw new PelteRoException(
                    new StringBuffer()
                    	.append("colums found ").append( columns.getComponentSize() )
                    	.append(" for index ").append( i ).append(" there is no component")
				.toString()                    
            );
    }

    public int getComponentSize()
    {
        return columns.getComponentSize();
    }
    
}
