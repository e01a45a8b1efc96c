/*
 * Bridges String arrays and the ArrayList forms that PKUtils.explode and PKUtils.implode work on.
 */
package com.peltero.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Array forms of PKUtils.explode and PKUtils.implode.
 */
public class StringUtil
{
	public static String[] explodeString(String delimitedStr, String delimiters)
	{
		ArrayList list = PKUtils.explode(delimitedStr, delimiters);
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static String implodeString(String[] array, String delimiter)
	{
		// The fixed-size Arrays.asList view is copied into a new ArrayList for implode.
		return PKUtils.implode(new ArrayList(Arrays.asList(array)), delimiter);
	}
}
