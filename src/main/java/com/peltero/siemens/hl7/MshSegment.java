/*
 * Builds the header segment of a message as a single line: the fixed "MSH" prefix with its
 * encoding characters, then the public members in a set order, with two timestamps taken from the
 * clock. addField always throws, and toMessage never reads the inherited fieldList, so the output
 * depends only on these members and the per-instance counter.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MshSegment extends Segment
{
    public static String MSH = "MSH";
    
    public String sendingApplication   = "MOBILIZER";
    public String sendingFacility      = "SNDFAC";
    public String receivingApplication = "HPK";
    public String receivingFacility    = "RCVFAC";
    public String security             = "";
    public String messageType          = "SPR";
    public final String processingId   = "D";
    public final String version        = "2.3";
    
    /**
     * Appended right after the millisecond control timestamp and raised by one on each toMessage
     * call, so if that stamp ends in 123 the control id ends in 1230 on the first call and 1231 on
     * the next.
     */
    public int controlIdSuffix = 0;
    
    public MshSegment() throws PelteRoIllegalArgumentException
    {
        super(MSH);
    }
    
   
    /**
     * Refuses every field, because toMessage takes its output from the public members alone.
     */
    public void addField(Field newField) throws PelteRoIllegalArgumentException
    {
    	throw new PelteRoIllegalArgumentException("Not supported on MSH segment");
    }
    
    
    public StringBuffer toMessage() throws PelteRoException
    {
        // Each format call gets its own new Date(), so the message time and the control id time
        // can differ slightly.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmm" );
        SimpleDateFormat messageControlSdf = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );

        // The escaped backslash makes the literal start with MSH|^~\&|, and the members follow in
        // fixed order, joined by "|".
        StringBuffer buff = new StringBuffer(
            new StringBuffer()
                .append("MSH|^~\\&|").append( sendingApplication ).append("|")
                .append( sendingFacility).append("|").append( receivingApplication ).append("|")
                .append( receivingFacility).append("|").append( sdf.format( new Date() ) ).append("|")
                .append( security).append("|").append( messageType ).append("|")
                .append( messageControlSdf.format( new Date() ) ).append( controlIdSuffix++ ).append("|")
                .append( processingId ).append("|").append( version )
			.toString()	        
        );
        return buff;
    }
}
