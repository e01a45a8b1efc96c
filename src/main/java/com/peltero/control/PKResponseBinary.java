/*
 * Sends raw bytes as application/octet-stream; both the content and its length come straight from
 * the stored buffer, with a length of -1 when none is set.
 */
package com.peltero.control;

import com.peltero.handheld.ByteBuffer;

public class PKResponseBinary extends PKResponse
{
    public PKResponseBinary(byte[] data)
    {
	this(new ByteBuffer(data));
    } // PKResponseBinary()
    
    
    public PKResponseBinary(ByteBuffer data)
    {
	this(data, ERR_OK);
    } // PKResponseBinary()
    
    
    /**
     * Package-private so the compressed subclass can pass a status code; the public constructors
     * always use ERR_OK.
     */
    PKResponseBinary(ByteBuffer data, int err)
    {
	super(data, err);
    } // PKResponseBinary()


    
    public String getType()
    {
	return("application/octet-stream");
    } // getType()
    
    
    
    public byte[] getContent()
    {
	return(getContentPrivate().getBytes());
    } // getContent()

    
    public int getContentLength()
    {
	return(getContentLengthPrivate());
    } // getContentLength()


} // PKResponseBinary
