/*
 * Defines an XML message exchanged with a backend. It can be read or replaced as a DOM element, as
 * raw text, or one XPath value at a time, and it carries a numeric id and a transaction name.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;

import org.w3c.dom.Element;

/**
 * establish level of retrieval from an XML backend.  When getting information, it 
 * goes all the way to DOM.
 */
public interface BackendMessage {
    public Element getElement() throws PelteRoException;
    public Element getElementReadOnly() throws PelteRoException;
    public void setElement(Element element) throws PelteRoException;
    public void elementChanged() throws PelteRoException;
    public String getString() throws PelteRoException;
    /**
     * BaseTransport passes the current log user's password here when it builds the request text it
     * writes to the log. The clipLength overload serves the shortened form of that log line.
     */
    public String getCleanedString(String password) throws PelteRoException;
    public String getCleanedString(String password, int clipLength) throws PelteRoException;
    public void setString(String value) throws PelteRoException;
    public void setPathValue(String xpath, String value) throws PelteRoException;
    public void setPathValue(String xpath, long value) throws PelteRoException;
    public void setExistingPathValue(String xpath, String value) throws PelteRoException;
    public String getPathValue(String xpath) throws PelteRoException;
    public long getId();
    public void setId(long id);
    public String getTransactionName();
}
