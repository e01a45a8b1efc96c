/*
 * Turns a backend request into a parsed XML response by sending its payload over a raw socket and
 * wrapping the cleaned reply. The static block binds every transaction's URL to a site-specific
 * setting before any request runs. getResponseToRequest reads the transaction name and payload,
 * serves cacheable transactions from the cache when it can, and otherwise calls handleRequest.
 * handleRequest opens a fresh socket for each attempt, holds a named pool resource keyed by the
 * URL while it talks, and retries empty or truncated replies. Results of cacheable transactions
 * are cached only when they were fetched, not when they were served from the cache.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.BaseTransport;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.Personnel;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StopWatch;
import com.peltero.xmltranslator.DOMHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Date;

import org.w3c.dom.Element;

public class MagicTransport extends MeditechTransport {
    private static String LogPrefix = "MagicTransport";

    // Define site-specific configuration information for this transport.
    public static Configuration.SiteSpecificGroup Magic = new Configuration.SiteSpecificGroup(MeditechBackend.Meditech, "Magic");

	static {
		// Now fill in magic specific values of the transaction map
        // Define the base URL to use for each transaction.
		TransactionMap.Entry[] map = MeditechBackend.transactionMap.toArray();
		for( int i=0; i<map.length; i++)
		{
			// Each entry's URL becomes a critical site-specific string under the Magic group,
			// keyed by that entry's preference name, so URLs come from site configuration rather
			// than code.
			map[i].setUrl( new Configuration.CriticalString( Magic, map[i].getPreferenceName(), map[i].getPreferenceDescription() ) );
		}			
	}
	
    public static final int MAX_RETRIES = 10;

    // Handle request and return appropriate XML based on the BackendRequest
    public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request)
	throws PelteRoException
    {
	Log log = bsess.getLog();
	BackendCookie cookie = bsess.getBackendCookie();
	return getResponseToRequest(LogPrefix, log, cookie, request);
    }	
    
	/**
	 * Cache lookup comes first; the two logging calls still run on a cache hit, but timing and the
	 * socket call are skipped, leaving requestOnly at its unstarted total.
	 */
	public BackendResponse getResponseToRequest( String logPrefix, Log log, BackendCookie cookie, BackendRequest request)
			throws PelteRoException {
		String response = null;
		String rawResponse = null;
		boolean usedCache = false;

		if (request == null)
			return null;
		String requestString = DOMHelper.getElementValue(request.getElement(), MeditechHandler.PAYLOAD_ELEMENT);
		
		String transactionName = DOMHelper.getElementValue( request.getElement(), MeditechHandler.TRANSACTION_NAME_ELEMENT );

		if( isCacheableRequest( transactionName ) ) 
		{
			response = getCachedResponse( transactionName );
			if(response != null) 
				usedCache = true;
		}
		
		log.debugln(Log.BACKEND, 2, logPrefix + " " + 
				buildRequest(request, log, BaseTransport.XML_CLIPPED_SIZE));
		
		if ( BaseTransport.logRequestResponse(log))
			saveRequestAndResponse(log, buildRequest(request, log));

		// Formatting happens after the request has been logged, so the logs show the request as
		// built, not the wire string.
		requestString = formatRequestString(requestString);

		StopWatch sw = request.getBackendWait();
		StopWatch requestOnly = new StopWatch("Timing Request");
		if(response == null)
		{
			requestOnly.start();
			// The two punches bracket only the network call, so the shared backend-wait watch
			// records time spent waiting on the backend.
			sw.punch();
			
			try {
				rawResponse = handleRequest(request.getUrl(), requestString);
			} catch (java.lang.InterruptedException ie) {
				throw new PelteRoException("Interrupt handling request in MagicTransport",ie);
			}
			sw.punch();
			requestOnly.stop();
			
			if (rawResponse != null) { 
				response = MeditechUtils.cleanupXML(rawResponse, log, logPrefix);
			} 
			// Covers both a null reply from handleRequest (every attempt was empty) and cleanup
			// that yields null.
			if (response == null)
				throw new PelteRoException("No response from M3 in MagicTransport");
		}
				
		if ( BaseTransport.logRequestResponse(log))
			saveRequestAndResponse(log, buildResponseHead(request, requestOnly.total()) + PKUtils.replaceSubstring(response, "\n", ""));
		log.debugln(Log.BACKEND, 2, logPrefix + " " +
			buildResponseHead(request, requestOnly.total()) + 
			(response.length() > BaseTransport.XML_CLIPPED_SIZE ? 
		      PKUtils.replaceSubstring(response, "\n", "").substring(0, BaseTransport.XML_CLIPPED_SIZE) : PKUtils.replaceSubstring(response, "\n", "")));

		Element element = DOMHelper.createDocumentFromXMLString(response);
		BackendResponse r = new XmlMessage(request, element);

		if(!usedCache) 
		{
			// A response that came from the cache is never written back, so cache entries are only
			// replaced by live replies.
			if( isCacheableRequest( transactionName ) ) 
			{
				cacheResponse( transactionName, response );
			}
		}
		
		r.setBackendWait( sw );

		return r;
	}

    static Socket openUrl(String urlString) throws IOException
	{
		URL 		url = new URL(urlString);
		String 		file = url.getFile();
		String 		host = url.getHost();
		int 		port = url.getPort();
		InetAddress inetAddress;
		Socket		socket;

		if (port == -1)
		{
		    port = 80;
		}
		      
		inetAddress = InetAddress.getByName(host);
		socket = new Socket(inetAddress, port);
		// A read that stalls past TIMEOUT raises an IOException, which handleRequest's retry path
		// then handles.
		socket.setSoTimeout( BaseTransport.TIMEOUT );   // Prevents run away sockets.
		
	        return socket;
	}

	/*
	 * Sends the request to M3 and reads the reply, retrying on
	 * early I/O errors and on empty or truncated responses.
	 */
	
   public static String handleRequest(String url, String request) throws PelteRoException, InterruptedException
    {
		Socket			socket = null;
		BufferedWriter	writer = null;
		BufferedReader	reader = null;
		String response = null;
		int             retries = MAX_RETRIES;
		NamedResourcePool.Resource  connectionLock = null;
		boolean			responseok = false;
		// The post-decrement makes retries 9 on the first attempt, so at most MAX_RETRIES (10)
		// attempts run.
		while (!responseok && retries-- > 0)
		{
			try {
				connectionLock = NamedResourcePool.getNamedResource(url, MeditechBackend.ServletPoolSize.getValue());
			    socket = MagicTransport.openUrl(url);
			    reader = new BufferedReader(	new InputStreamReader (socket.getInputStream()));
			    writer = new BufferedWriter(new OutputStreamWriter (socket.getOutputStream()));
			    writer.write(request);
			    writer.flush();
			    response = PKUtils.readerToString(reader,0);
			} catch (IOException e)
			{
				// Attempts one to three log and retry (retries 9, 8, 7); an IOException on the
				// fourth attempt (retries 6) is rethrown.
				if (retries > MAX_RETRIES - 4)
					System.err.println(new java.util.Date() + ": exception reading " +
					  "from M3; maybe retrying: " + e);
				else throw new PelteRoException(e);
			} finally
			{
				// The pool resource is released after every attempt, before the sleep below, so a
				// waiting retry does not hold it.
				if (connectionLock != null) {
					NamedResourcePool.freeResource(connectionLock);
					connectionLock = null;
				}
				try {if (reader != null) reader.close();} catch (Exception e) {};
				try {if (writer != null) writer.close();} catch (Exception e) {};
				try {if (socket != null) socket.close();} catch (Exception e) {};
			}
			if (response == null || response.equals(""))
			{
				// Empty replies are retried until the attempts run out; the loop then ends and the
				// null or empty response is returned.
				Thread.sleep(100);
				// This sometimes happens, and it's hard to know why.
				// But the solution is just to try again and go on with
				// life.
				if (retries > 0)
					System.err.println(new java.util.Date() + ": null response from M3; " +
					  "retrying");
				else System.err.println(new java.util.Date() + ": null response from M3; " +
					  "aborted after ten retries");
				continue;
			}
			// See if we can detect truncated responses.
			int ix = response.indexOf("</ReplyMessage>", response.length() - 17);
			if (ix == -1)
			{
				// Only the first attempt (retries 9) retries a truncated reply; a later truncated
				// reply is accepted and returned as is.
				if (retries > MAX_RETRIES - 2)
					System.err.println(new java.util.Date() + ": truncated response " +
					  "from M3; retrying");
				else {
					System.err.println(new java.util.Date() + ": truncated response " +
					  "from M3; already retried");
					responseok = true;
				}
				continue;
			}
			responseok = true;  // we got here, we have to hope response is ok
		};
		return response;
   }

   public void addConsultOrder(Transaction trans, Personnel receiver, Personnel sender, Account account, SemanticStack ss) throws PelteRoException
   {
       // Every call ends in this exception, so callers of this transport get no consult order
       // added or removed.
       throw new PelteRoException("Not implemented");
   }

   public void removeConsultOrder(Transaction trans, Personnel user, Account account, AccountPrsnlRelationship rel, SemanticStack ss) throws PelteRoException
   {
       throw new PelteRoException("Not implemented");
   }

   /**
    * Sends one fixed login-style request to a hard-coded address and prints the raw reply, without
    * going through the transaction map.
    */
   public static void main(String args[]) throws Exception {
	String url = "http://203.0.113.3:5001";
	String request = "Login|TERM-01|USER01";
	String response = handleRequest(url, request);
	System.out.println("response: " + response);
   }
}
