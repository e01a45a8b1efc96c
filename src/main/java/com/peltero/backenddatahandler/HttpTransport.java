/*
 * Sends a backend request as an HTTP/1.0 POST over a raw socket and turns the reply into an
 * XmlMessage. getResponseToRequest opens a Connection for the request URL. obtainReader then
 * writes the headers, any stored cookie and the XML body, checks the status line, collects
 * Set-Cookie headers into the session's HttpCookie and reads the body, and the result is parsed
 * into a DOM element. A StopWatch passed through these calls is punched after sending and after
 * the headers, then attached to the response as the backend wait. The socket is closed in a
 * finally block whether parsing succeeds or fails.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;
import com.peltero.utils.SequenceReader;
import com.peltero.utils.StopWatch;
import com.peltero.xmltranslator.DOMHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import org.w3c.dom.Element;

/**
 * Backend transport that posts XML requests over a plain HTTP socket
 * and parses the XML response.
 */

public abstract class HttpTransport extends BaseTransport {

	/**
	 * This string-based overload always returns null; only the BackendRequest overloads perform a
	 * transfer.
	 */
	public String getResponseToRequest(Log log, String url, String xml) throws PelteRoException {
		return null;
	}

	public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request)
	throws PelteRoException
	{
		Log log = bsess.getLog();
		BackendCookie cookie = bsess.getBackendCookie();
		return getResponseToRequest("DirectTransport", log, cookie, request);
	}
	public BackendResponse getResponseToRequest(String logPrefix, Log log, BackendCookie cookie, BackendRequest request)
		throws PelteRoException 
	{
		Reader reader = null;
		Connection con = null;
		try {
			try {
				StopWatch sw = new StopWatch("Request Duration");
				con = new Connection(request.getUrl());
				// The cookie is cast to HttpCookie, the type that createCookie produces; any other
				// BackendCookie type would raise a ClassCastException here.
				reader = obtainReader(con, logPrefix, log, (HttpCookie)cookie, request,true,sw);
				Element element = DOMHelper.createDocumentFromReader(reader);
				reader.close();
				BackendResponse xmlResponse = new XmlMessage(request,element);
				xmlResponse.setBackendWait(sw);
				return xmlResponse;
			} finally {
			    if (con != null) {
			        /* Always close the socket, even on failure. */
			        if (con.socket != null) con.socket.close();
			    }
			}
		} catch (IOException ioe) {
			// Socket, header and parse I/O failures surface as a PelteRoException wrapping the
			// IOException, and this includes the 4xx/5xx status rejection thrown in obtainReader.
			throw new PelteRoException(ioe);
		}
	}

	static class Connection {
		URL url;
		String path;
		String host;
		int port;
		Socket socket;
		/**
		 * The socket is opened in the constructor, so a bad URL, an unknown host or a refused
		 * connection throws before anything is written. URL.getFile keeps any query string in the
		 * path, and a URL without an explicit port gets port 80.
		 */
		Connection(String urlString) throws java.io.IOException {
			this.url = new URL(urlString);
			this.path = url.getFile();
			this.host = url.getHost();
			this.port = url.getPort();
			if (port==-1) port = 80;
			InetAddress ia = InetAddress.getByName(host);
			socket = new Socket(ia,port);
			socket.setSoTimeout(TIMEOUT);
		}
	}

	private Reader obtainReader(
		Connection con,
		String logPrefix, Log log, 
		HttpCookie httpCookie, 
		BackendRequest request, 
		boolean useCookies,
		StopWatch sw)
	throws 
		java.io.IOException,
		PelteRoException
	{
		String requestString = request.getString();
		// getTransactionName may supply a patched request string to send instead.
		StringBuffer patchedRequest = new StringBuffer();
		getTransactionName(requestString, patchedRequest);
		if(patchedRequest.length() > 0){
			requestString = patchedRequest.toString();
		}
		StopWatch requestOnly = new StopWatch("Timing request");
		requestOnly.start();
		sw.punch();
		requestOnly.stop();
		BufferedWriter writer = new BufferedWriter(
			new OutputStreamWriter(con.socket.getOutputStream()));
		writer.write("POST "+con.path+" HTTP/1.0\r\n");
		writer.write("Host: "+con.host+":"+con.port+"\r\n");
		if (httpCookie!=null && httpCookie.getCookie()!=null) {
			writer.write( httpCookie.getCookie()+"\r\n" );
			log.debugln(Log.BACKEND, 5, httpCookie.getCookie());
		} else {
			log.debugln(Log.BACKEND, 5, "Set-Cookie: none");
		}
		writer.write("Content-Type: text/xml\r\n");
		// byte length in the writer's (default) encoding
		writer.write("Content-Length: " + requestString.getBytes().length + "\r\n");
		writer.write("\r\n");
		writer.write( requestString );
		writer.flush();
		log.debugln(Log.BACKEND, 2, logPrefix+" "+
			buildRequest(request, log, XML_CLIPPED_SIZE));
		if ( logRequestResponse(log) )
			saveRequestAndResponse(log,
				buildRequest(request, log));

		BufferedReader reader
			= new BufferedReader( new InputStreamReader(con.socket.getInputStream()) );
		String line = reader.readLine();
		if (line != null && line.startsWith("HTTP/")) {
			// The status line is split on whitespace. "HTTP/1.1 503 Service Unavailable" gives
			// "503", and its leading 5 gets it rejected; a 2xx or 3xx code passes on to header
			// reading.
			String[] status = line.trim().split("\\s+");
			if (status.length > 1 && (status[1].startsWith("4") || status[1].startsWith("5"))) {
				log.debugln(Log.BACKEND, 2, logPrefix+" HTTP ERROR "+line);
				throw new IOException("Backend returned error status: "+line);
			}
		}
		StringBuffer cookies = new StringBuffer();
		// Header lines are read up to the first empty line. The status line is read here too; an
		// error status (4xx or 5xx) is rejected above.
		while(line!=null && line.length()>0) {
			if( line.regionMatches(true, 0, "Set-Cookie:", 0, 11) ) {
				final int start = 11; // length of "Set-Cookie:"
				// A Set-Cookie without ';' contributes the whole value. "Set-Cookie: SID=abc; Path=/"
				// contributes "SID=abc".
				int end = line.indexOf(';', start);
				if (end<0) end = line.length();
				String cookie = line.substring(start,end).trim();
				// Several Set-Cookie headers are joined with "; ", so "A=1" and "B=2" become "A=1;
				// B=2".
				if (cookies.length()>0) {
					cookies.append("; ");
				}
				cookies.append(cookie);
			}
			line = reader.readLine();
		}
		// The stored value is a complete header line, "Cookie: A=1; B=2", which the next request
		// writes as it stands. When the response sets no cookie, the previous value is kept.
		if (useCookies && cookies.length()>0 && httpCookie!=null) {
			httpCookie.setCookie("Cookie: "+cookies.toString());
		}
		sw.punch();
		String response = null;
		try {
			if (logRequestResponse(log)){
				response = grabResponse(reader, true);
				saveRequestAndResponse(log,
						buildResponseHead(request,requestOnly.total())+
						PKUtils.replaceSubstring(response,     "\n", ""));
			}else{
				response = grabResponse(reader, false);
			}

			log.debugln(Log.BACKEND, 2, logPrefix+" "+
					buildResponseHead(request, requestOnly.total()) +
					((response.length() > XML_CLIPPED_SIZE)
							? (PKUtils.replaceSubstring(response, "\n", "").substring(0,XML_CLIPPED_SIZE))
							: PKUtils.replaceSubstring(response, "\n", "")));
		}
		catch(Exception e){
			String err = buildRequest(request, log);
			log.debugln(Log.BACKEND, 2, logPrefix+" TIMED OUT "+err);
			throw  new PelteRoException("Trouble reading input off socket. "+ err, e);
		}

		return new SequenceReader(new StringReader(response.toString()), reader);

	}

	public BackendCookie createCookie() 
	{ return new HttpCookie(); }


}
