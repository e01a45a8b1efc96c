package com.peltero.utils;

import java.util.Enumeration;

/**
   This is like StringTokenizer only restricted to a char delimiter, and it
   supports empty tokens. (StringTokenizer treats consecutive delim characters as one.)
*/
public class StringTokenizerEx implements Enumeration
{
	/**
	 * str must not be null. current is the index of the last delimiter consumed; -1 makes the
	 * first token start at 0.
	 */
	public StringTokenizerEx(String str, char delim)
	{
		this.str = str;
		this.delim = delim;
		len = str.length();
		current = -1;

		// The next token is always computed ahead, so hasMoreTokens is a null check and nextToken
		// returns null once exhausted.
		setLookAhead();
	}

	public boolean hasMoreElements()
	{
		return hasMoreTokens();
	}

	public boolean hasMoreTokens()
	{
		// An empty string yields no tokens, though the lookahead holds one empty token.
		if (len == 0)
			return false;
		
		return lookAhead != null;
	}
	
	public String nextToken()
	{
		String ret = lookAhead;
		setLookAhead();
		return ret;
	}
	
	public Object nextElement()
	{
		return nextToken();
	}

	private void setLookAhead()
	{
		int next = str.indexOf(delim, current + 1);
		if (next < 0)
			next = len;
		
		// Empty tokens are kept: "a,,b" gives "a", "", "b"; "a," gives "a", "". After the last
		// token current equals len, which ends the scan.
		if (current + 1 < 0 || current + 1 > next)
		{
			lookAhead = null;
			return;
		}

		lookAhead = str.substring(current + 1, next);

		// strip surrounding double quotes
		int l = lookAhead.length();
		// Only tokens longer than two characters lose their quotes, so "" stays as two quote
		// marks. Delimiters inside quotes still split.
		if (l > 2 && lookAhead.charAt(0) == '"' && lookAhead.charAt(l - 1) == '"')
			lookAhead = lookAhead.substring(1, l - 1);
			
		current = next;
	}
	

	String str;
	String lookAhead;
	char delim;
	int len;
	int current;
}
