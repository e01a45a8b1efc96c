/*
 * Answers PCS requests from local files under the pcsfiles directory of Const.path. Only
 * getReaderForXMLRequest does any work: it maps the request's transaction name to a file. The
 * cache methods do nothing, getResponseToRequest returns null, and each new cookie is a fresh
 * PcsCookie.
 */
package com.peltero.pcs;

import com.peltero.backenddatahandler.BECommunication;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.xmltranslator.DOMHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

import org.w3c.dom.Element;

public class PcsFileTransport implements BECommunication, PcsStyleTransport {

    /**
     * Built once per instance; each request's file name is resolved against this directory when
     * the request is read.
     */
    private final File fileDirectory = new File(Const.path, "pcsfiles");

    public void invalidateCacheEntry(String transactionName)
        throws PelteRoException
    {
    }

    public void invalidateAllCacheEntries()
        throws PelteRoException
    {
    }

    public BackendResponse getResponseToRequest(BackendSession bsess,
                                                     BackendRequest request)
        throws PelteRoException
    {
        return null;
    }

    /**
     * @see com.peltero.backenddatahandler.BECommunication#createCookie()
     */
    public BackendCookie createCookie() {
        return new PcsCookie();
    }

    /**
     * @see com.peltero.pcs.PcsStyleTransport#getReaderForXMLRequest(String,PcsCookie,String,Log)
     */
    public Reader getReaderForXMLRequest(String url, PcsCookie cookie, String request, Log log) throws PelteRoException {
        try {
            // The request must be XML with a TransactionName element, whose value names the file.
            // For example, "GetCodeSets" reads pcsfiles/GetCodeSets.xml. A missing file becomes a
            // PelteRoException, and the caller must close the returned reader.
            Element el = DOMHelper.createDocumentFromXMLString(request);
            String transactionName = DOMHelper.getElementValue(el, "TransactionName");
            // The url, cookie and log arguments play no part, so identical transaction names
            // always read the same file.
            return new FileReader(new File(fileDirectory, transactionName + ".xml"));
        } catch (FileNotFoundException e) {
            throw new PelteRoException(e);
        }
    }
}
