package com.peltero.siemens.hl7;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Iterator;

/**
 * MessageParser
 * 
 *
 */
public class MessageParser implements Iterator
{
    String currentSegment = "";
    LineNumberReader reader = null;
    
    /**
     * default constructor
     */    
    public MessageParser()
    {
    }

    /**
     * parametized constructor
     */        
    public MessageParser(String segment) throws IOException
    {
        this();
        setInput(segment);
    }

    /**
     * set the text for parsing and read its first segment
     *
     * @param hl7Message the message to parse, one segment per line
     * @throws IOException if the first line can not be read
     */
    private void setInput(String hl7Message) throws IOException
    {
        reader = new LineNumberReader(new StringReader(hl7Message));
        // The first line is read ahead so hasNext can test it; for empty input readLine returns
        // null and nothing is iterated.
        currentSegment = reader.readLine();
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
        if( currentSegment == null )
        {
            return false;
        }
        else 
        {
        	// A blank line ends iteration, so any segments after it are never returned.
        	return !(currentSegment.equals(""));
        }
    }

    public Object next()
    {
        return getNextSegment();
    }

    public String getNextSegment()    
    {
        if( reader == null )
        {
            // Only the String constructor sets reader, so a parser made with the default
            // constructor always fails here.
            throw new IllegalArgumentException("reader is null!!");
        }
            
        try {
            // Returns the line read ahead and reads the next one; once the input is used up, this
            // returns null.
            String retSegment = currentSegment;
            currentSegment = reader.readLine();
            return retSegment;
        }
        catch( IOException e )
        {
            e.printStackTrace();
            return "";
        }
    }
}
