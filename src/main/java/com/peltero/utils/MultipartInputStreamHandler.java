package com.peltero.utils;

import com.peltero.central.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Reads a multipart request body line by line, stopping at totalExpected bytes, and can dump the
 * raw bytes to a file.
 */
public class MultipartInputStreamHandler
{
	ServletInputStream in;
	String boundary;
	int totalExpected;

	public MultipartInputStreamHandler() {}

	// byte count read so far, compared against totalExpected to detect the end of the stream
	int totalRead = 0;
	/**
	 * Lines longer than this buffer are read in several chunks and joined by readLine().
	 */
	byte[] buf = new byte[8192];
	
	String dumpFileName = null;
	/**
	 * Collects every byte read while dumping is on, so the whole body can be written once at the
	 * end.
	 */
	ByteArrayOutputStream bout = null;

	public MultipartInputStreamHandler(ServletInputStream in, String boundary, int totalExpected, String dumpFileName)
	{
		this.in = in;
		this.boundary = boundary;
		this.totalExpected = totalExpected;
		this.dumpFileName = dumpFileName;
		bout = new ByteArrayOutputStream();
	}
	
	/**
	 * Reads a line of text, stopping if a \n is reached, and strips the trailing \r\n.
	 *
	 * @return the portion of a Multipart/data stream that is presumed to be a line of text,
	 *     or null if nothing was read
	 */
	public String readLine()
	throws IOException
	{
		StringBuffer sbuf = new StringBuffer();
		int result;
		// Use buffer of "buf.length"
		do
		{
			result = readLine(buf, 0, buf.length);  // (b, off, len)
			if (result != -1) {
				// ISO-8859-1 maps each byte to exactly one char, so string length equals byte
				// count.
				sbuf.append(new String(buf, 0, result, "ISO-8859-1"));
			} 
		} 
		while ( (result == buf.length) ); // loop only if the buffer was filled

		if (sbuf.length() == 0) {
		  return null; // nothing read, must be at the end of stream
		}

		// -2 accounts for the separating \r\n
		sbuf.setLength(sbuf.length() - 2);
		return sbuf.toString();
	}

	/**
	 * Reads bytes into the supplied buffer. Stops if the buffer is full or \n is reached.
	 *
	 * @return the number of bytes read, or -1 if the end of the bytestream is reached.
	 */
	public int readLine(byte b[], int off, int len)
	throws IOException
	{
		boolean dump = Configuration.LogDumpHandheldStream.getValue();
		// Stops at the declared length so the servlet stream is not read past the body. An unknown
		// length (-1, as for a chunked body) reads to the end of the stream.
		if ((totalExpected >= 0) && (totalRead >= totalExpected))
		{
			return -1; // tried to read over the end
		}
		
		int result = in.readLine(b, off, len);
		if (result > 0)
		{
			totalRead += result;
		}
		if(dump)
		{
			if(result>b.length)
			{
				Log.rawDebugln("Something bad happend. b.length = "
							   +b.length
							   +"Result is :"
							   +result);
			}
			if(result > 0)
			{
				bout.write(b,off,result);
			}
			// Reads past this point return -1 early, so the dump file is written only once per
			// handler.
			if((totalExpected >= 0) ? (totalRead>=totalExpected) : (result == -1))
			{
				saveStream(bout.toByteArray());
			}
		}
		return result;
	}

	// Appends the dumped input stream to the dump file
	private void saveStream(byte[] stream)
	{
		try
		{
			if(dumpFileName == null)
			{
				return;
				
			}
			File fileObj = new File(dumpFileName);
			if (!fileObj.exists())
			{
				int i = dumpFileName.lastIndexOf(System.getProperty("file.separator"));
				String dirStr = dumpFileName.substring(0, i);
				File dirFile = new File(dirStr);
				if (!dirFile.exists())
				{
					// Attempt to create the directory if it doesn't exist.
					if (!dirFile.mkdirs())
					{
						Log.systemDebugln("MultipartInputStreamHandler" + "Unable to create directory " + dirStr
										  + " for saving the stream.");
						return;
					}
				}
				else if (!fileObj.createNewFile())
				{
					Log.systemDebugln("MultipartInputStreamHandler" + "Unable to create file for saving the streams" + "Name:" + dumpFileName);
					return;
				}
			
			}
			
					
			// The true flag appends, so dumps from several requests collect in one file.
			FileOutputStream fout = new FileOutputStream(dumpFileName,true);
			try
			{
				fout.write(stream);
			}
			finally
			{
				fout.close();
			}
		}
		catch(Exception ex)
		{	
			// Failures are only printed, so a failed dump never breaks the read.
			ex.printStackTrace();
		}

	}
	
}
