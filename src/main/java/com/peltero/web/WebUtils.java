package com.peltero.web;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.accessmodel.PositionAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.apps.PmBase;
import com.peltero.apps.PmInt;
import com.peltero.apps.PmLong;
import com.peltero.apps.PreferenceManager;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKAdmin;
import com.peltero.datamodel.PKAdminObjectStock;
import com.peltero.datamodel.PKArrayList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSortedArrayList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Sortable;
import com.peltero.security.SecurityConfig;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.web.services.ModuleService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebUtils 
 *  The class contains static methods and utility functions
 *  used by multiple JSPs and Servlets.
 */
public class WebUtils {
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    

	/**
	 * formatDate
	 * @param date
	 * @return
	 */
	public static String formatDate(PKTimestamp date) {
		if (date == null) return null;
		synchronized (dateFormat) { return dateFormat.format(date); }
	}
	
	/**
	 * formatTime
	 * @param date
	 * @return
	 */
	public static String formatTime(PKTimestamp date) {
		if (date == null) return null;
		synchronized (timeFormat) { return timeFormat.format(date); }
	}
	
	/**
	 * formatDateTime
	 * @param date
	 * @return
	 */
	public static String formatDateTime(PKTimestamp date) {
		if (date == null) return null;
		synchronized (dateTimeFormat) { return dateTimeFormat.format(date); }
	}
	
	/**
	 * Normalize the list according to its sort order: the elements are
	 * taken in sort order and renumbered 1..n.
	 * 
	 * @param list
	 * @return
	 */
	public static PKArrayList normalizeSortOrder(PKArrayList list) {
		//Sort by current sort order
		ArrayList sorted = list.toSortedArray(Sortable.COMPARATOR_SORTORDER);
		
		//Set display order using array index
		int i=0;
		// The list's own order is left alone; only the sortOrder values change, becoming 1..n in
		// the old sort order. The same list is returned.
		for (Sortable sortable : (ArrayList<Sortable>)sorted) 
			sortable.setSortOrder(++i);

		return list;
	}	

	

	
	/**
	   * getCalendar
	   *   Gets a calendar set to the date specified in the request parameters
	   *   <name>_month, <name>_day and <name>_year.
	   */
    public static Calendar getCalendar(HttpServletRequest request, String name) {
	  	// The month parameter goes straight into Calendar.set, which counts months from 0. A
	  	// missing or non-numeric parameter throws NumberFormatException.
	  	int month = Integer.parseInt(request.getParameter(name+"_month"));
		int date = Integer.parseInt(request.getParameter(name+"_day"));
		int year = Integer.parseInt(request.getParameter(name+"_year"));
		  
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight with no milliseconds carried
		// over from the current time.
		calendar.clear();

		// The calendar is lenient by default, so an out-of-range day rolls forward instead of
		// failing. Day 31 of a 30-day month becomes the 1st of the next month.
		calendar.set(year, month, date);
	    return calendar;
    }
  
    /**
     * setEndOfDay
     *    Sets the Calendar to END OF DAY (just before midnight)
     * 
     * @param calendar
     * @return
     */
	public static Calendar setEndOfDay(Calendar calendar) {
		// getActualMaximum yields 23, 59, 59 and 999, giving the last millisecond of the day. The
		// calendar passed in is changed and returned.
		calendar.set(Calendar.HOUR_OF_DAY,    calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
  	    calendar.set(Calendar.MINUTE,         calendar.getActualMaximum(Calendar.MINUTE));
  	    calendar.set(Calendar.SECOND,         calendar.getActualMaximum(Calendar.SECOND));
  	    calendar.set(Calendar.MILLISECOND,    calendar.getActualMaximum(Calendar.MILLISECOND));
  	    return calendar;
	}
	
    /**
     * getSession
     *   Get the current session object for the request object
     *   If not logged in, throws an exception
     */
	public static Session getSession(HttpServletRequest request) throws PelteRoException { 
	    // The secure-connection check runs before any session lookup. Both isSecure and the scheme
	    // must agree.
	    if (SecurityConfig.useSSL())
	    	if (!request.isSecure() || !request.getScheme().equalsIgnoreCase("https")) 
	    		throw new PelteRoException("SSL REQUIRED: Must use a secure connection");
	    	
	    
	    Mobilizer mgr = Mobilizer.getInstance();
	    Session session = mgr.getSession(request);
	    // Callers can rely on a non-null, logged-in session; anything else throws.
	    if (session == null || (!session.isLoggedIn())) 
			throw new PelteRoException("Not logged in");

	    return session;
	}
	
	/**
	 * getBoolean
	 *   Returns true for the following strings: { true, yes, on ,1 }
	 *   This helper function is used to parse request boolean parameters.
	 * @param value
	 * @return
	 */
	public static boolean getBoolean(String value) {
		// Null, empty and any other text, such as "2", give false.
		if (value == null) return false;
		if (value.equalsIgnoreCase("true")) return true;
		if (value.equalsIgnoreCase("yes")) return true;
		if (value.equalsIgnoreCase("on")) return true;
		if (value.equalsIgnoreCase("1")) return true;
		return false;
	}
	

	
	/**
	 * Generates the "base" tag, src:
	 *     <base id="basetag" href="<SCHEME>://<SERVERNAME>:<SERVERPORT><PATH>">
	 * 
	 * Note that the port is only appended if it's non-standard. 
	 *       
	 * @param request
	 * @return
	 */
	public static String getBaseHref(HttpServletRequest request) {
		StringBuffer sbuf = new StringBuffer("<base id=\"basetag\" href=\"");
		sbuf.append(request.getScheme());
		sbuf.append("://");
		sbuf.append(request.getServerName());
		if ("http".equals(request.getScheme()) && 80 != request.getServerPort()
			|| "https".equals(request.getScheme()) && 443 != request.getServerPort()) {
				sbuf.append(":");
				sbuf.append(request.getServerPort());
		}
		sbuf.append(request.getRequestURI());
		sbuf.append("\"");
		sbuf.append(">");
		return sbuf.toString();
	}
	
	/**
	 * Tells a web browser to never load from this page from the cache
	 * @param response
	 */
	public static void setNoCache(HttpServletResponse response) { 
		response.addHeader("Pragma",        "No-cache"); 
		response.addHeader("Cache-Control", "no-cache"); 
		response.addDateHeader("Expires",    1);
	}

	/**
	 * Computes 'a-b': removes every occurrence of each element of 'b' from 'a'.
	 * 
	 * @param fullList
	 * @param remove
	 */
	public static void subtractList(PKArrayList fullList, PKArrayList remove) throws PelteRoException {
	   for (Iterator i = remove.iterator(); i.hasNext(); ) {
		   PKSyncObject o = (PKSyncObject)i.next();
		   // An element may occur several times, so removal repeats until contains is false.
		   // contains is checked again only after rehash, so each test sees the list after the
		   // removal.
		   while (fullList.contains(o)) { 
			   fullList.remove(o);
			   fullList.rehash();
		   }		   
	   }
	}
	
	/**
	 * Converts an array of Strings into an array of longs
	 *    (This is useful when processing multiselect LISTs from HTTP request objects.)
	 * @param stringArray
	 * @return
	 */
	public static long[] toLongArray(String[] stringArray) {
		// Any non-numeric entry throws NumberFormatException. An empty array gives an empty
		// result.
		long[] result = new long[stringArray.length];
		for (int i=0; i<stringArray.length; i++) 
			result[i] = Long.parseLong(stringArray[i]);
		return result;
	}
	
	/**
	 * Converts an array of Strings into an array of ints
	 *    (This is useful when processing multiselect LISTs where the values are ints)
	 * @param stringArray
	 * @return
	 */
	public static int[] toIntArray(String[] stringArray) {
		int[] result = new int[stringArray.length];
		for (int i=0; i<stringArray.length; i++) 
			result[i] = Integer.parseInt(stringArray[i]);
		return result;
	}	
	
	/**
	 * Computes 'a-b': removes each element of 'b' that is contained in 'a'.
	 * 
	 * @param fullList
	 * @param remove
	 */
	public static void subtractList(PKSortedArrayList fullList, PKSortedArrayList remove) throws PelteRoException {
	   for (Iterator i = remove.iterator(); i.hasNext(); ) {
		   PKSyncObject o = (PKSyncObject)i.next();
		   // Removes at most one occurrence per element of remove.
		   if (!fullList.contains(o)) continue;
		   fullList.remove(o);
	   }
	}	

	// Safely adds everything without duplicates
	public static void safeAddAll(PKList list, PKList add) throws PelteRoException {
		if (null == add) return;
		for (Iterator i = add.iterator(); i.hasNext(); ) {
			PKSyncObject obj = (PKSyncObject)i.next();
			// An object already contained is left as is, and the incoming one is skipped.
			if (list.contains(obj)) continue;
			list.add(obj);
		}
	}
	
	// Safely adds everything without duplicates, but clobbers existing objects
	public static void safeAddAllReplace(PKList list, PKList add) throws PelteRoException {
		if (null == add) return;
		for (Iterator i = add.iterator(); i.hasNext(); ) {
			PKSyncObject obj = (PKSyncObject)i.next();
			// The incoming object replaces the stored one that contains matches. Its place is
			// wherever add puts it.
			if (list.contains(obj)) 
				list.remove(obj);
			list.add(obj);
		}
	}
	
	// This is to display text to user.  For now, only escape "<" because there are
	// valid "<>" in there.
	public static String getEscapeString(String value) {
		
		if (null == value) return null;
		
		int place = 0;
		StringBuffer buf = new StringBuffer(value);
		// With no '<' the original string is returned as is. Only '<' is escaped; '>' and '&' pass
		// through.
		if ((place = value.indexOf("<")) == -1) return value;
		
		// each replacement grows buf by 3 characters relative to value
		int offset = 0;
		// Each replacement turns one character into four, so later positions in buf sit 3 further
		// on per earlier '<'. For "a<b<c" the second '<' is at 3 in value but at 3 + 3 = 6 in buf.
		while ((place = value.indexOf("<", place)) != -1){
			buf.replace(place + offset, place + offset + 1, "&lt;");
			offset += 3;
			place++;
		}
		
		return buf.toString();
		
	}
	
	
	public static long getLong(String value) {
		// Null maps to -1, which cannot be told apart from a literal "-1". Non-numeric text throws
		// NumberFormatException.
		if (value == null) return -1;
		return Long.parseLong(value);
	}
	
	/*
	 * Add the reference data value into filter
	 */
	public static void addReferenceDataValueToFilter(Filter filter, ArrayList list) throws Exception {
		
		ReferenceDataValueList refList = new ReferenceDataValueList();
		
		for (int i = 0; i < list.size(); i++) {
			// Every element must be a ReferenceDataValue, or a ClassCastException is thrown. The
			// new list replaces whatever value list the filter held.
			ReferenceDataValue ref = (ReferenceDataValue)list.get(i);  
			refList.add(ref);
		}
		filter.setValueList(refList);
	}
	
	/*
	 * Check ids array contains the query id
	 */
	public static boolean containId(long[] ids, long id) {
	    
	    for (int i = 0; i < ids.length; i++) 
	        if (ids[i] == id)
	            return true;
	    return false;
	}
	
	/**
	 * This is an instance field, unlike the static members around it, so it is reached only
	 * through a WebUtils object.
	 */
	public Properties HumanReadableProperties;

    public Properties getHumanReadableProperties() {
        return HumanReadableProperties;
    }

	public static String escapeHtml(String html) { 
	    if (null == html) return null;
	    StringBuffer result = new StringBuffer();
	    for (int i=0; i<html.length(); i++) {
	    	char c = html.charAt(i);
	    	if (c >= 0 && c <= 0x7F) {
	    		// These four ASCII characters and every non-ASCII character become decimal
	    		// references. For example, '<' becomes "&#60;" and 'é' becomes "&#233;". All other
	    		// ASCII passes through unchanged.
	    		if (c == '\'' || c == '<' || c == '>' || c == '&') 
	    			result.append("&#" + (int)c + ";");
	    		else
	    			result.append(c);	    			
	    	}else{
	    		result.append("&#" + (int)c + ";");
	    	}
	    }
	    return result.toString();
	}
	
	public static String unescapeHtml(String html) throws PelteRoException { 
	    if (null == html) return null;
	    StringBuffer result = new StringBuffer();	    
	    for (int i=0; i<html.length(); i++) {
	    	char c = html.charAt(i);
	    	// Only decimal numeric references such as "&#60;" are decoded. A named entity like
	    	// "&amp;" throws, while a '&' with no later ';' is kept as text. This accepts exactly
	    	// what escapeHtml produces.
	    	if (c != '&') { result.append(c); continue; }
	    	// At this point, we have an ampersand.
	    	// Let's look for a ; after it...
	    	int semicolon = html.indexOf(';', i+1);
	    	if (semicolon == -1) { result.append(c); continue; }
	    	// Otherwise take the text between the ampersand and the semicolon
	    	String escaped = html.substring(i+1, semicolon);
	    	// Now lets see if this looks like encoded html
	    	if (escaped.charAt(0) != '#' || !PKUtils.isNumeric(escaped.substring(1))) 
	    		throw new PelteRoException("Invalid escaped sequence: " + html);
	    	
	    	c = (char)Integer.parseInt(escaped.substring(1));
	    	result.append(c);
	    		    		    			
	    	// now bump forward 
	    	i = semicolon;
	    }
	    
	    return result.toString();
	}	
		
	// Used for display of variables to the user. Trims off a single leading underscore.
	public static String trimInitialUnderscore(String s) {
		if (null == s) return s;
		if (s.length() < 1) return s;
		if (s.charAt(0) != '_') return s;
		// Only one underscore is removed, so "__x" becomes "_x".
		return s.substring(1);
	}
	
	
	public static int compareToIgnoreCaseSafe(String s1, String s2) {
		// Null sorts before any non-null string.
		if (s1 == null && s2 == null) return 0;
		if (s1 != null && s2 == null) return 1;
		if (s1 == null && s2 != null) return -1;
			
		return s1.compareToIgnoreCase(s2);
	}
	
	public static String toEmptyString(String s) { 
		return toDefaultString("", s);
	}
	
	public static String toDefaultString(String defString, String s) { 
		// The text "null", in any case, counts as missing, as does a real null.
		if (s == null || s.equalsIgnoreCase("null")) return defString;
		return s;
	}
	
    public void setHumanReadableProperties(Properties newHumanReadableProperties) {
    	HumanReadableProperties = newHumanReadableProperties;
    }

    public static String getChecked(boolean value) {
    	return value ? " checked" : "";
    }
    
    /**
     * getSortLink - returns a String for the link in a table header
     * @param defaultSortOrder - the sort order when the column is not selected.
     * @param currentSortOrder - the sort order if the column is selected
     * @return the default sort order if the column is NOT currently selected
     * @return the descending sort order if the column IS currently selected
     */
    public static String getSortLink(String defaultSortOrder, String currentSortOrder) {
    	// Only the first dot-separated token is compared. If current is "name.desc" and default is
    	// "name.asc", this gives "-name.asc". If current is "-name", its first token "-name"
    	// differs from "name", so the default comes back and the link toggles back to ascending.
    	if (null == currentSortOrder) return defaultSortOrder;
    	StringTokenizer defaultTokenizer = new StringTokenizer(defaultSortOrder, ".");
    	StringTokenizer currentTokenizer = new StringTokenizer(currentSortOrder, ".");
    	
    	if (defaultTokenizer.hasMoreElements() && currentTokenizer.hasMoreElements()) {
    		String defFirst = defaultTokenizer.nextToken();
    		String curFirst = currentTokenizer.nextToken();
    		if (defFirst.equals(curFirst))
    			return "-" + defaultSortOrder;
    	}
    	return defaultSortOrder;
	}
    public static int getSortLink(int defaultSortOrder, int currentSortOrder) {
    	// Equal orders are negated, so 3 with current 3 gives -3, and 3 with current -3 gives 3.
    	return defaultSortOrder == currentSortOrder ? defaultSortOrder * -1 : defaultSortOrder;
	}

    /**getCroppedString - returns s unchanged if shorter than length,
     *   otherwise its first length-1 characters plus the replacement
     * @param s - the target String
     * @param length - the max length
     * @param replacement - the replacement string
     * @return the string, cropped if it is too long
     */
    public static String getCroppedString(String s, int length, String replacement) {
    	if (s.length() < length ) {
    		return s;
    	}
    	// A string of exactly length characters is cropped too. For example, "abcd" with length 4
    	// and "..." gives "abc...". length must be at least 1, and s must not be null.
    	return s.substring(0, length -1) + replacement;
    }
    
    /**
     * toJavaScriptString
     *  Escapes quotes so it can get wrapped in apostrophes
     *  
     * @param s
     * @return
     */
    private static BitSet needEscape = new BitSet();
    static {
    	needEscape.set('\\');
    	needEscape.set('\n');
    	needEscape.set('\r');
    	needEscape.set('\'');
    	needEscape.set('\"');
    }
    
    public static String toJavaScriptString(String s) {
    	// Null yields an empty string, not "null".
    	if (null == s) return "";
    	StringBuffer buf = new StringBuffer();
    	for (int i=0; i<s.length(); i++) {
    		int c = s.charAt(i); 
    		// The BitSet is indexed by character code, so only backslash, CR, LF and both quote
    		// marks are escaped. For example, it's becomes it\'s and a newline becomes \n.
    		if (needEscape.get(c)) { 
    			buf.append('\\');
    			// map to their escape codes
    			c = '\n' == c ? 'n' : c;
    			c = '\r' == c ? 'r' : c;
    		}
    		buf.append((char)c);
    	}
    	return buf.toString();
    }

	public static void setPreferences(PreferenceList prefs, HttpServletRequest request) throws PelteRoException {
		//Get all the pref parameters
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String param = (String)e.nextElement();
			String value = request.getParameter(param);
			// Only parameter names that have preference metadata are applied; all others are
			// ignored. getParameter takes the first value of a multi-valued parameter.
			if (null != PreferenceManager.getInstance().getMetadata(param))
				prefs.setAnyPreference(param, value);
		}
	}

	
	public static String getReasonHeldText(int reasonHeld) {
		switch (reasonHeld) {
		case 0: return "None";
		case 1: return "Free Text";
		case 2: return "Errors";
		case 3: return "All";
		case 4: return "Explicit User";
		case 5: return "Explicit Position";
		case 6: return "Specific Dismissed Alert";
		case 7: return "Nonfatal Dismissed Alert"; 
		}
		// Codes outside 0..7 show "N/A".
		return "N/A";	
	}
	

	/**
	 * Module / App Helper Functions
	 */
	public static boolean usesApp(Session loginSession,Institution inst, long moduleId) throws PelteRoException {
		return ModuleService.usesApp(loginSession,inst, moduleId);
	}
	
	/**
	 * usesApp() - determine if the user uses this application
	 * 
	 * @param user
	 * @param moduleId
	 * @return
	 */
	public static boolean usesApp(Session loginSession,PKPersonnel user, long moduleId) throws PelteRoException {
		return ModuleService.usesApp(loginSession,user, moduleId);
	}
	
	public static boolean containsApp(ModuleList l1, ModuleList l2, long moduleId) throws PelteRoException {
		return ModuleService.containsApp(l1,l2, moduleId);
	}


	/**
	 * getCodeSetDisplayNameById - returns the display name of the specified code set Id
	 */
	public static String getCodeSetDisplayNameById(Session loginSession, long codeSetId, SemanticStack ss) throws PelteRoException {
		return WebUtils.getCodeSetDisplayNameById(loginSession, codeSetId, null, ss);
	}
	
	/**
	 * getCodeSetDisplayNameById - returns the display name of the specified code set Id
	 */
	public static String getCodeSetDisplayNameById(Session loginSession, long codeSetId, String defaultName, SemanticStack ss) throws PelteRoException {
		ReferenceDataSetAccess accessor = Accessors.getInstance().getReferenceDataSetAccess(loginSession);
		ReferenceDataSet codeSet = accessor.findCodeSetByCodeSetId(codeSetId, ss);
		// An unknown id is an error here, not a default.
		if (null == codeSet) {
			throw new PelteRoException("WebUtils.getCodeSetDisplayNameById: Invalid codeSetId: " + codeSetId + " specified.");
		}
		// A code set without a name yields defaultName, which the three-argument overload passes
		// as null.
		return (null != codeSet.getName()) ? codeSet.getName() : defaultName;
	}

	public static String getcodeSetDisplayNameById(ReferenceDataSetList codeSets, long codeSetId, String defaultName) throws PelteRoException {
		ReferenceDataSet codeSet = codeSets.getReferenceDataSetById(codeSetId);
		return (null != codeSet.getName()) ? codeSet.getName() : defaultName;
	}

	
	
	/**
	 * getCodeSetDisplayNameByName - returns the display name of the specified code set name
	 * @param loginSession
	 * @param name - internal name of code set
	 */
	public static String getCodeSetDisplayNameByName(Session loginSession, String name, SemanticStack ss) throws PelteRoException {
		return getCodeSetDisplayNameByName(loginSession, name, null, ss);
	}
	public static String getCodeSetDisplayNameByName(ReferenceDataSetList codeSets, String name, String defaultName) throws PelteRoException {
		
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId(name);
		return getcodeSetDisplayNameById(codeSets, codeSetId, defaultName);
	}
	
	/**
	 * getCodeSetDisplayNameByName - returns the display name of the specified code set name
	 * @param loginSession
	 * @param name - internal name of code set
	 * @param defaultName - use this as the default in case the code set does not have a name
	 */
	public static String getCodeSetDisplayNameByName(Session loginSession, String name, String defaultName, SemanticStack ss) throws PelteRoException {
		// The name and display text resolve through the ReferenceDataSetManager singleton, so
		// loginSession and ss do not affect the result.
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId(name);
		String displayName = ReferenceDataSetManager.getInstance().lookupDisplay(codeSetId);
		return (null != displayName) ? displayName : defaultName;
	}


	public static String getCodeEditExceptionText(ChargeTransaction.ChargeValidityException ex) {
		String msg = "";
		switch(ex.getCode())
		{
			case ChargeTransaction.CV_FREETEXT_CHARGE_NOT_ALLOWED:
				msg = "Free text charges are not allowed.";
				break;
			case ChargeTransaction.CV_FREETEXT_DIAGNOSIS_NOT_ALLOWED:
				msg = "Free text diagnoses are not allowed.";
				break;
			case ChargeTransaction.CV_CHARGE_NOT_FOUND_IN_DICTIONARY:
				msg = "Unknown charge code.";
				break;
			case ChargeTransaction.CV_DIAGNOSIS_NOT_FOUND_IN_DICTIONARY:
				msg = "Unknown diagnosis code.";
				break;
			case ChargeTransaction.CV_NO_CHARGES:
				msg = "No charges.";
				break;
			case ChargeTransaction.CV_NO_DIAGNOSES:
				msg = "No diagnoses.";
				break;
			case ChargeTransaction.CV_EDIT_PAST_DISCHARGE:
			case ChargeTransaction.CV_SERVICE_PAST_DISCHARGE:
			case ChargeTransaction.CV_SERVICE_BEFORE_ADMISSION:
			case ChargeTransaction.CV_EDIT_PAST_SERVICE:
			case ChargeTransaction.CV_FUTURE_SERVICE:			
				msg = ex.getMessage();
				break;
		
			case ChargeTransaction.CV_EDIT_AFTER_DISCHARGE:
			case ChargeTransaction.CV_HEADER_VALUE_REQUIRED:
			case ChargeTransaction.CV_USERNUMBER_REQUIRED:
				msg = ex.getMessage();
				break;
			case ChargeTransaction.CV_PLACEHOLDER_PATIENT: 
				msg = "Placeholder patient.";
				break;
				
		}
		// Unlisted codes, for example 15, give an empty string. Codes 7–13 and 16 show the
		// exception's own message.
		return msg;

	}
	
	
	/*Get the preference prefname's maxvalue.*/
	public static long getPrefMax(Preference pref) throws PelteRoException{
		PmBase metaData = pref.getMetadata();
		// Only PmInt and PmLong carry bounds. An int bound is widened to long.
		if (metaData instanceof PmInt)
			return ((PmInt)pref.getMetadata()).getMax();
		else if (metaData instanceof PmLong)
			return ((PmLong)pref.getMetadata()).getMax();
		else 
			throw new PelteRoException("Error: Preference " + pref.getName() + " does not have a max value (" + metaData.getClass().getName() + ")");
		
	}
	
	/*Get the preference prefname's min value.*/
	public static long getPrefMin(Preference pref) throws PelteRoException{
		PmBase metaData = pref.getMetadata();
		if (metaData instanceof PmInt)
			return ((PmInt)pref.getMetadata()).getMin();
		else if (metaData instanceof PmLong)
			return ((PmLong)pref.getMetadata()).getMin();
		else 
			throw new PelteRoException("Error: Preference " + pref.getName() + " does not have a min value (" + metaData.getClass().getName() + ")");
		
	}
	
	// Personal objects (owner type 3) get a leading underscore
	public static String getName(PKAdminObjectStock obj) {
		// Owner type 3 gets the leading underscore that trimInitialUnderscore strips off for
		// display.
		return (Owner.TYPE_PERSONNEL == obj.getOwnerType() ?
				"_" + obj.getName() : obj.getName());
	}
	
	public static String getCreatedBy(Session loginSession, PKAdmin obj) throws PelteRoException {
		// Uses the session log's stack as the SemanticStack.
		return getCreatedBy(loginSession, obj, loginSession.getLog().getStack());
	}
	
	public static String getCreatedBy(Session loginSession, PKAdmin obj, SemanticStack ss) throws PelteRoException {
		
		String createdBy = null;
		// Owner types 1 and 6 are institution-owned, 2 and 5 position-owned, 3 personal, and 7 and
		// 8 department-owned. Any other type, including 4, throws.
		switch (obj.getOwnerType()) {
		
		// institution owned
		case Owner.TYPE_INSTITUTION: 
		case Owner.TYPE_INSTITUTION_JOIN: {
			 
			InstitutionAccess iAccess = Accessors.getInstance().getInstitutionAccess(loginSession);
			Institution inst = iAccess.findInstitutionById(obj.getOwnerId());
			createdBy =	inst.getName();
			break;
		}
		// position owned
		case Owner.TYPE_POSITION:
		case Owner.TYPE_POSITION_JOIN:{ 

			PositionAccess pAccess = Accessors.getInstance().getPositionAccess(loginSession);
			Position pos = pAccess.findPositionById(obj.getOwnerId(),ss);
			createdBy =	pos.getName();
			break;
		}
		
		case Owner.TYPE_PERSONNEL: createdBy =	"Personal"; break;
		
		// department owned
		case Owner.TYPE_DEPARTMENT: 
		case Owner.TYPE_DEPARTMENT_JOIN: {
			
			DepartmentAccess dAccess = Accessors.getInstance().getDepartmentAccess(loginSession); 
			Department dept = dAccess.findDepartmentById(obj.getOwnerId());
			createdBy =	dept.getLabel();
			break;
		}
		
		default:
			throw new PelteRoException("WebUtils.getCreatedBy: invalid owner type: " + obj.getOwnerType());
		}
		
		return createdBy;
	}
}
