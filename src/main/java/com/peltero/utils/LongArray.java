package com.peltero.utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Extension of ArrayList with direct support for long's as the elements
 * of the list.  Note that a LongArray with the same values as a long[]
 * would have not equal with each other, since we're storing a Java
 * Collection as the basis of implementation.  <P>
 * Methods are included to convert to and from long[], and from a 
 * comma-delimited String.
 *
 */
public class LongArray extends ArrayList
{

	public LongArray()
	{
	}

	public LongArray(long[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			add(new Long(values[i]));
		}
	}

	/**
	 * StringTokenizer skips empty tokens, so "1,,2" gives [1, 2]. A space or any other non-digit
	 * makes the Long constructor throw NumberFormatException.
	 */
	public LongArray(String packedArray)
	{
		StringTokenizer tokenizer = new StringTokenizer(packedArray, ",");
		while (tokenizer.hasMoreTokens())
		{
			add(new Long(tokenizer.nextToken()));
		}
	}

	public long[] toLongArray()
	{
		int size = size();
		long[] result = new long[size];
		for (int i = 0; i < size; i++)
		{
			// Every element must be a Long, because ArrayList accepts any object and the cast
			// fails otherwise.
			result[i] = ((Long) get(i)).longValue();
		}
		return result;
	}

	/**
	 * Create a comma-delimited string of all the entries in the 
	 * order they are found in array.  If there are no entries 
	 * in the array, return an empty string.
	 */
	public String toPackedArray()
	{
		StringBuffer buf = new StringBuffer();
		int size = size();
		for (int i = 0; i < size; i++)
		{
			if (i > 0)
			{
				buf.append(',');
			}
			buf.append(((Long) get(i)).longValue());
		}
		// The output parses back through the String constructor; for example, [1, 2, 3] gives
		// "1,2,3".
		return buf.toString();
	}
}
