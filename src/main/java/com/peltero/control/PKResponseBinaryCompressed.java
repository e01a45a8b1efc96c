/*
 * Keeps the uncompressed data and stores its compressed form as content, recompressing the whole
 * buffer after every append. The body that is sent is a 32-bit uncompressed length followed by the
 * compressed bytes.
 */
package com.peltero.control;

import com.peltero.handheld.ByteBuffer;

public class PKResponseBinaryCompressed extends PKResponseBinary
{
    protected ByteBuffer uncompressed;
    
    public PKResponseBinaryCompressed(ByteBuffer data)
    {
	this(data, ERR_OK);
	uncompressed = data;
    } // PKResponseBinaryCompressed()
    
    
    PKResponseBinaryCompressed(ByteBuffer data, int err)
    {
	super(data, err);
	
	uncompressed = data;
	// Replaces the uncompressed content set by super, so getContentPrivate and appendResponse see
	// compressed bytes.
	content = new ByteBuffer(uncompressed.getBytesCompressed());
    } // PKResponseBinaryCompressed()
    
    
    public void appendContent(ByteBuffer b)
    {
	// Compresses the full accumulated data again each time, so n appends cost n compressions.
	uncompressed.append(b);
	content = new ByteBuffer(uncompressed.getBytesCompressed());
    } // appendContent()
    
    
    public String getType()
    {
	return("application/x-deflated");
    } // getType()
    
    
    public byte[] getContent()
    {
	ByteBuffer con = new ByteBuffer();

	// Example: 1000 uncompressed bytes that compress to 300 give a 304-byte body, matching
	// getContentLength.
	con.append32Bits(getUncompressedContentLength());
	con.append(getContentPrivate());
	return(con.getBytes());
    } // getContent()

    
    public int getContentLength()
    {
	return(getContentLengthPrivate() + 4); // + 4 for the 32 bit length
    } // getContentLength()

    
    public int getUncompressedContentLength()
    {
	return(this.uncompressed.getLength());
    } // getUncompressedContentLength()
    
    
    public String getContentLengthString()
    {
        // With the example above this gives "304/1000".
        return this.getContentLength() + "/" +  
               this.uncompressed.getLength();
    }// getContentLengthString() 

    
} // PKResponseBinaryCompressed
