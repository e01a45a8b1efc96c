package com.peltero.pcs;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.StopWatch;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base class for all of the PCS handler objects. Meant to process a request and 
 * create the appropriate PCS-compatible XML request.
 */
public class PcsHandler
{
    /** Generic tag for the transaction id tag. */
    protected static final String TRANSID_ELEMENT = "TransactionId";

    /** Generic tag for the response status. */
    protected static final String STATUS_ELEMENT = "Status";

    /** Generic tag for the response status description, */
    protected static final String STATUSDESCRIPTION_ELEMENT = 
            "StatusDescription";

    /** Log object to which we write. */
    protected final Log log;

    /** Backend object upon which we work. */
    protected final PcsBackend backend;

    /**
     * Fixed at construction; when true, every request and response is appended to a text file next
     * to the session log file.
     */
    private final boolean logRequestResponse;

    /** Status of the most recent query. */
    protected String status;

    /** Description of the status of the most recent query. */
    protected String statusDescription;

    /**
     * Constructs a PcsHandler with a backend on which to work.
     *
     * @param backend backend object
     */
    public PcsHandler(PcsBackend backend)
    {
	boolean tmp = false;

	this.backend = backend;
	this.log = backend.getSession().getLog();

	// Logging is on if either the session log or the BackendTransportLogRequestResponse setting
	// asks for it. A PelteRoException while reading them turns logging off instead of
	// failing construction.
	try {
	    tmp = log.logRequestResponse() ||
		Configuration.BackendTransportLogRequestResponse.getValue();
	} catch (PelteRoException e) {
	    tmp = false;
	} finally {
	    // The final field is assigned in finally, so it is set exactly once on every path out of
	    // the try.
	    logRequestResponse = tmp;
	}
    }

    /**
     * Carries out the PcsExec callback, turning any non-PelteRoExceptions
     * into PelteRoExceptions.
     *
     * @param callback exec callback
     * @param ss semantic stack
     *
     * @throws PelteRoException
     */
    public static final void exec(PcsExec callback, SemanticStack ss) 
	throws PelteRoException
    {
	// A PelteRoException is rethrown as is, so it is not wrapped a second time. Any other
	// Exception, checked or runtime, is wrapped. Errors are not caught.
	try {
	    callback.execCallBack(ss);
	} 
	catch (PelteRoException e) {
	    throw e;
	} 
	catch (Exception e) {
	    throw new PelteRoException(e);
	}
    }

    /**
     * Constructs and adds the standard headers to a PCS-compatible XML request
     *
     * @param name PCS-compatible name
     *
     * @return the builder object with standard headers added
     */
    protected SimpleXmlBuilder makeEmptyXmlRequest(String name)
    {
	// Layout is a RequestMessage root, then TransactionName and TransactionId, then a Payload
	// element left open. The caller fills Payload and must close both Payload and the root.
	SimpleXmlBuilder builder = new SimpleXmlBuilder("RequestMessage");
	
	builder.addTextElement("TransactionName", name);
	// Every call takes the next transaction id from the session cookie, even if the request is
	// never sent.
	builder.addTextElement(TRANSID_ELEMENT, String.valueOf (((PcsCookie)
	    backend.getBackendCookie()).nextTransactionId()));
	builder.start("Payload");

	return builder;
    }

    /**
     * Sends an XML request to the backend and converts the returned XML into a
     * PKList. This method translates the response from the backend into a list 
     * of DOM elements and calls the getListFromElements method.
     *
     * @param name PCS-compatible transaction name
     * @param op XmlOperation object containing information that describes the
     * request
     * @param byTag whether to convert by tag or by name
     * @param ss semantic stack
     *
     * @return PKList
     *
     * @throws PelteRoException
     */
    protected PKList getListForXmlRequest(String name, XmlOperation op, 
	boolean byTag, SemanticStack ss) throws PelteRoException
    {
	PKList ret = null;
	List elList = getElementListForXmlRequest(name, op, ss);
	
	// The status is that of the last request sent. The comparison is case-sensitive, and any other
	// status returns null.
	if (status.equals("Success"))
	    ret = getListFromElements(elList, name, op.createPKList(), 
		op.getQueryFileName(), byTag);

	return ret;
    }

    /**
     * Builds a PKList from list of XML elements using the PKList and query file
     * of the operation.
     * 
     * @param elList list of Elements representing the data to include in the
     * list
     * @param name PCS-compatible transaction name
     * @param op XmlOperation object containing information that describes the
     * request
     * @param byTag whether to convert by tag or by name
     * 
     * @return PKList the new list
     *
     * @throws PelteRoException
     */
    protected PKList getListFromElements(List elList, String name, 
	XmlOperation op, boolean byTag) throws PelteRoException
    {
	return getListFromElements(elList, name, op.createPKList(), 
	    op.getQueryFileName(), byTag);
    }

    /**
     * Builds a PKList from list of XML elements using a PKList and response XML
     * file.
     *
     * @param elList list of Elements
     * @param name PCS-compatible transaction name
     * @param ret PKList to hold the results
     * @param qfName query file name
     * @param byTag whether to run the by-tag or by-name query
     *
     * @return PKList
     *
     * @throws PelteRoException
     */
    protected PKList getListFromElements(List elList, String name, PKList ret,
	String qfName, boolean byTag) throws PelteRoException
    {
	// Results are gathered in a plain list first and then added to the PKList in one addAll.
	List list = new ArrayList();

	list = getListFromElements (elList, name, list, qfName, byTag); 
	ret.addAll(list);
	return ret;
    }

    /**
     * Returns a list of processed objects. The XML elements are translated
     * into POJOs.
     *
     * @param elList list of objects
     * @param name name
     * @param ret return results
     * @param qfName QueryFileName to run
     * @param byTag whether to convert by tag or by name
     *
     * @return List the list of POJO objects
     *
     * @throws PelteRoException
     */
    protected List getListFromElements(List elList, String name, List ret,
	String qfName, boolean byTag) throws PelteRoException
    {
	// Setup information describing the translation of the response file.
	QueryDefinition qd = new QueryDefinition(qfName);

	// Elements are converted one at a time with the same QueryDefinition. Results are appended to
	// ret in element order, and ret itself is returned.
	for (Iterator i = elList.iterator(); i.hasNext(); ) {
	    Element element = (Element) i.next();
	    
	    // Converts the element by tag or by name.
	    ArrayList list = processQueryDef(qd, element, byTag);
	    ret.addAll(list);
	}

	return ret;
    }

    /**
     * Run QueryDefinition by Name or by Tag
     *
     * @param qd the QueryDefinition of the Get file
     * @param el the element holding the data
     * @param byTag use queryByTag or queryByName
     *
     * @return list of processed elements
     *
     * @throws PelteRoException
     */
    protected ArrayList processQueryDef(QueryDefinition qd, Element el, 
	boolean byTag) throws PelteRoException
    {
	// No pre-list modifier is passed; subclasses override this to supply one.
	return qd.convertElement(el, byTag, null);
    }

    /**
     * Gets a list of DOM elements populated from a PCS-style request.
     *
     * @param name PCS transaction name
     * @param op XmlOperation abstracting the creation of the request and the id
     * and Data PKList
     * @param ss semantic stack object
     *
     * @return List of elements
     *
     * @throws PelteRoException
     */
    protected List getElementListForXmlRequest(String name, XmlOperation op,
	SemanticStack ss) throws PelteRoException
    {
	// One element rarely.
	List elementList = new ArrayList(1);
	// At most 100 ids go into one request. For example, 250 ids are sent as the ranges [0,100),
	// [100,200) and [200,250).
	final int CHUNKSIZE = 100;
	
	PKList idList = op.getIdList();

	// With a null or empty id list exactly one request is made, using the range 0 to 0. The list
	// passed is null when idList is null.
	if (idList == null || idList.size() == 0)
	{
	    // Check for a "singleton" request (query does not deal with ids).
	    String request = op.createXmlRequest((idList == null) 
		? null : idList.toArrayList(), 0, 0);

	    Element el = processXmlRequest (name, request, ss); 
	    elementList.add(el);
	}
	else
	{
	    int idListSize = idList.size();
	    
	    List ids = idList.toArrayList();
	    
	    for (int i = 0; i < idListSize; i += CHUNKSIZE)
	    {
		ss.getLog().debugln(Log.BACKEND, 5, "Retrieving " + name + ": "
		    + (i+1) + "-" + (i+CHUNKSIZE) + "/" + idListSize);

		String request = op.createXmlRequest(ids, i, 
		    Math.min(i + CHUNKSIZE, idListSize));

		Element el = processXmlRequest(name, request, ss);
		elementList.add(el);

		// The first chunk without a "Success" status ends the loop and returns null, dropping
		// elements already received. The status field then holds that chunk's status.
		if (!status.equals("Success"))
		{
		    return null;
		}
	    }
	}

	return elementList;
    }

    /**
     * Sends a request to the proper URL and returns the response as a DOM Element. 
     *
     * @param name PCS transaction name
     * @param request request XML
     * @param ss semantic stack object
     *
     * @return DOM Element object
     *
     * @throws PelteRoException
     */
    protected Element processXmlRequest(String name, String request,
	SemanticStack ss) throws PelteRoException
    {
	BERepository repository = BERepository.getInstance();
	// The repository's transport must implement PcsStyleTransport, or this cast fails.
	PcsStyleTransport transport = 
		(PcsStyleTransport) repository.getTransport();

	if (logRequestResponse)
	    logRequest(name, request);

	String url = repository.getBEUrl();
	PcsCookie cookie = (PcsCookie) backend.getBackendCookie();
	Chain chain = ss.getChain();
	StopWatch backendWait = null;

	// Backend wait time is measured only when the stack has a chain with a current link.
	if (chain != null)
	{
	    Link link = chain.getCurrentLink();
	    if (link != null) 
	    {
		backendWait = link.getBackendWaitStopWatch();
	    }
	}

	Element el = null;

	// The punch before the call and the punch in finally stay paired even when the call throws.
	try {
	    if (backendWait != null)
		backendWait.punch();
	    el = makeBackendCall(transport, url, cookie, request); 
	}
	finally
	{
	    if (backendWait != null)
		backendWait.punch();
	}

	// An IOException while serializing the response for the log is only printed; it does not fail
	// the request.
	try {
	    if (logRequestResponse)
		logResponse(name, DOMHelper.element2String(el, true));
	} catch (IOException e) {
	    e.printStackTrace();
	}

	// Overwrites status and statusDescription, so they always describe the most recent request on
	// this handler.
	readStatus(name, el);
	return el;
    }

    private Element makeBackendCall(PcsStyleTransport transport, String url, 
	PcsCookie cookie, String request) throws PelteRoException
    {
	// The whole response is read into memory in 1000-char reads and parsed from a string, so the
	// raw text is still available to print if parsing fails.
	Reader reader = transport.getReaderForXMLRequest (url, cookie, request, 
	    log); 

	// Buffer the whole response before parsing it.
	Reader newReader = null;
	char[] bytes = new char[1000];
	int read;
	StringBuffer building = new StringBuffer();

	try
	{
	    while ((read = reader.read(bytes)) >= 0)
		building.append(bytes, 0, read);

	    newReader = new StringReader(building.toString());
	}
	catch (IOException e)
	{
	    throw new PelteRoException(e);
	}
	finally
	{
	    try
	    {
		reader.close();
	    }
	    catch (IOException e)
	    {
		e.printStackTrace();
	    }
	}

	// A parse failure prints the raw response to standard output, then is wrapped in a
	// PelteRoException.
	try 
	{
	    return DOMHelper.createDocumentFromReader (newReader);
	}
	catch (Exception e)
	{
	    System.out.println("DANA: bad XML: \n" + building.toString());
	    throw new PelteRoException(e);
	}
    }

    private void logRequest(String name, String request)
    {
	saveRequestAndResponse(name, request);
    }

    private void logResponse(String name, String request)
    {
	saveRequestAndResponse(name, request);
    }

    /**
     * Appends one line of the form "[time:name] xml" to the file. Any exception is only printed
     * and never fails the request. getBytes uses the platform default charset.
     */
    private void saveRequestAndResponse(String name, String xml)
    {
	try
	{
	    File fileObj = makeRequestResponseFile(log);

	    if (!fileObj.exists()) {
		if (!fileObj.createNewFile()) {
		    log.error(null, "HttpTransport.saveRequestAndResponse", 
			"Unable to create file for saving the xml requests and responses.");
		    return;
		}
	    }

	    FileOutputStream fout = new FileOutputStream (fileObj.getPath(), 
		true);
	    StringBuffer tempBuffer = new StringBuffer();

	    tempBuffer.append("[" + PKTimestamp.newInstance().toTimeString() + 
		":" + name + "] ");
	    tempBuffer.append(xml);
	    tempBuffer.append("\n");
	    try {
		fout.write(tempBuffer.toString().getBytes());
	    } finally {
		fout.close();
	    }
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * The name is cut at the first ".log" and ".txt" is added, in the same directory. For example,
     * "session.log.1" becomes "session.txt". A name with no ".log", or one starting with it, is
     * used unchanged.
     */
    private File makeRequestResponseFile(Log log)
    {
	File logFile = new File(log.getFilename());
	String name = logFile.getName();
	int i = name.indexOf(".log");
	
	if (i > 0) 
	    name = name.substring(0, i) + ".txt";

	return new File(logFile.getParentFile(), name);
    }

    /**
     * Returns an element object for PCS-style requests.
     *
     * @param name PCS-compatible transaction name
     * @param op XmlOperation abstracting the request
     * @param ss semantic stack object
     *
     * @return Single DOM element object
     *
     * @throws PelteRoException
     */
    protected Element getElementForXmlRequest(String name, XmlOperation op,
	SemanticStack ss) throws PelteRoException
    {
	// Only for requests without ids. A null id list always yields a list of exactly one element,
	// so the size checks guard against a changed request path.
	PKList idList = op.getIdList();

	if (idList != null)
	    throw new PelteRoException("getElementForXmlRequest cannot"
		+ " be called with an idList.");

	List elements = getElementListForXmlRequest(name, op, ss);

	if (elements.size() > 1)
	    throw new PelteRoException("getElementForXmlRequest received"
		+ " multiple responses.");

	return (elements.size() > 0) ? (Element) elements.get(0) : null;
    }

    /**
     * A status other than "Success", compared case-insensitively, is only logged at debug level 1.
     * Callers decide whether to fail.
     */
    private void readStatus(String name, Element el)
    {
	status = DOMHelper.getElementValue (el, STATUS_ELEMENT);
	statusDescription = 
	    DOMHelper.getElementValue (el, STATUSDESCRIPTION_ELEMENT);

	if (!status.equalsIgnoreCase("Success"))
	{
	    log.debugln(Log.BACKEND, 1, "Request [" + name + 
		"] returned bad status: '" + status + "' (" + 
		statusDescription + ")");
	}

	System.out.println("DANA: [" + name + "] set status: " + status);
	System.out.println("DANA: [" + name + "] set status description: " +
	    statusDescription);
    }

    /** 
     * Returns the log in use by the PcsHandler.
     *
     * @return the log object
     */
    public Log getLog()
    {
	return log;
    }

    /** 
     * Returns the backend in use by the PcsHandler.
     *
     * @return the backend object
     */
    public PcsBackend getBackend()
    {
	return backend;
    }
}
