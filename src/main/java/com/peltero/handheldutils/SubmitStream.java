package com.peltero.handheldutils;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoStreamUnderrunException;
import com.peltero.utils.PKUtils;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * The <code>SubmitStream</code> reads big-endian values from a byte array.
 *  
 */
public class SubmitStream
{
	private byte[] data;
	private int offset;


	/**
	 * Constructs a new <code>SubmitStream</code> object 
	 * with no data and with the offset pointing to the start of it.
	*/
	public SubmitStream()
	{
	}

	/**
	 * Constructs a new <code>SubmitStream</code> object 
	 * and initialises the data with the specified <code>newData</code>.
	 * @param newData the data used to initialise the newly constructed object
	*/
	public SubmitStream(byte[] newData)
	{
		this.data = newData;
		this.offset = 0;		
	}

	/**
	 * Returns the data.
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Returns the blob data from the current offset till the 
	 * length mentioned, while advancing the offset.
	 * @param length the size to retrieve
	 * @return the retrieved data from the offset
	*/
	public byte[] getSSBlob(long length)
	{ 
		byte[] temp;	
		
		if (offset + length > data.length) {		
			length = data.length - offset;
		}
		temp = new byte[(int)length];		
				
		for(int i=0; i < length; i++)
		{
			temp[i] = data[offset++];
		}
		return temp;
	}  // getSSBlob
	
	/**
	 * Returns the byte data from the current offset position,
	 * while advancing the offset by one.
	 * @return the data from the offset
	 * @throws PelteRoStreamUnderrunException
	 */
	public byte getSSByte() throws PelteRoStreamUnderrunException
	{
		if(offset >= data.length)
		{
			throw new PelteRoStreamUnderrunException("Underrun at:" + offset);
		}
		return data[offset++];
	}  // getSSByte

	/**
	 * Returns the character data from the current offset position,
	 * while advancing the offset by one.
	 * @return the data from the offset
	 * @throws PelteRoStreamUnderrunException
	 */
	public char getSSChar() throws PelteRoStreamUnderrunException
	{
		if(offset >= data.length)
		{
			throw new PelteRoStreamUnderrunException("Underrun at:" + offset);
		}

		char c = (char) data[offset++];
		return c; // note that C doesn't use char, and thus this may be an integer.
	}  // getSSChar
	
	/**
	 * Returns the integer data from the current offset position,
	 * while advancing the offset by two.
	 * @return the data from the offset
	 * @throws PelteRoStreamUnderrunException
	 */
	public int getSSInt() throws PelteRoStreamUnderrunException
	{
		if(offset+1 >= data.length)
		{
			throw new PelteRoStreamUnderrunException("Underrun at:" + offset + 1);
		}

		int result = (data[offset++]&0xFF)<<8;
		result |= data[offset++]&0xFF;
	
		return result;
	}  // getSSInt
	
	/**
	 * Returns the long data from the current offset position,
	 * while advancing the offset by four.
	 * @return the data from the offset
	 * @throws PelteRoStreamUnderrunException
	 */
	public long getSSLong() throws PelteRoStreamUnderrunException
	{
		if(offset+3 >= data.length)
		{
			throw new PelteRoStreamUnderrunException("Underrun at:" + offset + 3);
		}

		long result = (data[offset++]&0xFFL)<<24;
		result |= (data[offset++]&0xFFL)<<16;
		result |= (data[offset++]&0xFFL)<<8;
		result |= data[offset++]&0xFFL;
		
		return result;
		}  // getSSLong
	
	/**
	 * Returns the String data from the current offset position,
	 * while advancing the offset by the length of the data.
	 * @return the data from the offset
	 * @throws PelteRoException 
	 */
	public String getSSString() throws PelteRoException
	{
		try
		{
			int start = offset;
			while(offset < data.length && data[offset] != 0x00)
			{
				offset++;
			}
			if(offset >= data.length)
			{
				throw new PelteRoStreamUnderrunException("Underrun at:" + offset);
			}
			
			int len = offset - start;
			offset++;
			if(len == 0) return null;
			
			return new String(data, start, len, "ISO-8859-1");	
		} // try
		catch(UnsupportedEncodingException ex)
		{
			throw new PelteRoException(ex);
		}
	} // getSSString	

	/**
	 * Flag to determine if we have any data left to check
	 * @return true false
	 */
	public boolean isEmpty() {
		if (data == null) {
			return true;
		}
		
		if (data.length == 0) {
			return true;
		}
		
		if (data.length == offset) {
			return true;
		}
		return false;
	}


	
	/**
	 * Sets the given data and resets the offset to the start of it.
	 * @param newData the data to be set
	 */	
	public void setData(byte[] newData)
	{
		this.data = newData;
		this.offset = 0;
	}

	/**
	 * Moves the current offest to <code>newOffset</code>; negative values move it to the start.
	 * @param newOffset the new offset
	 */	
	public void setOffset(int newOffset)
	{
		if(newOffset < 0)
		{
			offset = 0;
		}else{
			this.offset = newOffset;
		}
	} // setOffset

	/**
	 * Prints all the data as hex
	 * @param stream the stream to which the data to be written
	 */	
	public void dump(PrintStream stream)
	{
		String str = PKUtils.byteArrayToHexString(data, 8);
		stream.println(str);
	}// dump
	
	/**
	 * Returns the current offset
	 * @return the offset
	 */	
	public int getOffset() {
		return offset;
	}	
}
