/*
 * Plain-text response of type text/txt that returns its stored buffer unchanged. The public
 * constructors use ERR_OK; the package-private ones take a status code, which setErr checks.
 */
package com.peltero.control;

import com.peltero.handheld.ByteBuffer;

public class PKResponseText extends PKResponse
{
    public PKResponseText(ByteBuffer data)
    {
	this(data, ERR_OK);
    } // PKResponseText()
    
    
    public PKResponseText(String text)
    {
	this(text, ERR_OK);
    } // PKResponseText()
    
    
    PKResponseText(ByteBuffer data, int err)
    {
	super(data, err);
    } // PKResponseText()

    
    PKResponseText(String data, int err)
    {
	// The String is encoded in PKResponse with the platform default charset.
	super(data, err);
    } // PKResponseText()

    
    public String getType()
    {
	return("text/txt");
    } // getType()
    
    
    public byte[] getContent()
    {
	return(getContentPrivate().getBytes());
    } // getContent()

    
    public int getContentLength()
    {
	// Returns -1 when no content buffer is set.
	return(getContentLengthPrivate());
    } // getContentLength()


} // PKResponseText
