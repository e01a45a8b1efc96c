/*
 * Reads everything from the first reader, then switches to the second for good.
 */
package com.peltero.utils;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the first reader to its end, then the second.
 */
public class SequenceReader extends Reader
{
	private Reader first;
	private Reader second;

	public SequenceReader(Reader first, Reader second)
	{
		this.first = first;
		this.second = second;
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (first != null)
		{
			int n = first.read(cbuf, off, len);
			if (n != -1)
			{
				return n;
			}
			// The first reader is closed and nulled at its end of stream, so later reads and close
			// touch only the second.
			first.close();
			first = null;
		}
		return second.read(cbuf, off, len);
	}

	public void close() throws IOException
	{
		if (first != null)
		{
			first.close();
		}
		second.close();
	}
}
