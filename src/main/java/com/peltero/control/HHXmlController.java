package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.utils.MultipartRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Controller for parsing the xml file sent by the client.
 */
class HHXmlController extends Controller {
    
    HHXmlController(SyncSession session, SemanticStack ss,
		    HttpServletRequest request, String action) {
	super(session, ss, request, action);
    }

    /**
     * Expects the multipart attribute on the request. Stores the enterprise table definitions on
     * the session and answers "OK".
     */
    void generateResponse() throws PelteRoException {
	MultipartRequest multi = (MultipartRequest)request.getAttribute("MultipartRequest");	
	Hashtable hash = multi.files;
	session.setXmlHeaderFiles(parseXML(hash));
        response = new PKResponseText("OK");
    }
    
    /**
    * This method takes in a hashtable of files keyed by file name and
    * returns the enterprise xml table definitions keyed by their table id.
    * @param files a Hashtable of xml table definitions
    * @return a Hashtable
    */
    static Hashtable parseXML(Hashtable files) throws PelteRoException {
	Set fileKeys = files.keySet();
	Iterator i = fileKeys.iterator();
	Hashtable newHash = new Hashtable();
	while (i.hasNext()) {
	    String curFileKey = (String) i.next();
	    // Any key ending in "xml" qualifies, with or without a dot before it.
	    if (curFileKey.endsWith("xml")) {
		String s = new String((byte[]) files.get(curFileKey));
		HHTableDefinition td = HHTableDefinition.makeHHTableDefinitionFromXMLString(s);
		// Non-enterprise definitions are dropped. If two files share a table id, the one iterated
		// last wins, and Hashtable iteration order is unspecified.
		if (td.isEnterprise()) { newHash.put(td.getTableId(), s); }
	    }
	}
	return newHash;
    }
    
    static Hashtable parseXML(ArrayList xmlFragments)
    throws PelteRoException {
	Hashtable newHash = new Hashtable();
	return parseXML(xmlFragments, newHash);
    }
    
    /**
     * Adds to the given table and returns that same table. A fragment whose table id is already
     * present replaces the earlier entry.
     */
    static Hashtable parseXML(ArrayList xmlFragments, Hashtable newHash)
    throws PelteRoException {
	for (int i = 0; i < xmlFragments.size(); i++) {
	    String s = (String) xmlFragments.get(i);
	    HHTableDefinition td =
		HHTableDefinition.makeHHTableDefinitionFromXMLString(s);
	    if (td.isEnterprise()) {
		newHash.put(td.getTableId(), s);
	    }
	}
	return newHash;
    }
    
}
