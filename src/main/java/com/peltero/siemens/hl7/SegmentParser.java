package com.peltero.siemens.hl7;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Query Parser
 * 
 *
 */
public class SegmentParser implements Iterator
{
    private StringTokenizer tokenizer = null;
    /**
     * True while the last thing consumed was a separator or the start, so a separator seen now
     * means an empty field.
     */
    private boolean token;
    private String separator = "|";
    private String segment = "";
    
    /**
     * default constructor
     */    
    public SegmentParser()
    {
        // Starting as if after a separator makes a leading separator yield an empty first field:
        // "|A" gives "" then "A".
        token = true;
    }

    /**
     * parametized constructor
     */        
    public SegmentParser( String segment )
    {
        this();
        setInput(  segment );
    }

    /**
     * parametized constructor
     */        
    public SegmentParser( String segment, String separator )
    {
        this( segment );
        setSeparator( separator );
    }
    
    public void setSeparator( String separator )
    {
        this.separator = separator;
        // Dropping the tokenizer makes the next read rebuild it from the start of the segment.
        tokenizer = null;
    }

    public String getSeparator()
    {
        return separator;
    }
    
    private void setInput( String segment )
    {
        this.segment = segment;
        tokenizer = null;
    }

    public StringTokenizer getInput()
    {
        if( tokenizer == null )
        {
            // Delimiters are returned as tokens so empty fields can be detected; otherwise
            // StringTokenizer would skip them. Each character of separator counts as a delimiter.
            tokenizer = new StringTokenizer( segment, separator, true );
        }
        return tokenizer;
    }
    
    /**
     * Iterator compliance
     */    
    public void remove()
    {
    }

    /**
     * Iterator compliance
     */
    public boolean hasNext()
    {
        // Counts raw tokens, including a trailing separator, so "A|" yields "A" and then "".
        return getInput().hasMoreTokens();
    }

    /**
     * next
     *
     * This method returns the string value between two separator.
     *
     * @return the next field, or an empty string for an empty field
     */
    public Object next()
    {
        return getNextField();
    }

    /**
     * Returns one field per call: "A||B" gives "A", "" and "B".
     */
    public String getNextField()    
    {
        String t = "";
        boolean d;
      
        while (getInput().hasMoreTokens())
        {
            t = getInput().nextToken();
            // With delimiters returned, each one comes back as its own single-character token.
            d =t.startsWith( separator );
            
            // at this point we really have no idea if the found token was a delimiter or field
            if (true == token) 
            {
                //at the field so assume that this token was the
                //actual field name so return it
                if (d) 
                {
                    token = true;
                    return "";
                } 
                else 
                {
                    token = false;
                    return t;
                }
            } 
            else 
            {
                //we have been here before and we got the delimiter so assume
                //that this token is the next field
                if (!d) 
                {
                    return t;
                } 
                else 
                {
                    token = true;
                    // A separator right after a field only closes it; the loop moves on to what
                    // follows.
                    continue;
                }
            }
        }
        // Reached when the tokens run out, for example after a trailing separator.
        return "";
    }
}
