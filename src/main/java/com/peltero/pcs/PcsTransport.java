package com.peltero.pcs;

import com.peltero.backenddatahandler.BECommunication;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles communication with the backend and manages the PCS Cookie. 
 *
 */
public class PcsTransport implements BECommunication, PcsStyleTransport
{
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_VAL = "application/x-www-form-urlencoded";
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String COOKIE_HEADER = "Cookie";

    private final boolean logRequestResponse;

    /** 
     * Constructs a PcsTransport object.
     */
    public PcsTransport() {
	logRequestResponse = 
	    Configuration.BackendTransportLogRequestResponse.getValue();
    }

    /**
     * (non-PKJavaDoc)
     *
     * @see com.peltero.backenddatahandler.BECommunication#
     * invalidateCacheEntry(String)
     */
    public void invalidateCacheEntry(String transactionName)
	throws PelteRoException
    {
    }


    /**
     * (non-PKJavaDoc)
     *
     * @see com.peltero.backenddatahandler.BECommunication#
     * invalidateAllCacheEntries()
     */
    public void invalidateAllCacheEntries()	throws PelteRoException
    {
    }

    /**
     * (non-PKJavaDoc)
     *
     * @see com.peltero.backenddatahandler.BECommunication# 
     * getResponseToRequest(BackendSession, BackendRequest)
     */
    public BackendResponse getResponseToRequest(BackendSession bsess, 
	BackendRequest request) throws PelteRoException
    {
	return null;
    }

    /**
     * (non-PKJavaDoc)
     *
     * @see com.peltero.backenddatahandler.BECommunication#
     * createCookie()
     */
    public BackendCookie createCookie()
    {
	return new PcsCookie();
    }

    public boolean logRequestResponse()
    {
	return logRequestResponse;
    }

    /**
     * Makes a connection for the XML request to the backend and returns a
     * reader for the response.
     *
     * @param url backend URL
     * @param cookie PCS cookie to send and update, may be null
     * @param request request to send to the backend
     * @param log Log to which to do any logging operations
     *
     * @return Reader ready for the response
     *
     * @throws PelteRoException
     */
    public Reader getReaderForXMLRequest(String url, PcsCookie cookie,
	String request, Log log) throws PelteRoException
    {
	URL u;
	HttpURLConnection c = null;
	OutputStream out = null;
	InputStream in;

	try
	{
	    u = new URL(url);
	}
	catch (MalformedURLException e)
	{
	    throw new PelteRoException("Invalid Backend URL: " + url,
		e); 
	}

	// Allows up to 6 attempts in all, the first plus 5 retries, 5 seconds apart, so up to 25
	// seconds of waiting before the last IOException is wrapped.
	int numRetries = 5;

	while (true)
	{ 
	    if (numRetries < 0)
		throw new PelteRoException(
		    "Invalid code path in PcsTransport.");

	    try
	    {    
		out = null;
		c = null;
		c = (HttpURLConnection) u.openConnection();
		c.setDoOutput(true);
		c.setDoInput(true);
		c.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_VAL); 

		// The session cookie is sent only after one has been stored from an earlier response.
		if (cookie != null && cookie.getCookie() != null)
		    c.setRequestProperty (COOKIE_HEADER, cookie.getCookie());

		out = c.getOutputStream();
		out.write(request.getBytes()); 

		//listen for a response
		c.getContentLength() ;

		String headerFieldKey;

		// Header keys are scanned from index 1, because index 0 holds the status line. Only the
		// first Set-Cookie value starting with "ENSession" is kept, cut at the first ';'. For
		// example, "ENSession=abc; Path=/" is stored as "ENSession=abc".
		for(int i = 1; (headerFieldKey = c.getHeaderFieldKey(i)) != null; 
		    i++)
		    if (headerFieldKey.equalsIgnoreCase(SET_COOKIE_HEADER))
		    {
			String cookieValue = c.getHeaderField(i);
			// Save the raw new cookie
			if (cookieValue.startsWith("ENSession"))
			{
			    int pos;

			    if ((pos = cookieValue.indexOf(";")) > 0)
				cookieValue = cookieValue.substring(0, pos);

			    if (cookie != null)
				cookie.setCookie(cookieValue);
			    break;
			}
		    }

		in = c.getInputStream();
		// The reader decodes with the platform default charset.
		return new InputStreamReader(in);
	    }
	    catch (IOException e)
	    {
		if (out != null)
		{
		    try
		    {
			out.close();
		    }
		    catch (IOException ignored)
		    {
		    }
		}
		if (c != null)
		    c.disconnect();

		// An IOException at any step, whether connect, write, headers or input, retries the whole
		// request, so the request body is sent again. An interrupt during the wait aborts with an
		// exception.
		if (numRetries > 0)
		{
		    log.warning(e, "PcsTransport", "Connection failed. " +
			"Retrying(" + numRetries + ")...");
		    
		    try
		    {
			Thread.sleep(5000);
		    }
		    catch (InterruptedException ex)
		    {
			throw new PelteRoException("Interrupted while " +
			    "waiting to retry backend connection", ex); 
		    }

		    --numRetries;
		}
		else
		{
		    throw new PelteRoException(e);
		}
	    }
	}
    }
}
