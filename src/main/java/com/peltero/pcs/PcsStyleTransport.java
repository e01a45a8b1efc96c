package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;

import java.io.Reader;

/**
 * Encapsulate an abstract transport whose only requirement is that it makes the
 * request and returns a reader. This is used by PcsHandler.
 */
public interface PcsStyleTransport
{
    /**
     * Returns a reader for an XML request to the backend.
     */
    public Reader getReaderForXMLRequest(String url, PcsCookie cookie, 
	String request, Log log) throws PelteRoException;
}
