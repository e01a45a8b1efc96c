/*
 * Builds a stored-procedure request segment with four fields: the query tag, display format "T",
 * the procedure name and a composite of name/value parameters. Parameters must be added with
 * addParam before the first toMessage call. That call appends the four fields once and sets
 * complete; after it, addParam throws and later toMessage calls write the same fields again.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

/**
 * SprSegment
 * 
 *
 */
public class SprSegment extends Segment
{
    public static final String SPR = "SPR";
    public static final String displayFormat = "T";
    private String procedureName;
    private String queryTag = "QUERY TAG";
    private CompositeField spParam = new CompositeField();
    private boolean complete = false;
    
    
    public SprSegment( String queryTag, String procedureName ) throws PelteRoIllegalArgumentException 
    {
        super( SPR );        
        this.queryTag = queryTag;
        this.procedureName = procedureName;
    }
    
    public SprSegment( String procedureName ) throws PelteRoIllegalArgumentException 
    { 
        // Falls back to the default tag "QUERY TAG".
        this( "QUERY TAG", procedureName );
    }
    
    public void addParam( String name, String value )
            throws PelteRoIllegalArgumentException
    {
        if( complete )
        {
            throw new PelteRoIllegalArgumentException( 
                new StringBuffer()
                    .append("segment is complete. Can not add anymore params. name: ")
                    .append( name ).append(" Value :").append( value )
                .toString()                    
            );
        }
        
        spParam.addParam( name, value);
    }
    
    /**
     * @see com.peltero.siemens.hl7.Segment#toMessage()
     */
    public StringBuffer toMessage() throws PelteRoException
    {
        // Without this guard every call would append the four fields again. For procedure "P" the
        // output starts "SPR|QUERY TAG|T|P|", followed by spParam's own text.
        if( !complete )
        {
            addField( new Field( queryTag ) );
            addField( new Field( displayFormat ) );
            addField( new Field( procedureName ) );
            addField( spParam );
            complete = true;
        }
        
        return super.toMessage();
    }
    
}
