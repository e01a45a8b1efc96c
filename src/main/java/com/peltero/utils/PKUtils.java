package com.peltero.utils;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PKUtils {
	/**
	 * Hashtable synchronizes each call. Two threads missing at the same time both store equal
	 * entries, which leaves the cache consistent.
	 */
	private static Hashtable methodCache = new Hashtable();
	private static Hashtable isListCache = new Hashtable();
	
	private static Map escapedXml = new HashMap();
	
	/***************************
	 * Static Methods
	 **************************/
	
	// Get a class method by method name. Uses caching.
	public static Method getMethod(Class pClass, String sMethodName) {
		Method ret = null;
		// try from method cache
		String methodKey = PKUtils.getMethodKey(pClass, sMethodName);
		// Method entries and Method[] entries share one table. Method keys contain ':' and class
		// names never do, so the two kinds of key cannot clash.
		ret = (Method)methodCache.get(methodKey);
		if (ret != null) {
			return ret;
		}
		// get all methods and load cache
		Method[] methods = PKUtils.getMethods(pClass);
		if (methods != null) {
			// add to cache
			for (int j=0; j<methods.length; j++) {
				// Every public method of the class is cached on the first miss. A name the class
				// lacks therefore rescans nothing and still returns null.
				PKUtils.putMethod(pClass, methods[j].getName(), methods[j]);
			}
			// return the requested method
			return (Method)methodCache.get(methodKey);
		}
		return null;
	}	

	// Get a class method by method name. Uses caching.
	public static Method getMethod(String className, String sMethodName) {
		Class c = null;
		try{
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Missing classes and classes that fail to load or initialize all give null rather
			// than an error.
			return null;
		} catch (ExceptionInInitializerError e) {
			return null;
		} catch (NoClassDefFoundError e) {
			return null;
		}
		return PKUtils.getMethod(c, sMethodName);
	}	
	
	// Get all the methods for a class. Uses caching.
	public static Method[] getMethods(Class pClass) {
		// try from method cache
		String classKey = PKUtils.getClassKey(pClass);		
		Method[] methods = (Method[])methodCache.get(classKey);
		if (methods == null) {
			// init from scratch
			methods = pClass.getMethods();
			// add to cache
			methodCache.put(classKey, methods);
			return methods;
		}
		return methods;
	}
	
	// Put a method into the cache.
	public static void putMethod(Class pClass, String methodName, Method method) {
		String methodKey = PKUtils.getMethodKey(pClass, methodName);
		methodCache.put(methodKey, method);
	}
	
	private static String getMethodKey(Class pClass, String methodName) {
		// The key is lowercased, so lookups by method name ignore case. Overloads and names
		// differing only in case share one key, and the last one cached wins.
		return (new StringBuffer().append(pClass.getName()).append(":").append(methodName).toString()).toLowerCase();
	}

	private static String getClassKey(Class pClass) {
		return pClass.getName();
	}

	/**
	 * Return true if the object is a PKList or subclass.
	 */
	public static boolean isPKList(Object o) throws PelteRoException {
		return (o instanceof PKList);
	}

	/**
	 * Return true if the class is a PKList or subclass.
	 */
	public static boolean isPKList(Class cl) {
			return (PKList.class.isAssignableFrom(cl));
	}

	// Meant to return the object type that can be put into the pklist;
	// currently always returns null.
	public static PKSyncObject getPKListAllowableObject(Class cl) throws PelteRoException
	{
        if (!PKUtils.isPKList(cl)) {
			return null;  // not a PKList? return null
        }
		return null;
	}

	
	public static byte[] getHHInt(int iValue)
	{
		byte[] a = new byte[2];
		// Keeps only the low 16 bits, big-endian. For example, 300 gives {0x01, 0x2C}.
		a[0] = (byte)((iValue >> 8) & 0xFF);
		a[1] = (byte)(iValue & 0xFF);
		return a;
	}
	
	public static int getHHIntFromBytes(byte[] bytes, int offset)
	{
		int result = 0;
		// Masking makes the result unsigned, 0..65535. Reads bytes[offset] and bytes[offset+1].
		result = (bytes[offset++] & 0xff) << 8
								| (bytes[offset] & 0xff);
		return result;
	}

	public static byte[] getHHLong(long lValue)
	{
	
		// Only the low 32 bits survive; they are written big-endian.
		int ivalue  = (int)lValue;
	
		byte[] a = new byte[4];
		a[0] = (byte)((ivalue >> 24) & 0xFF);
		a[1] = (byte)((ivalue >> 16) & 0xFF);
		a[2] = (byte)((ivalue >> 8) & 0xFF);
		a[3] = (byte)(ivalue & 0xFF);
		return a;
	}
	
	public static long getHHLongFromBytes(byte[] bytes, int offset)
	{
		long result = 0L;
		// The masks and long casts make the result unsigned, 0..4294967295, even when the top byte
		// is 0x80 or above.
		result = ((long)(bytes[offset++] & 0xff)) << 24
							| ((long)(bytes[offset++] & 0xff)) << 16
							| ((long)(bytes[offset++] & 0xff)) << 8
							| ((long)(bytes[offset] & 0xff)) ;
		return result;
	}
	
	public static byte[] getHHString(String value)
	{
		try
		{
			// ISO-8859-1 gives one byte per char. Chars above 0xFF become the charset's
			// replacement byte.
			return value.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new IllegalArgumentException(ex.toString());
		}
	}
	
	public static byte[] byteArrayFromHexString(String string)
	{
		List bytes = new ArrayList();
		// Consumes two hex digits at a time, and whitespace between pairs is allowed. An odd digit
		// count makes substring(0,2) throw.
		for (String value = string.trim(); value.length() > 0; value = value.substring(2).trim())
		{
			String intValue = value.substring(0,2);
			int tempValue = Integer.parseInt(intValue,16);
			// Maps 0x80..0xFF to the signed byte range. For example, "FF" gives 255-256 = -1.
			if (tempValue > 0x7F)
			{
				tempValue = tempValue - 256;
			}
			bytes.add(new Byte((byte)tempValue));
		}
		byte[] ret = new byte[bytes.size()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = (Byte)bytes.get(i);
		}
		return ret;
	}
	
	public static String byteArrayToHexString(byte[] in) {
		return PKUtils.byteArrayToHexString(in, 20);
	}

	public static String byteArrayToHexString(byte[] in, int width) {
		return PKUtils.byteArrayToHexString(in, width, true);
	}

	public static String byteArrayToHexString(byte[] in, int width, boolean trailers) {
		return PKUtils.byteArrayToHexString(in, width, trailers, false);
	}

    public static String byteArrayToHexString(byte[] in, int width, boolean trailers, boolean addr) {
    	int i = 0;
        if (in == null || in.length <= 0) { return null; }
        StringBuffer out = new StringBuffer(in.length*10);
        for (i=0; i<in.length; i += width) {
            if (addr) {
                // print address
				int address = ((0x00FFFFFF & i) | 0x80000000);
                out.append(Integer.toHexString(address).substring(2) + "  ");
            }
            for (int j=0; j<width; j++) {
               if (j+i < in.length) {   
				    // OR-ing in 0xFFFFFF00 forces 8 hex digits, so substring(6) always leaves two
				    // lowercase digits. For example, 0x0A gives "ffffff0a", shown as "0a".
				    int onebyte = (0x000000FF & in[i+j] | 0xFFFFFF00); 
                    out.append(Integer.toHexString(onebyte).substring(6));
               } else {
                   // 2 spaces
                   out.append("  ");
               }
               // 1 space per 2 bytes
               if (j % 2 == 1) {
                    out.append(" ");
               }
            }
            if (trailers) {
                // now write out a trailer with any ascii characters
                out.append("  ");
                for (int j=0; j<width; j++) {
                    // The byte is signed, so values of 0x80 and above fail the > 0x20 test. The
                    // trailer shows only bytes 0x21..0x7F; every other position, including padding
                    // past the end, is a space.
                    if (j+i < in.length && in[i+j] > 0x20 && in[i+j] != 0x0D && 
                        in[i+j] != 0x09 && in[i+j] != 0x0A) {
                        char literal = (char)in[i+j];
                        out.append(literal);
                    }
                    else {
                        out.append(" ");
                    }
                }
            }
            out.append("\n");
        }
        return new String(out);
    }
	
	// translate a properly formatted String, separated by
	// periods, into an ordered Vector of its name parts
	public static Vector classHierarchy(String obj) {

		if (obj == null) {
			return null;
		}
		// Empty segments between repeated dots are dropped.
		StringTokenizer st = new StringTokenizer(obj, ".");
		Vector classHierarchy = new Vector();

		while (st.hasMoreElements()){
			classHierarchy.add(((String)st.nextElement()).trim());
		}

		return classHierarchy;
	}


	/**
	 * Creates a new, empty PKList of the same type as the given list.
     * Does not copy any of the elements of the list.
     * @param list the original list
	 * @return a new pklist of the same type
	 */
	public static PKList generatePKList(PKList list) throws PelteRoException {
		// The runtime class must have an accessible no-arg constructor.
		return (PKList)PKUtils.newInstance(list.getClass());
    }
    
    public static long getHHDate(long date) {
		long END_DATE = 1080190800000L;
		long START_DATE = -2080148400000L;
		long hhdate = -1;
		// Both bounds are exclusive, and -1 marks out of range. An in-range result is always
		// positive, so -1 never collides with a real value. For example, date 0 gives 2082844800.
		if ((date < END_DATE) && (date > START_DATE)) {
			long constant = 2082844800L; // seconds from 1 Jan 1904 to 1 Jan 1970
			hhdate = constant + (date/1000); // number of seconds since 1 Jan 1904
		}
		return hhdate;
	}

	public static long fromHHDate(long hhdate) {
		long END_DATE = 1080190800000L;
		long START_DATE = -2080148400000L;
		long date = -1;
		// Only 0 <= hhdate < 0xFFFFFFFF converts. Results are whole multiples of 1000, so -1 is
		// only ever the out-of-range marker. For example, 2082844800 gives 0.
		if (hhdate >= 0 && hhdate < 0xFFFFFFFFL) {
			long constant = 2082844800L; // seconds from 1 Jan 1904 to 1 Jan 1970
			date = 
			(hhdate - constant) * 1000L;
		}
		return date;
	}

	public static String getLastToken(String stringToParse, String delimiter) {
		// Returns null when the input is empty or holds only delimiters.
		StringTokenizer st = new StringTokenizer(stringToParse, delimiter);
		String lastToken = null;
		while (st.hasMoreTokens()) {
			lastToken = st.nextToken();
		}
		return lastToken;
	}

	//Convert from HandHeld date (buffer date) to the server date
	//Note that this method assume that the handheld date gets passed
	//as a a Long
	public static long getServerDate(long hhdate) {
		long Serverdate = 0;
		long constant = 2082844800L; // seconds from 1 Jan 1904 to 1 Jan 1970
		// Same formula as fromHHDate but with no range check, so every input converts.
		Serverdate = ((hhdate - constant)*1000L); 
		return Serverdate;
	}
	
	public static String getStringFromLong(long tableId) {
		// cover the Long case to directly convert to the equivalent string value
		byte a = (byte)(0x000000FF & (tableId >>24));
		byte b = (byte)(0x000000FF & (tableId >>16));
		byte c = (byte)(0x000000FF & (tableId >> 8));
		byte d = (byte)(0x000000FF & (tableId));
		// Low 32 bits, big-endian, decoded as ISO-8859-1, the charset getLongFromString reads, so
		// each byte becomes that same single char and the pair round-trips.
		byte[] temp = {a,b,c,d};
		try {
			return new String(temp, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new IllegalArgumentException(ex.toString());
		}
	}

	public static long getLongFromString(String str) {
		try {
			byte[] bytes = str.getBytes("ISO-8859-1");
			// Needs exactly 4 chars, each at most 0xFF. For example, chars 0x00,0x00,0x01,0x02
			// give 258.
			if (bytes.length != 4)
			{
				throw new IllegalArgumentException("String encoded 32 bit values must be of length 4");
			}
			
			long result = 0L;
			result = ((long)(bytes[0] & 0xff)) << 24
									| ((long)(bytes[1] & 0xff)) << 16
									| ((long)(bytes[2] & 0xff)) << 8
									| ((long)(bytes[3] & 0xff)) ;
			return result;
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new IllegalArgumentException(ex.toString());
		}
	}

	// return a string with all non-alphanumeric characters removed 
	public static String stripNonAlphaNumeric(String in) {
		String out = "";
		for (int i=0; i<in.length(); i++) {
			char c = in.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				out = out + c;
			}
		}
		return out;
	}

	// return a string with all non-alpha characters removed 
	public static String stripNonAlpha(String in) {
		String out = "";
		for (int i=0; i<in.length(); i++) {
			char c = in.charAt(i);
			if (Character.isLetter(c)) {
				out = out + c;
			}
		}
		return out;
	}

	// return a string with all double quote characters removed 
	public static String stripQuotes(String in) {
		String out = "";
		for (int i=0; i<in.length(); i++) {
			char c = in.charAt(i);
			if (!(c == '\"')) {
				out = out + c;
			}
		}
		return out;
	}

    // this deletes the whitespace from the string into a stringbuffer, while leaving all non white space characters intact
    // it's intended to be a quick & easy method that will get rid of carriage returns as well as any other recognized white characters.
    public static String stripWhiteSpace(String in) {
        StringBuffer outBuf = new StringBuffer(in.length());
        for (int i=0;i<in.length();i++) {
            char c = in.charAt(i);
            if (!(Character.isWhitespace(c))) {
                outBuf.append(c);
            }
        }
        return outBuf.toString();
    }
    
    // this deletes the unprintable characters from the string into a stringbuffer, while leaving all non-unprintable characters intact
    public static String stripUnprintableChars(String in) {
        StringBuffer outBuf = new StringBuffer(in.length());
        for (int i=0;i<in.length();i++) {
            char c = in.charAt(i);
            // Drops non-whitespace ISO control chars and format chars. Tab, CR and LF are kept.
            if (!(Character.isIdentifierIgnorable(c))) {
                outBuf.append(c);
            }
        }
        return outBuf.toString();
    }


	//sets all the list objects to the parent
	public static void setSyncParentId(long id, PKList pklist) {

		// Ids of 0 or less leave the list untouched. Every element must be a PKSyncObject.
		if (id <= 0) {
			return;
		}

		Iterator iter = pklist.iterator();
		while (iter.hasNext()) {
			((PKSyncObject)iter.next()).setSyncParentId(id);
		}

	}


	/**
	 * Create and return a string representation of the specified long array,
	 * that can be parsed using the parseLongArray method to get back the array.
	 */
	public static String getCommaSeparatedList(long[] input) {
		if (input == null) return "";
		StringBuffer tempBuffer = new StringBuffer();
		for (int i=0; i<input.length; ++i) {
			if (tempBuffer.length() > 0) tempBuffer.append(",");
			tempBuffer.append(input[i]);
		}
		return tempBuffer.toString();
	}

	/**
	 * Parse the specified String, and return a string array from the comma
	 * separated list of string in the String, if any.
	 */
	public static String[] parseStringArray(String input) {
		if (input == null) return null;
		// Empty tokens are skipped, so "a,,b" gives two entries. A null input gives null, and an
		// empty input gives an empty array.
		StringTokenizer st = new StringTokenizer(input, ",");
		int length = st.countTokens();
		int i=0;
		String[] returnValue = new String[length];
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			returnValue[i++] = token.trim();
		}
		return returnValue;
	}


	/**
	 * Parse the specified String, and return a long array from the comma
	 * separated list of longs in the String.
	 */
	public static long[] parseLongArray(String input) {
		if (input == null) return null;
		StringTokenizer st = new StringTokenizer(input, ",");
		int length = st.countTokens();
		int i=0;
		long[] returnValue = new long[length];
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// A token that is not a long throws NumberFormatException. getCommaSeparatedList turns
			// null into "", which parses back to an empty array, not null.
			returnValue[i++] = Long.parseLong(token.trim());
		}
		return returnValue;
	}


	/**
	 * Parse the specified String, and return an integer array from the comma
	 * separated list of integers in the String.
	 */
	public static int[] parseIntArray(String input) {
		if (input == null) return null;
		StringTokenizer st = new StringTokenizer(input, ",");
		int length = st.countTokens();
		int i=0;
		int[] returnValue = new int[length];
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			returnValue[i++] = Integer.parseInt(token.trim());
		}
		return returnValue;
	}


	public static void bubbleSort(List a) { // sorts from smallest to largest
		Object[] x = a.toArray();
		PKUtils.bubbleSort(x);
		// Writes results back through set, so the list must support ListIterator.set.
		ListIterator i = a.listIterator();
		for(int n=0;n<x.length;n++) {
			i.next();
			i.set(x[n]);
		}
	}

	public static void bubbleSort(Object[] a) { // sorts from smallest to largest
		int i,j;
		int length = a.length;
		Object t;
		if (length < 2) return;
		// After pass i, a[i] holds the smallest of a[i..]. Elements must be mutually Comparable
		// and non-null. Swaps jump over other elements, so equal elements can change order.
		for (i=0;i<length;i++) for (j=i+1;j<length;j++)
			if (((Comparable)a[i]).compareTo((Comparable)a[j]) > 0) { t=a[i];a[i]=a[j];a[j]=t;} // swap the ith and jth elements
	} 
	
	
	// add escape characters for xml
	public static String escapeXml( String s )
	{
		StringBuffer sbuf = new StringBuffer();

		for ( int i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			// Only the five mapped chars are replaced. A null s throws.
			String replace = (String) escapedXml.get( new Character( ch ) );

			// if the char is not in our hashtable then just add it as is
			if ( null == replace ) {
				sbuf.append( ch );
			}
			else {
				sbuf.append( replace );
			}
		}

		return sbuf.toString();
	}

	public static String escapeBackSlashes(String in){
		StringBuffer sb = new StringBuffer();
		
		// Every backslash, including leading, trailing and repeated ones, is doubled. For
		// example, "a\b" gives "a\\b" and "\a" gives "\\a".
		StringTokenizer st = new StringTokenizer(in, "\\", true);
		while(st.hasMoreTokens()){
			String token = st.nextToken();
			sb.append(token.equals("\\") ? "\\\\" : token);
		}
		return sb.toString();
	}
	
	/**
	 * Join the non-empty lines, ending every line but the last with a backslash
	 */
	public static String slashify(String s){
		StringBuffer sb = new StringBuffer();
		// Empty lines are dropped because the tokenizer skips empty tokens.
		StringTokenizer st = new StringTokenizer(s, "\n", false);
		boolean exists = false;
		while (st.hasMoreTokens()){
			if (exists){
				sb.append("\\\n");
			}
			sb.append(st.nextToken());
			exists = true;
		}
		return sb.toString();
	}

	public static boolean isNumeric(String s){
		// An empty string returns true. There is no sign or decimal point, and isDigit also
		// accepts non-ASCII digits.
		char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++){
			if (!Character.isDigit(chars[i])){
				return false;
			}
		}
		return true;
	}
	
	public static String unslashify(String s){
		StringBuffer sb = new StringBuffer();
		// Removes only the backslash directly before each newline and keeps the newlines.
		// Other backslashes in the text are kept.
		sb.append(PKUtils.replaceSubstring(s, "\\\n", "\n"));
		return sb.toString();
	}
		
	// left-pad the string with c until it is at least len characters long
	public static String addCharsToWidth(String s, String c, int len){
		String ret = s;
		while (ret.length() < len){
			// c is prepended whole, so a multi-char c can overshoot len. For example, ("7","ab",2)
			// gives "ab7".
			ret = c + ret;
		}
		return ret;
	}
	
	
	/**
	* Return whether or not the object was generated on the handheld.
	*/
	public static boolean isHandheldId(long id) {
		// ~Integer.MAX_VALUE widens to 0xFFFFFFFF80000000L, so this is true for any id of 2^31 or
		// more and for every negative id. For example, 0x80000000L gives true and 0x7FFFFFFFL
		// gives false.
		return (id & ~Integer.MAX_VALUE) != 0L;
	}


	/**
	 * Helper method to handle the case where no work needs to be done
  	 * given that one of the objects is null.
	 */
	public static int compareNulls(Object o1, Object o2) {
		// Returns 0 when both are non-null as well, so callers must have ruled that case out
		// first.
		if (null == o1 && null != o2) {
			return -1; // sort null before all non-null objects
		}

		if (null != o1 && null == o2) {
			return 1;
		}

		return 0; // both null
	}
	
	
	public static int compareInts(int i1, int i2) {
		return PKUtils.compareLongs((long)i1, (long)i2);
	}
	
	
	public static int compareLongs(long l1, long l2) {
		return l1 == l2 ? 0 : l1 > l2 ? 1 : -1;
	}


	// false comes before true
	public static int compareBooleans(boolean b1, boolean b2) {
		return b1 == b2 ? 0 : !b1 && b2 ? -1 : 1;
	}


	public static String safeToProperCase(String a) {
		if (a == null) {
			return null;
		}
		
		int l = a.length();
		if (l == 0) {
			return a.toUpperCase();
		}
		
		return Character.toUpperCase(a.charAt(0)) + a.substring(1).toLowerCase();
	}



	public static int safeCompare(String a, String b) {
		if (null == a || null == b) {
			// Negated, so null strings sort after non-null ones. The PKTimestamp overload below
			// does the opposite.
			return -PKUtils.compareNulls(a, b);
		}

		return a.compareTo(b);
	}


	/**
	 * Null safe, case-insensitive compare.
	 */
	public static int safeCompareIgnoreCase(String a, String b) {
		if (null == a || null == b) {
			return -PKUtils.compareNulls(a, b);
		}

		return a.compareToIgnoreCase(b);
	}	


	/**
	 * Compare with special handling for null values; a null timestamp
  	 * sorts before any non-null one.
	 */
	public static int safeCompare(PKTimestamp a, PKTimestamp b) {
		if (null == a || null == b ) {
			return PKUtils.compareNulls(a, b);
		}

		return a.compareTo(b);
	}
	

	/**
	 * Formats Time.  Given a long value that represents a difference in time in milliseconds
	 * returns a String that indicates the number of days, hours, minutes and seconds that the 
	 * long actually represents.  If the long value given is 0 or less than 0 this will return
	 * "0 secs"
	 */	
	public static String formatTime(long millis)
	{
		StringBuffer result = new StringBuffer();
		long total = millis;

	  // 1000*86400 = 86,400,000 fits in an int. Leading zero units are omitted but inner ones are
	  // kept, so 3,600,000 gives "1 hours, 0 mins, 0 secs". A positive input under 1000 gives "".
	  long days = millis / (1000 * 86400);
	  millis %= (1000 * 86400);
	  long hours = millis / (1000 * 3600);
	  millis %= (1000 * 3600);
	  long mins = millis / (1000 * 60);
	  millis %= (1000 * 60);
	  long secs = millis / 1000;
		
		//deal the case of 0 milliseconds being entered or of a negative long being entered
		if (total <= 0)
		{
			return ("0 secs");						
		}
		
		//Then deal with values bigger than 0
		if (days > 0)
		{
			result.append(days).append(" days, ");
		}					
		if (days > 0 || hours > 0)
		{
			result.append(hours).append(" hours, ");
			 
		}
		if (days > 0 || hours > 0 || mins > 0)
		{
			result.append(mins).append(" mins, ");
		}
		if (days > 0 || hours > 0 || mins > 0 || secs > 0)
		{
			result.append(secs).append(" secs");
		}			
		
		return result.toString();
	}


	// this method can be used to strip one string off another
	// ie stripStringFromString("com.peltero.test", "com.peltero") -> ".test"
	public static String stripStringFromString(String in, String cp){
		StringBuffer out = new StringBuffer();
		StringBuffer part = null;
		byte[] inb = in.getBytes();
		byte[] cpb = cp.getBytes();
		int cpLen = cp.length();
		int inLen = in.length();
		for(int i = 0; i < in.length(); i++){
			int cpIndex = 0;
			int inIndex = i;
			while(inb[inIndex] == cpb[cpIndex]){
				if (cpIndex < cpLen - 1 && inIndex < inLen - 1){
					inIndex++;
					cpIndex++;
				}
				else{
					break;
				}
			}
			if (cpIndex == cpLen -1 && inb[inIndex] == cpb[cpIndex]){
				i = inIndex;
			}
			else{
				out.append((char)inb[i]);
			}
		}
		return out.toString();
	}		
	
	
	// this method will strip out the string "com.peltero."
	public static String stripComPelteRo(String in){
		return stripStringFromString(in, "com.peltero.");
	}

	// this method will strip out the string "com.peltero.datamodel."
	public static String stripDataModel(String in){
		return stripStringFromString(in, "com.peltero.datamodel.");
	}

	// this method will strip out everything before the last '.'
	// ie: "com.peltero.test" -> "test"
	public static String stripToClassName(String in){
		StringTokenizer st = new StringTokenizer(in, ".");
		String ret = null;
		while (st.hasMoreTokens()){
			ret = st.nextToken().trim();
		}
		return ret;
	}

	// this method will strip out everything before the last '.'
	// ie: "com.peltero.test" -> "test"
	public static String stripToClassName(Object in){
		return stripToClassName(in.getClass().getName());
	}
	
	
	/**
	 * To replace a substring from a string
	 *
	 */
	public static String replaceSubstring(String in, String remove, String replace) {
		int start = 0, end = 0;
		if (remove == null || replace == null) {
			return in;
		}
		StringBuffer ret = new StringBuffer();
		while ((end = in.indexOf(remove, start)) != -1) {
			ret.append(in.substring(start, end));
			ret.append(replace);
			start = end + remove.length();
		}
		if (end == -1){
			ret.append(in.substring(start, in.length()));
		}
		return ret.toString();
	}
	
	
	/**
	 * Same as Class.newInstance except that failures are wrapped in a
	 * PelteRoException.
	 */
	public static Object newInstance(Class clazz) throws PelteRoException {
		try {
			// Needs an accessible no-arg constructor. Checked exceptions thrown by the constructor
			// itself pass through unwrapped.
			return clazz.newInstance();
		}  
		catch (InstantiationException ex) {
			throw new PelteRoException(ex);
		}
		catch (IllegalAccessException ex) {
			throw new PelteRoException(ex);
		}
	}


	public static Object newInstance(String className) throws PelteRoException {
		try {
			return PKUtils.newInstance(Class.forName(className));
		}
		catch (PelteRoException e) {
			throw e;
		}
		catch (ClassNotFoundException e) {
			throw new PelteRoException(e);
		}
	}



	/**
  	 * Wrap up multiple byte arrays into a single byte array.
	 */
	public static byte[] makeMPBlob(byte[][] blobs) {
		// Each blob is prefixed by a 2-byte big-endian length, so each blob must be at most 65535
		// bytes. For example, {{1,2},{}} gives 00 02 01 02 00 00, with len = 2*2+2 = 6.
		int len = 2*blobs.length;
		for (int i=0; i<blobs.length; ++i) {
			len += blobs[i].length;
		}
		byte[] ret = new byte[len];
		int offset = 0;
		for (int i=0; i<blobs.length; ++i) {
			byte[] thisBlob = blobs[i];
			byte[] hhint = PKUtils.getHHInt(thisBlob.length);
			System.arraycopy(hhint, 0, ret, offset, hhint.length);
			offset += hhint.length;
			System.arraycopy(thisBlob, 0, ret, offset, thisBlob.length);
			offset += thisBlob.length;
		}
		return ret;
	}

	
	/**
  	 * Unpack an MP blob into an array of the constituent byte arrays.
	 */
	public static byte[][] unpackMPBlob(byte[] mpblob) {
		List blobs = new ArrayList();
		int offset = 0;
		// Zero-length blobs come back as empty arrays. A length prefix that runs past the end of
		// mpblob makes the read or the arraycopy throw.
		while (offset < mpblob.length) {
			int len = PKUtils.getHHIntFromBytes(mpblob, offset);
			offset += 2;
			byte[] blob = new byte[len];
			System.arraycopy(mpblob, offset, blob, 0, len);
			offset += len;
			blobs.add(blob);
		}
		byte[][] ret = new byte[blobs.size()][];
		for (int i=0; i<blobs.size(); ++i) {
			ret[i] = (byte[])blobs.get(i);
		}
		return ret;
	}

	/**
  	 * Read exactly len bytes into b, throwing EOFException if the stream
	 * ends first.
	 */
	public static void readStreamFully(InputStream in, byte b[], int off, int len)
			throws IOException {
		while (len > 0) {
			// read may return fewer bytes than asked, so the loop continues until len reaches 0.
			int n = in.read(b, off, len);
			if (n == -1) {
				throw new EOFException();
			}
			off += n;
			len -= n;
		}
	}


	/**
	 * Similar to the PHP implode, reassembles an array into a character delimited string
	 */
	public static String implode(ArrayList array, String delimiter) {
		int size = array.size();
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<size; i++) {
			// Tests the buffer rather than the index, so elements whose toString is empty add no
			// delimiter until something non-empty is written. For example, ["", "a"] gives "a".
			if (buf.length() > 0) {
				buf.append(delimiter);
			}
			buf.append(array.get(i).toString());
		}
		return buf.toString();
	}

	/**
	 * Similar to the PHP implode, reassembles an array into a character delimited string
	 */
	public static String implode(Collection array, String delimiter) {
		int size = array.size();
		StringBuffer buf = new StringBuffer();
		for (Iterator i = array.iterator(); i.hasNext();) {
			Object o = i.next();
			if (buf.length() > 0) {
				buf.append(delimiter);
			}
			buf.append(o.toString());
		}
		return buf.toString();
	}

	/**
	 * Create a directory in the specified path named after the current date
	 */
	public static String createDatedDirectory(String path) {
		// The returned path ends with the file separator.
		String subdir = PKTimestamp.newInstance().toDateString() + System.getProperty("file.separator");
		String dir = path + System.getProperty("file.separator") + subdir;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				throw new RuntimeException("createDatedDirectory: Cannot create directory " + dir);
			}
		}
		return dir;
	}

	/**
	 * Similar to the PHP explode, splits a single delimited character string into an array of strings
	 */
	public static ArrayList explode(String delimitedStr, String delimiters) {
		ArrayList list = new ArrayList();
		// Empty tokens are dropped, so explode does not exactly reverse implode when elements are
		// empty or contain a delimiter.
		StringTokenizer tokens = new StringTokenizer(delimitedStr, delimiters);
		while (tokens.hasMoreTokens()) {
			list.add(tokens.nextToken());
		}
		return list;
	}

	/**
	 * Similar to the PHP implode, reassembles an array into a comma delimited string
	 */
	public static String implode(ArrayList array) {
		return implode(array, ",");
	}

	/**
	 * Similar to the PHP explode, splits a comma delimited single string into an array of strings
	 */
	public static ArrayList explode(String str) {
		return explode(str, ",");
	}

	public static String findInXml(String xml, String tag) {
		int start = xml.indexOf("<"+tag+">");
		if (start > -1) {
			// Skips "<tag>", which is tag.length()+2 chars. For example, "<id>7</id>" gives start
			// 4, end 5 and "7". Empty content returns null because end == start.
			start = start + 2 + tag.length();
		} else {
			return null;
		}
		// Uses the first closing tag anywhere in the text, and tags with attributes are not
		// matched.
		int end = xml.indexOf("</"+tag+">");
		if (end > start) {
			return xml.substring(start,end);
		}
		return null;
	}

	public static String replaceInXml(String xml, String tag, String newValue) {
		int start = xml.indexOf("<"+tag+">");
		if (start > -1) {
			start = start + 2 + tag.length();
		} else {
			// Returns null, not the original xml, when the tag is absent or empty.
			return null;
		}
		int end = xml.indexOf("</"+tag+">");
		if (end > start) {
			String first = xml.substring(0, start);
			String last = xml.substring(end, xml.length());
			return first + newValue + last;
		}
		return null;
	}

	/**
	 * Copy the source file to the destination file using buffered IO.
	 */
	public static void copyFile(String sSourceFile, String sDestFile)
			throws PelteRoException {
		int bytesRead = 0;
		int bufferSize = 500000;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(sSourceFile));
			out = new BufferedOutputStream(new FileOutputStream(sDestFile));
			if (in.available() < bufferSize) bufferSize = in.available();
			byte[] buf = new byte[bufferSize];
			while (in.available() != 0) {
				bytesRead = in.read(buf, 0, bufferSize);
				out.write(buf, 0, bytesRead);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			throw new PelteRoException("Error occured copying " + sSourceFile
					+ " to " + sDestFile, e);
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) {}
			try { if (out != null) out.close(); } catch (IOException e) {}
		}
	}

	/**
  	 * Convert a List of long to a long array.
	 */
	public static long[] toLongArray(List ofLong) {
		int size = ofLong.size();
		long[] array = new long[size];
		for (int i=0; i<size; ++i) {
			Long l = (Long)ofLong.get(i);
			array[i] = l.longValue();
		}
		return array;
	}

	/**
  	* Convert a {@link java.io.Reader} to a string.
	  * @param reader is the input object
	  * @param maxChars is the max number of chars
	  * a value <=0 will result in reading the stream until EOF
	  */
	public static String readerToString (Reader reader, int maxChars)
    	throws PelteRoException
    {
        int numChars = 0, bufSize = (maxChars>0) ? maxChars: 1000;
		StringBuffer response = new StringBuffer();
		char[] charsRead = new char[bufSize];
        try
        {
        	if (maxChars <= 0){
				while (numChars != -1) {
					// bufSize stays 1000 in this branch; the loop ends when read returns -1.
					charsRead = new char[bufSize];
					numChars = reader.read(charsRead, 0, bufSize);
					if (numChars > 0) {
						response.append(charsRead, 0, numChars);
					}
				}
        	} else {
        	    // Only one read when maxChars > 0, so fewer than maxChars chars may come back. An
        	    // empty stream throws here, while the loop above returns "" for it.
        	    numChars = reader.read(charsRead, 0, bufSize);
        	    if (numChars == -1){
        	    	throw new PelteRoException("Stream is empty.");
        	    }
				response.append(charsRead, 0, numChars);
			}
        }
        catch (IOException e)
        {
        	throw new PelteRoException("Trouble reading input from stream; read so far:" + response, e);
        }
        
        return response.toString();
    }

	/**
	 * Takes base url and the servlet and creates an url 
	 * ie. makeUrl("http://www.host.example", "team1/sync") results in 
	 * "http://www.host.example/team1/sync"
	 *
	 */
	public static String makeUrl(String baseUrl, String servlet){
		String ret = null;
		// Adds exactly one separator only when the base lacks a trailing / or \.
		if (baseUrl.endsWith("/") || baseUrl.endsWith("\\")){
			ret = baseUrl + servlet;
		}
		else{
			ret = baseUrl + "/" + servlet;
		}
		return ret;
	}
		

	/**
	 * Generates formatted output for any object, either within arrays 
	 * or standalone.
	 */
	public static String prettyPrint(Object value) {
		StringBuffer ret = new StringBuffer();

		if (!value.getClass().isArray()) {
			// return the a string representation of the object
			return value.toString();
		}
		else {
			// add the opening bracket
			ret.append("{");
			// iterate through the arrays and add any array members
			for (int i=0; i < Array.getLength(value); i++) {
				// Recurses into nested arrays. Array.get boxes primitive elements, so int[]{1,2}
				// gives { "1" "2" }. A null value or null element throws.
				ret.append(" \"" + PKUtils.prettyPrint(Array.get(value, i)) + "\"");
			}
			// add the closing bracket
			ret.append(" }");
		}
		return ret.toString();
	} 
	
	
	public static void zipAndDelete(String longFileName, String shortFileName) throws IOException {
		File f = new File(longFileName);
		if (!f.exists()) {
			return;
		}
		// writeFile appends, so an existing .zip file gets the new archive added after its current
		// content.
		writeFile(longFileName + ".zip", generateZippedByteArray(longFileName, shortFileName));
		System.gc();
		if (!f.delete()) {
			System.err.println(PKTimestamp.now() + " Trouble deleting " + f);
		}
	}

	public static void zipFile(String longFileName, String shortFileName) throws IOException {
		writeFile(longFileName + ".zip", generateZippedByteArray(longFileName, shortFileName));
	}

	public static String newLine() {
		return System.getProperty("line.separator");
	}

	public static byte[] generateZippedByteArray(String longFileName, String shortFileName)
		throws IOException {
		ZipOutputStream zout = null;
		byte buf[] = new byte[10000];
		int len = 0;
		
		FileInputStream in = new FileInputStream(longFileName);
		try {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// The whole compressed file is held in memory, as one entry named shortFileName.
		zout =  new ZipOutputStream(byteOut);
		ZipEntry e = new ZipEntry(shortFileName);
		zout.putNextEntry(e);
		
		while((len = in.read(buf)) != -1) {
			zout.write(buf, 0, len);
		}

		zout.closeEntry();
		zout.close();
		in.close();
		return byteOut.toByteArray();
		} finally {
			in.close();
		}
	}

	// append the data to the file, creating it if needed
	public static void writeFile(String fileName, byte[] data) throws IOException {
		File file = new File(fileName);
		if (!file.exists()) {
			if (!file.createNewFile()) {
				throw new IOException("Unable to save out: " + fileName);
			}
		}
		try {
		    // true opens in append mode; existing content is kept.
		    BufferedOutputStream bufOS = new BufferedOutputStream(new FileOutputStream(fileName, true), 10000);
		    try {
		    bufOS.write(data);
		    bufOS.flush();
		    } finally {
		    bufOS.close();
		    }
		} catch (Exception ex) {
			throw new IOException("Trouble opening streams for: " + fileName + "\n" + ex);
		}
	}

	// testing
	public static void main(String args[]) {
		String str = "Hello";
		int[] intArray = new int[]{1,2,4,5};
		boolean[] boolArray = new boolean[]{true, false};
		String[] strArray = new String[] {str, str};
		Object[] group = new Object[]{intArray, boolArray, strArray}; 
		Object[] group2 = new Object[]{str, group};
		Object[] group3 = new Object[]{group, group2};

		System.out.println(str + ": " + prettyPrint(str));
		System.out.println(intArray + ": " + prettyPrint(intArray));
		System.out.println(boolArray + ": " + prettyPrint(boolArray));
		System.out.println(strArray + ": " + prettyPrint(strArray));
		System.out.println(group + ": " + prettyPrint(group));
		System.out.println(group2 + ": " + prettyPrint(group2));
		System.out.println(group3 + ": " + prettyPrint(group3));
	}	 

	
	/**
	 * Filled at class initialization, before any escapeXml call can run.
	 */
	static
	{
		// this is not a generic utility; this is intended for 
		// the few characters that have to be escaped in xml
		escapedXml.put( new Character( '<' ), "&lt;" );
		escapedXml.put( new Character( '>' ), "&gt;" );
		escapedXml.put( new Character( '&' ), "&amp;" );
		escapedXml.put( new Character( '\'' ), "&apos;" );
		escapedXml.put( new Character( '\"' ), "&quot;" );
	}	

}  // end of class
