/*
 * Resolves viewed flags for a list of clinical notes, clinical events or numeric lab components.
 * Local markers in the PCS cookie answer what they can, and the backend is asked for the rest. The
 * constructor picks the target class and builds the request list: for notes and events it marks
 * locally viewed items at once and keeps only the unmarked ones, while for lab results it keeps
 * one Panel per distinct order id. execCallBack then sends GetViewedStatus requests through the
 * inherited chunked transport, converts the replies with ViewedResponse.xml, and merges them into
 * the original list.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.PKFlagged;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Scans a PKList of objects looking for ones that match the viewed markers that
 * were saved locally. For the objects without a marker, it retrieves the
 * viewed information from the backend.
 */
public class QueryViewedRecords extends PcsHandler implements PcsExec, 
    XmlOperation
{
    /**
     * Original list; mergeResponses writes viewed flags onto its items, looked up by id.
     */
    final PKList list;
    final PKList requestList;
    final String objectType;
    /**
     * Class that response mnemonics are mapped back to; set by mapClass, so an unknown type fails
     * construction before any request list is built.
     */
    final Class klass;

    /**
     * Filled lazily by mapClass and shared by all instances.
     */
    static Class componentClass;
    static Class noteClass;
    static Class resultClass;

    public QueryViewedRecords(PcsBackend backend, PKList list, String type)
    	throws PelteRoException
    {
	super(backend);
	this.list = list;
	objectType = type;	
	klass = mapClass(type);
	requestList = populateRequestList (list, type);
    }

    /**
     * For lab results, components are grouped by order: components with order ids 7, 7 and 9 give
     * two Panels, with ids 7 and 9.
     */
    private PKList populateRequestList (PKList list, String type)
	throws PelteRoException
    {
	PKList ret = filterViewedSubmissions (list, type);

	if (!"NumericLabResults".equalsIgnoreCase((type)))
	    return ret;

	PanelList panels = new PanelList();

	for (Iterator i = ret.iterator(); i.hasNext(); )
	{
	    Component comp = (Component) i.next();
	    long orderId = comp.getOrderId();

	    if (!panels.contains(orderId))
	    {
		Panel panel = new Panel();
		panel.setId(orderId);

		panels.add(panel);
	    }
	}

	return panels;
    }

    /**
     * Items whose marker is in the cookie are marked viewed at their current sync key and left out
     * of the result, so only unmarked items reach the backend. Lab results skip this step; their
     * markers are checked per component in mergeResponses instead.
     */
    private PKList filterViewedSubmissions (PKList list, String type)
	throws PelteRoException
    {
	if ("NumericLabResults".equalsIgnoreCase(type))
	    return list;

	try
	{
	    PcsCookie cookie = (PcsCookie) backend.getBackendCookie();
	    // The result has the same concrete class as the input, created reflectively. Reflection
	    // failures are wrapped in a PelteRoException.
	    PKList ret = (PKList) list.getClass().newInstance();
	    UniqueIdGenerator uig = UniqueIdGenerator.getGlobalInstance();

	    for (Iterator i = list.iterator(); i.hasNext(); )
	    {
		PKFlagged flagged = (PKFlagged) i.next();

		String marker = SubmitViewedRecords.makeMarker(type,
		    uig.mapToString(log, PcsBackend.getRemapTypeForObject(
		    (PKSyncObject) flagged), flagged.getId()), 
		    flagged.getSyncKey());

		if (!cookie.isViewedRecord(marker))
		{
		    log.debugln(Log.HHXLATER, 5, "Querying viewed (false): " +
			marker);

		    ret.add((PKSyncObject) flagged);
		}
		else
		{
		    log.debugln(Log.HHXLATER, 5, "Querying viewed (true): " +
			marker);

		    flagged.setViewedVersion(flagged.getSyncKey());
		    flagged.setViewed(true);
		}
	    }

	    return ret;
	}
	catch (PelteRoException e)
	{
	    throw e;
	}
	catch (Exception e)
	{
	    throw new PelteRoException(e);
	}
    }

    private Class mapClass(String type) throws PelteRoException
    {
	if ("NumericLabResults".equalsIgnoreCase(type))
	{
	    return (componentClass == null) ? 
		(componentClass = 
		classForName("com.peltero.datamodel.Component")) : 
		componentClass;
	}
	else if ("ClinicalNotes".equalsIgnoreCase(type))
	{
	    return (noteClass == null) ?
		(noteClass =
		classForName("com.peltero.datamodel.Note")) :
		noteClass;
	}
	else if ("ClinicalEvents".equalsIgnoreCase(type))
	{
	    return (resultClass == null) ?
		(resultClass =
		classForName("com.peltero.datamodel.Result")) :
		resultClass;
	}
	else
	{
	    throw new PelteRoException("Unknown object type in " +
		"QueryViewedRecords: '" + type + "'");
	}
    }

    /**
     * A missing class becomes an unchecked NoClassDefFoundError, so mapClass need not declare
     * ClassNotFoundException.
     */
    static Class classForName(String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError (e.getMessage());
	}
    }

    /**
     * Called once per chunk with a half-open range; for 250 ids the inherited chunking asks for
     * 0-100, 100-200 and 200-250. The two final end calls close Records and then the Payload
     * opened by makeEmptyXmlRequest.
     */
    public String createXmlRequest(List ids, int start, int end)
	throws PelteRoException
    {
	UniqueIdGenerator uig = UniqueIdGenerator.getGlobalInstance();

	SimpleXmlBuilder xml = makeEmptyXmlRequest("GetViewedStatus");
	xml.addTextElement("RecordType", objectType);
	xml.start ("Records");
	
	for (int i = start; i < end; i++)
	{
	    // ids holds the PKSyncObjects of the request list.
	    PKSyncObject flagged = (PKSyncObject) ids.get(i);

	    xml.start("Record");
	    xml.addTextElement("Mnemonic", 
		uig.mapToString(log, PcsBackend.getRemapTypeForObject(
		flagged), flagged.getId()));
	    xml.end();
	}

	xml.end();
	xml.end();

	return xml.toString();
    }

    public PKList getIdList()
    {
	return requestList;
    }

    public PKList createPKList()
    {
	return null;
    }

    public String getQueryFileName()
    {
	return "ViewedResponse.xml";
    }

    public void execCallBack(SemanticStack ss) throws PelteRoException
    {
	// An empty request list means every item was settled from markers, so no backend call is made.
	if (requestList.size() == 0)
	    return;

	String name = "GetViewed-" + objectType;
	List elList = getElementListForXmlRequest(name, this, ss);

	// Checked before elList is used, because a failed chunk makes getElementListForXmlRequest
	// return null.
	if (!status.equalsIgnoreCase("Success"))
	    throw new PelteRoException("Failed to get viewed flags for " +
		objectType);

	List responses = new ArrayList();
	getListFromElements(elList, name, responses, getQueryFileName(), 
	    true);

	mergeResponses(list, responses);
    }

    public void mergeResponses(PKList realList, List responses)
	throws PelteRoException
    {
	PcsCookie cookie = (PcsCookie) backend.getBackendCookie();
	boolean components = "NumericLabResults".equalsIgnoreCase(objectType);

	for (Iterator i = responses.iterator(); i.hasNext(); )
	{
	    ViewedResponse response = (ViewedResponse) i.next();
	    // Map the mnemonic back to an id of the queried class.
	    long id = PcsBackend.mapMnemonicForType(log, klass, 
		response.getMnemonic());
	    PKFlagged flagged = (PKFlagged) realList.getObjectById(id);

	    // For components a local marker overrides the backend answer, since their markers were not
	    // checked when the request list was built.
	    if (components)
	    {
		String marker = SubmitViewedRecords.makeMarker(objectType, 
		    response.getMnemonic(), flagged.getSyncKey());

		if (cookie.isViewedRecord(marker))
		{
		    log.debugln(Log.BACKEND, 5, "Marking viewed (from marker): " + 
			id + "(" + marker + ")");

		    // A local marker records this version as viewed.
		    flagged.setViewedVersion(flagged.getSyncKey());
		    flagged.setViewed(true);

		    continue;
		}
	    }
		    
	    // The viewed version advances only on a true answer; a false answer clears the flag but
	    // leaves the earlier version in place.
	    boolean viewed = response.isViewed();

	    if (viewed)
	    {
		log.debugln(Log.BACKEND, 5, "Marking viewed: " + id + "(" +
		    response.getMnemonic() + ")");
		flagged.setViewedVersion(flagged.getSyncKey());
	    }

	    flagged.setViewed(viewed);		
	}
    }

    public void exec(SemanticStack ss) throws PelteRoException 
    {
	// Runs through PcsHandler.exec so that exceptions other than PelteRoException are
	// wrapped.
	PcsHandler.exec(this, ss);
    }
}
