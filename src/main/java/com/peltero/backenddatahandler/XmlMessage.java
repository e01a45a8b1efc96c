package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.utils.StopWatch;
import com.peltero.xmltranslator.DOMHelper;

import org.w3c.dom.Element;

/**
 * Message whose datastorage can alternate  between xml document and string.
 * Also records the time used up in backend calls.
 * Parsing is lazy-loaded
 */
public class XmlMessage implements BackendRequest, BackendResponse
{
    // Next id handed out to messages created without an id of their own
    static long idCounter = 1;

    // if the message id param is set to this, XmlMessage will set an id and increment it
    public static final long AUTO_POPULATE_ID = -1;

    /* INVARIANTS:
     a. at least one of xmlString and element is non-null.
     b. At least one of the two is the "real" content; the other is a cached form
    */
    long id = 0;
    /**
     * When both forms are non-null they hold the same content. Every mutating path clears
     * xmlString, so getString re-serializes.
     */
    private Element element;
    private String xmlString;
    private String url;
    private String transactionName;
    private boolean serialize;

    /**
     * All three timers stay null until set, so readers must check for null.
     */
    private StopWatch backendWait = null; // Time spend in backend, as reported by backend
    private StopWatch backendSynchronousLock = null;
    private StopWatch backendStartupLock = null;

    public XmlMessage(String trName, long nId, Element element)
    {
        this.element = element;
        xmlString = null; // redundant, but helps code clarity
        transactionName = trName;
        // Any id <= 0, AUTO_POPULATE_ID included, takes the counter's next value. For example,
        // counter 5 gives id 5 and leaves the counter at 6.
        if (nId <= 0) // caller doesn't have an id they want to impose on us
            synchronized (XmlMessage.class) { nId = idCounter++; }
        id = nId;
    }

    public XmlMessage(String trName, long nId, String xmlString)
    {
        element = null;
        this.xmlString = xmlString;
        transactionName = trName;
        if (nId <= 0) // caller doesn't have an id they want to impose on us
            synchronized (XmlMessage.class) { nId = idCounter++; }
        id = nId;
    }

    /**
     * make an XmlMessage out of a Request -- typically paired with a response
     */
    public XmlMessage(BackendRequest req, String xmlString)
    {
        // Reuses the request's id so a response can be paired with its request.
        this(req.getTransactionName(), req.getId(), xmlString);
    }

    /**
     * make an XmlMessage out of a Request -- typically paired with a response
     */
    public XmlMessage(BackendRequest req, Element element)
    {
        this(req.getTransactionName(), req.getId(), element);
    }

    /**
     * Gets the caller a TEMPORARY! Element for read-only (only valid until other member fns are called, which smash the element)
     *
     * @return The desired element
     * @throws PelteRoException if error in making transaction from string data
     */
    private Element getElementKeepCache() throws PelteRoException
    {
        // Parses once and keeps both forms. The string stays valid because nothing has been
        // changed yet.
        if (element == null && xmlString != null)
            element = DOMHelper.createDocumentFromXMLString(xmlString);
        return element;
    }

    // Allows a temporary element access, to query data for inspection; may disappear after any
    // invocation of a member function on this object.
    public Element getElementReadOnly() throws PelteRoException
    {
        // Returns the cached element itself. Editing it without calling elementChanged() leaves a
        // stale xmlString.
        return getElementKeepCache();
    }

    // gets the caller the element, which it can modify
    public Element getElement() throws PelteRoException
    {
        Element elem = getElementKeepCache();
        // The caller may edit elem, so the string can no longer be trusted.
        xmlString = null;   // clear the string; we are resetting its validity
        return elem;
    }

    // This transaction takes ownership of the object passed; caller should dispose of its reference
    public void setElement(Element element) throws PelteRoException
    {
        // Passing null leaves the message with no content at all.
        this.element = element;
        xmlString = null;   // clear the string; we are resetting its validity
    }

    /**
     * Users can violate the invariants of this class by modifying a useElement that came from
     * getElement(); this call resets the data to invalidate any stored string so the transaction
     * can be converted to a string properly.
     *
     * @throws PelteRoException if element is null while only the string holds the data
     */
    public void elementChanged() throws PelteRoException
    {
        // Clearing the string while element is null would discard the only copy of the content.
        if (element == null && xmlString != null)
            throw new PelteRoException("XmlMessage.elementChanged: element is null");

        xmlString = null;
    }

    /**
     * Calls our element2String routine, which is relatively efficient, but calling this frequently
     * will drastically slow performance (as will our use of String for the data)
     */
    public String getString() throws PelteRoException
    {
        // Serializes once and caches the result until a mutating call clears it.
        if (xmlString == null && element != null)
            xmlString = DOMHelper.element2String(element);
        return xmlString;
    }

    /**
     * Calls with password cleaned, to protect logs from containing the Backend-Version auth password info.
     * String result has been truncated to be no longer than length.
     *
     * @param length string will be truncated if longer than this
     * @return String cleaned xml
     */
    public String getCleanedString(String pw, int length) throws PelteRoException
    {
        String string = getString();
        // Removes the password before truncating. For example, length 100 on a 250-char string
        // keeps the first 100 chars. A negative length makes substring throw.
        String cleaned = BERepository.getInstance().removePassword(string, pw);
        return cleaned.substring(0, cleaned.length() > length ? length : cleaned.length());
    }

    /**
     * Calls with password cleaned, to protect logs from containing the Backend-Version auth password info.
     *
     * @return String gets string w/ cleaned password -- be sure you can afford the memory hit before you call this!
     * @see #getString()
     */
    public String getCleanedString(String pw) throws PelteRoException
    {
        return BERepository.getInstance().removePassword(getString(), pw);
    }

    /**
     * Sets this object's data to the given string, destroying the current contents.
     */
    public void setString(String xmlString) throws PelteRoException
    {
        // The element is dropped so the next getElement parses the new string.
        this.xmlString = xmlString;
        element = null;
    }

    /**
     * A common task is to write a write value in message in throwaway.method form
     * This method provides that for code clarity (doesn't look like you're doing anything with creating a new object)
     * All the problems of setElementValue() apply; please see.
     *
     * @see DOMHelper#setElementValue
     */
    public void setPathValue(String path, String value) throws PelteRoException
    {
        try
        {
            // The string is cleared again even if setting fails, because the element may already
            // be partly changed.
            Element e = getElement();
            DOMHelper.setElementValue(e, path, true, value);
        }
        finally { xmlString = null; }
    }

    /**
     * @see XmlMessage#setPathValue(String,String)
     */
    public void setPathValue(String path, long value) throws PelteRoException
    {
        setPathValue(path, String.valueOf(value));
    }

    /**
     * Sets value of an existing scalar in the XmlMessage.
     * The element is not created if not found.
     *
     * @throws PelteRoException if the value can't be set
     * @see #setPathValue
     */
    public void setExistingPathValue(String path, String value) throws PelteRoException
    {
        // Parse errors from getElement propagate unwrapped; only the set itself is wrapped.
        Element elem = getElement();
        try
        {
            DOMHelper.setElementValue(elem, path, false, value);
        }
        catch (Exception e)
        {
            throw new PelteRoException("BackendMessage.setExistingPathValue", e);
        }
        finally { xmlString = null; }
    }

    /**
     * Gets value of a scalar by path
     * Wrapper around DOMHelper allowing this class to deal with lazy-loading and the typedefs statically
     * @see DOMHelper#getElementValue
     */
    public String getPathValue(String path) throws PelteRoException
    {
        try
        {
            // This read goes through getElement, not getElementReadOnly, so every call drops the
            // cached string and forces a re-serialization later.
            return DOMHelper.getElementValue(getElement(), path);
        }
        catch (Exception e)
        {
            throw new PelteRoException("BackendMessage.getExistingPathValue", e);
        }
    }

    /**
     * Displays string-ified form of message for java log inspection.
     * Calls getString()
     *
     * @return String toShortString()+": \n"+getString()
     */
    public String toString()
    {
        try
        {
            // Serializes the whole message and caches the string as a side effect.
            return toShortString() + ": \n" + getString();
        }
        catch (PelteRoException pke)
        {
            return "<<XmlMessage-with-problem: " + pke + ">>";
        }
    }

    /**
     * Displays string-ified form of message for java log inspection
     *
     * @return String transactionName: id
     */
    public String toShortString()
    {
        return transactionName + ": " + id;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * For deep-inspection debugging purposes, tells the current objects' cached formats (possibly none)
     *
     * @return String for xmlString, element
     */
    String getCachingInfo()
    {
        // "" means neither form is held.
        if (element == null)
            if (xmlString == null)
                return "";
            else return "string";
        if (xmlString == null)
            return "element";
        return "string element";
    }

    /**
     * Fetches flag saying whether caller wants this message serialized.
     *
     * @return boolean true if we want serialization of this message
     */
    public boolean isSerialized()
    {
        return serialize;
    }

    /**
     * Sets flag saying whether caller wants this message serialized.
     *
     * @param serialize true if caller wants this message serialized
     */
    public void setSerialized(boolean serialize)
    {
        this.serialize = serialize;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long nId)
    {
        // Bypasses auto-numbering; any value is accepted, including values <= 0.
        id = nId;
    }

    public String getTransactionName()
    {
        return transactionName;
    }

    public StopWatch getBackendWait()
    {
        return backendWait;
    }

    public StopWatch getBackendSynchronousLock()
    {
        return backendSynchronousLock;
    }

    public void setBackendWait(StopWatch backendWait)
    {
        this.backendWait = backendWait;
    }

    public void setBackendSynchronousLock(StopWatch backendSynchronousLock)
    {
        this.backendSynchronousLock = backendSynchronousLock;
    }

    public StopWatch getBackendStartupLock()
    {
        return backendStartupLock;
    }

    public void setBackendStartupLock(StopWatch backendStartupLock)
    {
        this.backendStartupLock = backendStartupLock;
    }
}
