package com.peltero.handheld;

import com.peltero.central.PelteRoException;
import com.peltero.security.Cryptor;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

/**
 Build a flexible byte array that grows as data is appended.
 */
public class ByteBuffer implements Serializable{
	
	
	/**
	 * Capacity can be larger than len. Only bytes [0, len) are data, and the read pointer moves
	 * independently of appends.
	 */
	private byte[] buffer;
	private int len;
	private int pointer;
	
	private static final String BUFFER_TOO_SHORT = "Byte Buffer too short.";
	
	/**
	 * Shared by every instance and grows by one key for each distinct required size. Updates
	 * synchronize on the map itself.
	 */
	public static HashMap hist = new HashMap();
	
	/**
	 	Create an empty ByteBuffer.
	*/
	public ByteBuffer()
	{

		// With this constructor, allocate a small buffer size.
		this(256);
	}

	/**
		Create a ByteBuffer with a specific allocation size.
		The buffer may grow depending on the application use.
		@param len number of bytes to allocate.
	*/
	public ByteBuffer(int len)
	{

		// A negative len throws NegativeArraySizeException. Zero is allowed, because
		// ensureCapacity grows the buffer on the first append.
		buffer = new byte[len];
		this.len = 0;
		pointer = 0;
	}

	/**
		Create a ByteBuffer from an existing byte array.
		@param bytes byte array to copy.
	*/
	public ByteBuffer(byte[] bytes)
	{
		// The bytes are copied, so later changes to the array do not show here.
		this(bytes.length);
		append(bytes);

	}
	
	/**
	 Create a ByteBuffer from an existing ByteBuffer.
	 @param h ByteBuffer to copy.
	 */
	public ByteBuffer(ByteBuffer h)
	{
		// Copies only the live bytes of h. The read pointer is not copied and starts at 0.
		this(h.len);
		append(h);
		
	}

	/**
		Gets the current length of the buffer.
		@return length of buffer.
	*/
	public int getLength()
	{
		return len;
	}

	public String toString(){
		return PKUtils.byteArrayToHexString(getBytes(), 16);
	}

	public long getRef()
	{
		// Always reads from offset 0, whatever the read pointer is.
		return PKUtils.getHHLongFromBytes(buffer,0);
	}

	/**
	 The digest is a pseudo unique value based on the contents of this buffer.
	 This will return the SHA1 key.
	 
	 @return SHA1 digest of the buffer data
	 */
	public byte[] getDigest()  throws PelteRoException
	{
		try
		{
			// Compute the digest from the buffer.
			MessageDigest md = MessageDigest.getInstance(Const.DIGEST_ALGORITHM);
			// Only live bytes are hashed, so spare capacity never changes the digest.
			md.update(buffer,0,len);
			return md.digest();
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new PelteRoException(ex);
		}
	}

	/**
	 Ensures that the buffer has enough space to allocate given bytes.
	 re-allocates if needed (progressively twice the requested size).
	 @param size length needed.
	 */
	private void ensureCapacity(int size)
	{

		// size is the total length required (callers pass len + n), not the number of extra bytes.
		if (size > buffer.length) {

			byte[] newBuffer = null;

			// Insure that it meets capacity.
			// Keep doubling until the new size exceeds the current length + requested size.
			int newSize = size;
			// Example: len 256 and size 257 give 514, because 513 >= 257 doubles once and 513 >=
			// 514 stops.
			while (len + size >= newSize)
			{
				newSize *= 2;
			}

			newBuffer = new byte[newSize];

			// Copy only the live elements from the oldBuffer.
			System.arraycopy(buffer,0,newBuffer,0,len);
			// Reassign the fully copied buffer to the member reference.
			buffer = newBuffer;

			// Count how often each requested size caused a reallocation.
			synchronized(hist){
				// The histogram is keyed by the required total length, not by the new capacity.
				if(hist.get(new Integer(size)) == null) hist.put(new Integer(size), new Integer(1));
				else hist.put(new Integer(size), new Integer( ((Integer)hist.get(new Integer(size))).intValue() + 1));
			}

		}
	}
	
	/**
	 	Resets the buffer read pointer to zero.
	*/
	public void resetPointer()
	{
		setPointer(0);
	}

	/**
		Set the read pointer of the buffer.
		@param p pointer value (offset) to the ByteBuffer offset.
	*/
	public void setPointer(int p)
	{
		pointer = p;
	}

	/**
		Gets the current read pointer offset.
		@return read pointer value.
	*/
	public int getPointer()
	{
		return pointer;
	}

	/**
		Increments the pointer (offset) by the specified increment (signed).
		@param inc value to increment.
	*/
	public void incrementPointer(int inc)
	{
		pointer += inc;
	}

	/**
		Query method to determine if there are unread bytes in the ByteBuffer object.
		@return true if the read pointer is before the end of the data.
	     */
	public boolean bytesLeft()
	{
		return pointer < len;
	}
	
	public void pad(int pad){
		// Appends zero bytes until len is a multiple of pad. For example, len 5 with pad 4 adds 3
		// bytes. A pad of 0 throws ArithmeticException.
		for(byte b=0; len % pad != 0; ){
			this.append8Bits(b);
		}		
	}

	public void append(Object o, Object def){
		// def is used only when o is null. If both are null, building the error message throws
		// NullPointerException. A boxed Integer is written as 16 bits and a Long as 32 bits.
		if(o == null) o = def;
		if(o instanceof String)
			this.append((String)o);
		else if(o instanceof PKTimestamp)
			this.append((PKTimestamp)o);
		else if(o instanceof Long)
			this.append((Long)o);
		else if(o instanceof Integer)
			this.append((Integer)o);
		else if(o instanceof Byte)
			this.append((Byte)o);
		else if(o instanceof Boolean)
			this.append((Boolean)o);
		else if(o instanceof byte[])
			this.append((byte[])o);
		else if (o instanceof long[])
			this.append((long[])o);
		else if (o instanceof int[])
			this.append((int[])o);
		else if(o instanceof ByteBuffer)
			this.append((ByteBuffer)o);
		else
			throw new IllegalArgumentException("ByteBuffer.append: Cannot determine type to append: " + o + " " + o.getClass());
	}

	
	
	
	/** 
		Append a single byte to the ByteBuffer
		@param c single byte value to store into the ByteBuffer
	*/
	public void append8Bits(byte c)
	{
		// Check to see if the buffer needs to be resized.
		ensureCapacity(len + 1);

		// Append the target byte into the buffer.
		buffer[len] = c;

		// Increment the buffer length.
		len += 1;
	}
	
	public void append(boolean c)
	{
		// Check to see if the buffer needs to be resized.
		ensureCapacity(len + 1);
		
		// Append the target byte into the buffer.
		buffer[len] = (c ? (byte)1 : (byte)0);
		
		// Increment the buffer length.
		len += 1;
	}

	/**  
		Append a block of bytes.
		@param c byte array to be append to the ByteBuffer
	    */
	public void append(byte[] c)
	{
		// Check to see if the buffer needs to be resized.
		ensureCapacity(len + c.length);

		// Append the target byte into the buffer.
		System.arraycopy(c,0,buffer,len,c.length);

		// Increment the buffer length.
		len += c.length;
	}

	/**
	    Append a 8bit character to the ByteBuffer.
		@param c character value truncated to an 8bit byte.
	*/
	public void append(char c)
	{
		// Characters above 0xff lose their high byte.
		append8Bits((byte)(c & 0xff));
	}

	/**
	 	Append the content of a ByteBuffer object to this one.
		@param other ByteBuffer whose content is appended
	*/
	public void append(ByteBuffer other)
	{
		append(other, 0, other.len);
	}
	
	/**
	 * Copies from other's backing array with no check against other.len beyond array bounds.
	 */
	public void append(ByteBuffer other, int start, int length){
		// Check to see if the buffer needs to be resized.
		ensureCapacity(len + length);
		
		// Append the target byte into the buffer.
		System.arraycopy(other.buffer,start,buffer,len,length);
		
		// Increment the buffer length.
		len += length;
	}


	public void append(StringBuffer s){
		append(s.toString());
	}
	
	/**
		Append a HH null terminated string.  The ByteBuffer is also appended with a final 8bit null terminator (types 'char', not 'wchar_t')
		@param s String to append.
	*/
	public void append(String s)
	{
		// Each string ends with one zero byte, so an embedded '\0' ends the string when getString
		// reads it back.
		appendStringNoTermination(s);
		append('\0');
	}
	
	/**
		Append a string without null terminator.
		@param s String to append.
	*/
	public void appendStringNoTermination(String s)
	{
		append(convertStringToBytes(s));
	}
	
	private static byte[] convertStringToBytes(String s)
	{
		int len = s.length();
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++)
		{
			// Each char keeps only its low 8 bits. For example, 0xE9 stays 0xE9, and 0x20AC
			// becomes 0xAC.
			b[i] = (byte)s.charAt(i);
		}
		return b;
	}

	
	
	
	/**
		Append a 16bit integer to the ByteBuffer
		@param i integer stored as two bytes, high byte first
	*/
	public void append(Integer i)
	{
		append16Bits(i);
	}

	/**
		Append a 32bit long to the ByteBuffer
		@param l asigned long value stored as four unsigned byte characters.
	*/
	public void append(Long l)
	{
		append32Bits(l);
	}

	/**
		Append a byte to the ByteBuffer
		@param b byte.
	 */
	public void append(Byte b)
	{
		append8Bits(b);
	}

	/**
		Append a boolean value stored as a single unbounded byte character value 1 for true and 0 for false.
		@param b Boolean to append.
	 */
	public void append(Boolean b)
	{
		append(b.booleanValue());
	}
	
	/**
		Append a 16bit integer to the ByteBuffer
		@param i integer stored as two bytes, high byte first
	*/
	public void append16Bits(int i)
	{
		// Accepts both signed and unsigned 16-bit values. -1 and 65535 both write FF FF.
		if (i > 65535 || i < -32768)
			throw new IllegalArgumentException("Conversion to HH int failed; value out of range " +
					i + " (must be between " + -32768 + " and " + 65535 + ")");

		// Check to see if the buffer needs to be resized.
		ensureCapacity(len + 2);

		// Written high byte first.
		buffer[len]   = (byte)((i & 0xff00) >>> 8);
		buffer[len+1] = (byte)((i & 0xff)   >>> 0);

		// Increment the buffer length.
		len += 2;
	}
	
	public void append(int[] values){
		for(int i=0; i < values.length; i++){
			append16Bits(values[i]);
		}
	}

	/**
	    Append a given number of zeros to the ByteBuffer
	    @param numZeros number of zeros to append.
	 */
	
	public void appendZeros(int numZeros)
	{
		if (numZeros < 0)
		{
			throw new IllegalArgumentException("You cannot append a negative number of zeros.");
		}

		ensureCapacity(len + numZeros);

		// Filled explicitly, because write32Bits can leave non-zero bytes past len.
		Arrays.fill(buffer, len, len + numZeros, (byte)0);

		len += numZeros;
	}

	/**
		Write a 32bit long into the buffer at the given offset.
		@param i asigned long value stored as four unsigned byte characters.
		@param offset offset into the buffer where the value is written.
	*/
	public void write32Bits(long i, int offset)
	{
		// Accepts both signed and unsigned 32-bit values. There is no capacity check, len does not
		// change, and offset + 3 must be inside the buffer.
		if (i > 4294967295L || i < -2147483648L)
			throw new IllegalArgumentException("Conversion to HH long failed; value out of range " +
					i + " (must be between " + -2147483648L + " and " + 4294967295L + ")");

		// Store the 32 bits as unsigned bytes.
			buffer[offset]   = (byte)((i & -16777216) >>> 24);
			// High byte first. For example, 0x12345678 writes 12 34 56 78.
			buffer[offset+1] = (byte)((i & 16711680) >>> 16);
			buffer[offset+2] = (byte)((i & 65280) >>> 8);
			buffer[offset+3] = (byte)((i & 255) >>> 0);
	}
	
	public void append32Bits(long i){
		// Check to see if the buffer needs to be resized.
		ensureCapacity(len + 4);
		write32Bits(i, len);
		
		// Increment the buffer length.
		len += 4;
	}
	
	/** Append each value to the byte buffer as 32 bits. */
	public void append(long[] values){
		for(int i=0; i < values.length; i++){
			append32Bits(values[i]);
		}
	}
	
	public void append(PKTimestamp timestamp){
		append32Bits(timestamp.getHHTime());
	}

	/** 
		Obtain an unbounded byte from the ByteBuffer.
		@return Byte is returned in a single byte range and needs to be cast to a signed value to be used.  e.g. (int)(byte & 0xff)
	*/
	public byte getByte()
	{
		// Signed result: 0xFF reads as -1. Use getUByte for 0..255.
		byte b = getByte(pointer);
		pointer += 1;
		return b;
	}
	
	public short getUByte()
	{
		short b = getUByte(pointer);
		pointer += 1;
		return b;
	}

	/** 
		Obtain an unbounded byte from the ByteBuffer.
		@return Byte is returned in a single byte range and needs to be cast to a signed value to be used.  e.g. (int)(byte & 0xff)
	*/
	public byte getByte(int offset)
	{
		return buffer[offset];
	}
	
	public short getUByte(int offset)
	{
		return (short) (buffer[offset] & 0xff);
	}

	/**
		@return the entire ByteBuffer as a Byte array.
	 */
	public byte[] getBytes()
	{
		// Returns a copy, so later appends do not change it.
		return getBytes(0, len);
	}
	
	public byte[] getBytes(int offset)
	{
		return getBytes(offset, len - offset);
	}

	

		public byte[] getBytes(int start, int length)
	{
		byte[] r = new byte[length];
		System.arraycopy(buffer, start, r, 0, length);
		return r;
	}
	
	public byte[] getBytesCompressed()
	{
		return getBytesCompressed(0, len);
	}
	
	public byte[] getBytesCompressed(int offset)
	{
		return getBytesCompressed(offset, len - offset);
	}
	
	/**
	 * DeflaterOutputStream writes zlib format. finish() flushes the remaining compressed data
	 * before the bytes are taken.
	 */
	public byte[] getBytesCompressed(int start, int length) {
		try{
			ByteArrayOutputStream baOut = new ByteArrayOutputStream();
			DeflaterOutputStream dOut = new DeflaterOutputStream(baOut);
			dOut.write(buffer, start, length);
			dOut.finish();
			dOut.close();
			byte[] compressed = baOut.toByteArray();
			return compressed;
		}catch(IOException e){
			throw new RuntimeException("Problem compressing response:" + e);
		}
	}
	
	/** 
		Obtain a signed 16-bit integer from the ByteBuffer
		@param offset offset into the buffer where the integer is located.
		@return Integer is returned in an integer value.
	*/
	public Integer getInteger(int offset)
	{
		// Checks against len, not capacity. For example, FF FE reads as -2 here and as 65534 from
		// getUInteger.
		if (len < offset+2)
			throw new IllegalArgumentException(BUFFER_TOO_SHORT);

		// Build the integer value from two bytes in the ByteBuffer
		// Using the java method is as follows:
		//    short i = ((buffer[0] & 0xff) << 8) + ((buffer[1] & 0xff) << 0);
		// except that I need to mask the values to force the sign bit.
		//
		short i = (short)(((buffer[offset] & 0xff) << 8) + ((buffer[offset+1] & 0xff) << 0));
		return new Integer(i);
	}
	
	/** 
			Obtain a unsigned 16-bit integer in a 32bit container from the ByteBuffer.
			@param offset offset into the buffer where the integer is located.
			@return Integer is returned in an integer value.
		*/
		public Integer getUInteger(int offset)
		{
			if (len < offset+2)
				throw new IllegalArgumentException(BUFFER_TOO_SHORT);

			// Build the unsigned integer value from two bytes in the ByteBuffer
			int i = ((buffer[offset] & 0xff) << 8) + ((buffer[offset+1] & 0xff) << 0);
			return new Integer(i);
		}

	/** 
		Obtain a signed 32bit long from the ByteBuffer
		@param offset offset into the buffer where the long is located.
		@return long is returned in a long value.
		@see com.peltero.utils.PKTimestamp
	*/
	public Long getLong(int offset)
	{
		if (len < offset+4)
			throw new IllegalArgumentException(BUFFER_TOO_SHORT);

		// Build the integer value from multi-byte sequence in the ByteBuffer
		// Using the java method is as follows:
		//	long i = ((long)(value[0]) << 24) + ((long)(value[1] & 0xff) << 16) + ((long)(value[2] & 0xff) << 8) + ((long)(value[3] & 0xff) << 0);
		// except that I need to mask the values to force the data to sign extend.
		//
		int i = ((buffer[offset] & 0xff) << 24) + ((buffer[offset+1] & 0xff) << 16) + ((buffer[offset+2] & 0xff) << 8) + ((buffer[offset+3] & 0xff) << 0);
		return new Long(i);
	}
	
	public Long getULong(int offset)
	{
		if (len < offset+4)
			throw new IllegalArgumentException(BUFFER_TOO_SHORT);

		// Build the unsigned value from multi-byte sequence in the ByteBuffer
		// Masking with 0xffL keeps the result from sign extending.
		long i = ((buffer[offset] & 0xffL) << 24) + ((buffer[offset+1] & 0xffL) << 16) + ((buffer[offset+2] & 0xffL) << 8) + ((buffer[offset+3] & 0xffL) << 0);
		return new Long(i);
	}
	
	
	
	/**
		Obtain a String
		@param offset offset into the buffer where the string is located.
		@return String object returned to the caller.
	*/
	
	public String getString(int offset)
	{
		// Check to ensure that the buffer is at the correct size regarding the offset
		// The loop also stops at the end of the data if there is no string terminator.
		if (len <= offset)
			throw new IllegalArgumentException(BUFFER_TOO_SHORT);

		StringBuffer s = new StringBuffer(len-offset);
		boolean terminate = false;

		// Without a terminator, reading stops at len.
		while (offset < len && !terminate)
		{
			if (buffer[offset] != 0)
			{
				s.append((char)(buffer[offset++] & 0xff));
			}
			else
			{
				terminate = true;
			}
		}
		return new String(s);
	}


	/** 
		Obtain a Date (4 bytes) UNSIGNED
		@param offset offset into the buffer where the date is located.
		@return timestamp read from the buffer.
		@see com.peltero.utils.PKTimestamp
	*/
	public PKTimestamp getDate(int offset)
	{
		// Dates are read unsigned, so they cover 0..4294967295.
		long date = getULong(offset);
		PKTimestamp c = new PKTimestamp();
		c.setHHTime(date);
		return c;
	}
	
	/**
		Gets the integer based on the current offset (read pointer) of the buffer. 
		The pointer will be incremented by the size of the returned integer value (2).
		@return integer value.
	*/
	public Integer getInteger()
	{
		Integer i = getInteger(pointer);
		// Increment the read pointer offset.
		// Integer values are 16-bits
		pointer += 2;
		return i;
	}
	
	/**
			Gets the unsigned integer based on the current offset (read pointer) of the buffer. 
			The pointer will be incremented by the size of the returned integer value (2).
			@return integer value.
		*/
		public Integer getUInteger()
	{
		Integer i = getUInteger(pointer);
		// Increment the read pointer offset.
		// Integer values are 16-bits
		pointer += 2;
		return i;
	}

	/**
		Gets the long based on the current offset (read pointer) of the buffer. 
		The pointer will be incremented by the size of the returned long value (4).
		@return long value.
	*/
	public Long getLong()
	{
		Long l = getLong(pointer);
		// Increment the read pointer offset.
		// Long values are 32-bits
		pointer += 4;
		return l;
	}
	
	public Long getULong()
	{
		Long l = getULong(pointer);
		// Increment the read pointer offset.
		// Long values are 32-bits
		pointer += 4;
		return l;
	}

	/**
		Reads a HH (8bit character) string.
		The pointer will be incremented by the size of the returned String value (+ 1 for null terminator).
		@return string value.
	*/
	public String getString()
	{
		
		String s = getString(pointer);
		
		// Increment the read pointer offset.
		// include the null terminating byte.
		pointer += s.length() + 1;
		return s;
	}

	/**
		Gets the timestamp based on the current offset (read pointer) of the buffer. 
		The pointer will be incremented by the size of the returned Date structure (4 bytes).
		@return timestamp value.
	*/
	public PKTimestamp getDate()
	{
		PKTimestamp c = getDate(pointer);
		// Increment the read pointer offset.
		// Date is 32-bits 
		pointer += 4;
		return c;
	}
	
	 /**
	  * Encrypt the contents of this ByteBuffer using the provided
	  * Cryptor.
	  * @param cryptor
	  * @return the encrypted bytes
	  */
	 public byte[] encryptWithCryptor(Cryptor cryptor) throws PelteRoException{

	 // Encrypts only the live bytes. The read pointer is ignored.
	 byte[] bytesToEncrypt = getBytes();
	 byte[] sessionKeyEncryptedBytes = cryptor.encrypt(bytesToEncrypt);
	 return sessionKeyEncryptedBytes;
	}
	
}
