/*
 * Carries backend requests to an HTTP service: requests named Brigham.Component, or unnamed, are
 * posted over a plain socket by processRequest, and all others go to a new CernerTransport2.
 * processRequest opens a Connection from the request URL, obtainReader writes the POST, checks the
 * status line, reads the headers and returns a reader over the body, which is parsed into a DOM
 * element before the socket is closed. The timeout and save flag are static, so all instances
 * share them and each construction reloads them from Configuration. With request/response logging
 * on, both are appended to a per-user log file.
 */
package com.peltero.brighams;

import com.peltero.backenddatahandler.BECommunication;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.HttpCookie;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerTransport2;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.SequenceReader;
import com.peltero.xmltranslator.DOMHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import org.w3c.dom.Element;

public class BrighamsTransport
implements BECommunication
{
	/**
	 * Socket read timeout in milliseconds; 0, its value until a transport is constructed, makes
	 * reads wait indefinitely.
	 */
	private static int TIMEOUT = 0;
	private static boolean saveResponses = false;
	/**
	 * Caps debug log excerpts and sets the chunk size of each socket read.
	 */
	private static int XML_CLIPPED_SIZE = 250;
	
	public BrighamsTransport()
	{
		
		TIMEOUT = Configuration.BackendTransportTimeout.getValue();
		saveResponses = Configuration.BackendTransportLogRequestResponse.getValue();
	}
	
	public void invalidateCacheEntry( String transactionName ) throws PelteRoException {}
	
	public void invalidateAllCacheEntries() throws PelteRoException {}
	
	public BackendResponse getResponseToRequest( BackendSession bsess, BackendRequest request ) throws PelteRoException
	{
		if ( request.getTransactionName() == null || request.getTransactionName().equals("Brigham.Component") ) 
		{
			return processRequest(bsess.getLog(), request );
		} 
		else 
		{
			CernerTransport2 ct = new CernerTransport2();
			return ct.getResponseToRequest(bsess, request);
		}
	}
	
	static class Connection
	{
		String path;
		String host;
		int port;
		URL url;
		Socket socket;

		Connection( String urlString )
		throws IOException
		{
			url = new URL( urlString );
			// getFile keeps the path together with any query string, so both go into the POST
			// line.
			path = url.getFile();
			host = url.getHost();
			port = url.getPort();
			// getPort gives -1 when the URL names no port, so such URLs connect to 80 over plain
			// TCP.
			if (port == -1)
			{
				port = 80;
			}
			InetAddress address = InetAddress.getByName(host);
			socket = new Socket(address, port);
			// The socket connects in the constructor, so an unresolvable or refusing host fails
			// here with an IOException.
			socket.setSoTimeout(TIMEOUT);
		}
	}
	public BackendResponse processRequest( Log log, BackendRequest request )
	throws PelteRoException
	{
		Connection con = null;
		Reader reader = null;
		try
		{
			try
			{
				// Parsing happens while the socket is open because the returned reader may still
				// pull body data from it; the finally closes the socket whether parsing succeeds
				// or throws.
				con = new Connection( request.getUrl() );
				reader = obtainReader(con, "DirectTransport", log, request);
				final Element element = DOMHelper.createDocumentFromReader(reader);
				reader.close();
				return new XmlMessage(request, element);
			}
			finally
			{
				if ( con != null && con.socket != null )
				{
					con.socket.close();
				}
			}
		}
		catch ( IOException e )
		{
			// IOExceptions, including the error-status one raised in obtainReader, reach callers
			// as PelteRoException.
			throw new PelteRoException(e);
		}
	}
	
	/**
	 * Opens a stream (connection) to the backend and returns a reader on the HTTP response data.
	 * con must be closed even if there's an exception
	 */
	private Reader obtainReader( Connection con, String logPrefix, Log log, BackendRequest request )
	throws IOException, PelteRoException {
		String requestString = request.getString();
		// A null body is sent as empty, with Content-Length 0.
		if ( requestString == null ) 
		{
			requestString = "";
		}

		
		StringBuffer patchedRequest = new StringBuffer();
				
		
		if ( patchedRequest.length() > 0 ) 
		{
			requestString = patchedRequest.toString();
		}
		
		// Timing starts before the write, so the logged duration covers sending the request and
		// receiving the headers, not the body.
		PKTimestamp begin = new PKTimestamp();
				
		// The writer is never closed here, since closing a socket's output stream closes the
		// socket.
		BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(con.socket.getOutputStream()));
		wr.write("POST "+con.path+" HTTP/1.1\r\n");
		wr.write("Host: "+con.host+":"+con.port+"\r\n");
		wr.write("Connection: Keep-Alive\r\n");
		wr.write("Cache-Control: no-cache\r\n");
		wr.write("Content-Type: application/x-www-form-urlencoded\r\n");
		wr.write("Content-Length: "+requestString.length()+"\r\n");
		wr.write("\r\n");
		wr.write(requestString);
		wr.flush();

		log.debugln( Log.BACKEND, 2, logPrefix+" "+buildRequest(request, log, XML_CLIPPED_SIZE) );
		if(logRequestResponse(log)) { saveRequestAndResponse(log,buildRequest(request,log));}
		BufferedReader rd = new BufferedReader(new InputStreamReader(con.socket.getInputStream()));
		String line = rd.readLine();
		// The status code is the second token: "HTTP/1.1 404 Not Found" gives 404, which starts
		// with 4 and aborts with an IOException. A first line not starting with HTTP/ skips this
		// check and is read as a header.
		if(line!=null&&line.startsWith("HTTP/")){
			String[] status = line.trim().split("\\s+");
			if(status.length>1&&(status[1].startsWith("4")||status[1].startsWith("5"))){
				log.debugln( Log.BACKEND, 2, logPrefix+" HTTP ERROR "+line );
				throw new IOException("Backend returned error status: "+line);
			}
		}
		StringBuffer cookies = new StringBuffer();
		int contentLength = -1;
		// Headers run until the first empty line or end of stream, leaving rd at the start of the
		// body.
		while(line!=null&&line.length()!=0)
		{
			if(line.regionMatches(true,0,"Content-Length:",0,15)){
				// Matching is case-insensitive; an unparsable length is treated as absent (-1).
				try { contentLength = Integer.parseInt(line.substring(15).trim()); } catch(NumberFormatException e) { contentLength = -1; }
			}
			if(line.regionMatches(true, 0, "Set-Cookie:", 0, 11)){
				// 11 is the length of "Set-Cookie:". For example, "Set-Cookie: A=1; path=/" yields
				// "A=1"; a cookie with no ';' contributes the whole value.
				final int start = 11;
				int end = line.indexOf(';',start);
				if(end<0) end = line.length();
				final String cookie = line.substring(start,end).trim();
				if(cookies.length()>0) cookies.append("; ");
				cookies.append(cookie);
			}
			line = rd.readLine();
		}
		
		long duration = begin.elapsed();
		String response=null;
		try
		{
			if(logRequestResponse(log))
			{
				// With logging on and no Content-Length, the whole stream is read to its end; with
				// a length, only the first chunk is read here and the loop below tops it up.
				response = grabResponse(rd,contentLength<0);
				if(contentLength>=0)
				{
					// Content-Length counts bytes, so the chars read are counted in the reader's
					// encoding.
					StringBuffer body = new StringBuffer(response);
					int bytes = response.getBytes().length;
					char[] buf = new char[XML_CLIPPED_SIZE];
					int n = 0;
					while(bytes<contentLength && (n = rd.read(buf,0,buf.length))!=-1)
					{
						body.append(buf,0,n);
						bytes += new String(buf,0,n).getBytes().length;
					}
					response = body.toString();
				}
				saveRequestAndResponse(log, buildResponseHead(request, duration) + PKUtils.replaceSubstring(response,"\n",""));
			}
			else
			{
				// Without logging only the first chunk, up to XML_CLIPPED_SIZE characters, is
				// read; the rest stays in rd.
				response = grabResponse(rd,false);
			}
			log.debugln( Log.BACKEND, 2, logPrefix+" "+buildResponseHead(request, duration) +
					(PKUtils.replaceSubstring(response,"\n","").length()>XML_CLIPPED_SIZE?
							PKUtils.replaceSubstring(response,"\n","").substring(0,XML_CLIPPED_SIZE):
								PKUtils.replaceSubstring(response,"\n","")));
		}
		catch(Exception e)
		{
			String err = buildRequest(request,log);
			log.debugln( Log.BACKEND, 2, logPrefix+" TIMED OUT "+err);
			throw new PelteRoException("Trouble reading input off socket. "+err,e);
		}
		// The returned reader replays the chunk already read, then continues from rd, so the
		// caller sees the full body. A body read whole by its Content-Length is not followed by
		// rd, as a kept-alive socket would never end.
		if(contentLength>=0&&logRequestResponse(log)) return new StringReader(response);
		return new SequenceReader(new StringReader(response.toString()),rd);
	}
	
	
	private boolean logRequestResponse(Log log) throws PelteRoException
	{
		// Either the static configuration flag or the log's own setting turns saving on.
		return saveResponses || log.logRequestResponse();
	}
	
	private String buildRequest(BackendRequest request, Log log) throws PelteRoException {
		StringBuffer request_buf = new StringBuffer();
		request_buf.append(buildRequestHead(request)).append(" Request: \t").append(request.getString());
		return request_buf.toString();
	}
	
	private String buildRequest(BackendRequest request, Log log, int length) throws PelteRoException {
		StringBuffer request_buf = new StringBuffer();
		String body = request.getString();
		request_buf.append(buildRequestHead(request)).append(" Request: \t").append(body != null && body.length() > length ? body.substring(0, length) : body);
		return request_buf.toString();
	}
	
	private String buildRequestHead(BackendRequest request) throws PelteRoException {
		StringBuffer request_buf = new StringBuffer();
		request_buf.append(request.getTransactionName());
		return request_buf.toString();
	}
	
	private String buildResponseHead(BackendRequest request, long duration) throws PelteRoException {
		StringBuffer response_head = new StringBuffer();
		response_head.append(buildRequestHead(request));
		response_head.append(" Response (");
		response_head.append(duration);
		response_head.append(" ms): \t");
		return response_head.toString();
	}
	
	/**
	 * A stream already at its end throws. With all set it keeps reading until read returns -1;
	 * otherwise the single first read is all it returns.
	 */
	private String grabResponse(Reader reader, boolean all)
	throws PelteRoException
	{
		int numChars = 0;
		int bufSize = XML_CLIPPED_SIZE;
		StringBuffer response = new StringBuffer();
		char charsRead[] = new char[bufSize];
		try {
			//use numChars to ensure number of bytes read is positive
			numChars = reader.read(charsRead, 0, bufSize);
			
			if (numChars == -1)
			{
				throw new PelteRoException("Trouble reading input off socket. ");
			}		
			
			response.append(charsRead, 0, numChars);
			
			if(all){
				while(numChars != -1){		
					charsRead = new char[bufSize];	
					numChars = reader.read(charsRead, 0, bufSize); 
					if(numChars > 0)
						response = response.append(charsRead,0,numChars);	
				}
			}
		} catch (IOException e) {
			throw new PelteRoException("Trouble reading input off socket.",e);
		}
		return response.toString();
	}
	
	
	
	/**
	 * Private call to save Xml requests and responses
	 */
	private void saveRequestAndResponse(Log log, String xml) {
		try {
			// Entries go to XmlRequestResponse.log under LOGPATH and the trimmed user name, one
			// trailing newline each.
			String dirString = new StringBuffer().append(Const.LOGPATH).append(System.getProperty("file.separator")).append(log.getUser().getUserName().trim()).toString();
	        File fileObj =  new File(new StringBuffer().append(dirString).append(System.getProperty("file.separator")).append("XmlRequestResponse.log").toString());
	        // A missing directory is created first, and the append-mode FileOutputStream then
	        // creates the file. If mkdirs fails, or the directory exists but the file can't be
	        // created, an error is logged and the entry dropped.
	        if(!fileObj.exists()) {
	          File dirFile = new File(dirString);
	          if(!dirFile.exists()) {
	        	  if(!dirFile.mkdirs()) {
	        		  log.error(null,"CernerTransport.saveRequestAndResponse","Unable to create directories for saving the xml requests and responses.");
	        		  return;
	        	  }
	          } else if (!fileObj.createNewFile()) {
	        	  log.error(null,"CernerTransport.saveRequestAndResponse","Unable to create file for saving the xml requests and responses.");
        		  return;
	          }
	        }
	        FileOutputStream fout = new FileOutputStream(fileObj.getPath(), true);
	        StringBuffer tempBuffer = new StringBuffer();
	        tempBuffer.append(xml);
	        tempBuffer.append("\n");
	        try {
	        	fout.write(tempBuffer.toString().getBytes());
	        } finally {
	        	fout.close();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
	public BackendCookie createCookie() {
		return new HttpCookie();
	}
}
