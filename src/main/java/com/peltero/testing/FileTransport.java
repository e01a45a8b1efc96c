/*
 * Acts as a caching transport for XML requests. It reads the request's TransactionName, hashes the
 * full request text with SHA-1, and looks for a file named user_transaction_hash.xml under a cache
 * directory. On a hit it returns that file's text. On a miss it forwards the request through a new
 * CernerTransport2 and stores the reply only if its Status element is Success. SecurityLogin
 * requests are forwarded every time and never stored, and the cache directory is created once when
 * the class loads.
 */
package com.peltero.testing;

import com.peltero.backenddatahandler.BECommunication;
import com.peltero.backenddatahandler.BELoginToken;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerTransport2;
import com.peltero.xmltranslator.DOMHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Element;

public class FileTransport implements BECommunication {
	/**
	 * Cache root; Const.path and "filetransport" are joined here with no separator added between
	 * them.
	 */
	private static String CACHE_DIR = Const.path + "filetransport";
	
	static {
		// create CACHE_DIR, if it doesn't exist
		File dirFile = new File(CACHE_DIR);
		// Runs once at class initialization; if the directory cannot be made, the RuntimeException
		// makes the class fail to load, so no instance ever runs without a cache directory.
		if (!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
				throw new RuntimeException("FileTransport cannot create directory " + CACHE_DIR);
			}
		}
	}

	public static FileTransport getInstance() {
		return new FileTransport();
	}
	
	/**
	 * Identical request text for the same user and transaction always maps to the same file. For
	 * example, user "u1" and transaction "GetX" give CACHE_DIR/u1_GetX_ followed by 40 hex digits
	 * and ".xml".
	 */
	public String getResponseFileName(String userName, String transactionName, String request)
	throws NoSuchAlgorithmException, IOException
	{
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		byte digest[] = messageDigest.digest(request.getBytes("ISO-8859-1"));
		StringBuffer fileName = new StringBuffer();
		fileName.append(CACHE_DIR + System.getProperty("file.separator") + userName + "_"+ transactionName +"_");
		for (int i = 0; i < digest.length; i++) {
			// Masks the signed byte to the range 0..255. A byte of 0x0a gives b = 10, which is
			// padded to "0a" rather than "a", so every digest becomes exactly 40 hex characters.
			int b = (int)digest[i] & 0xff;
			if (b < 0x10) {
				fileName.append('0');
			}
			fileName.append(Integer.toHexString(b));
		}
		fileName.append(".xml");
		// Both paths are resolved canonically, so a user or transaction name containing segments
		// such as "../" that lead out of the cache directory is rejected. The string returned is
		// the non-canonical name.
		File cacheDir = new File(CACHE_DIR).getCanonicalFile();
		File responseFile = new File(fileName.toString()).getCanonicalFile();
		if (!responseFile.getPath().startsWith(cacheDir.getPath() + File.separator)) {
			throw new IOException("FileTransport: response file name is outside " + CACHE_DIR);
		}
		return fileName.toString();
	}

	/**
	 * readLine strips line terminators, so a multi-line file comes back as one string with its
	 * lines joined; FileReader decodes with the platform default charset.
	 */
	private String getResponseFromFile(File responseFile) throws IOException 
	{
		BufferedReader br = new BufferedReader(new FileReader(responseFile));
		String inputLine = null;
		StringBuffer tempBuffer = new StringBuffer();
		while((inputLine = br.readLine()) != null) {
			tempBuffer.append(inputLine);
		}
		br.close();
		return tempBuffer.toString();
	}
	
	public void invalidateCacheEntry(String transactionName) throws PelteRoException {
		
	}

	public void invalidateAllCacheEntries() throws PelteRoException {
		
	}

	public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request)
	throws PelteRoException {
		Log log = bsess.getLog();
		// The session's Log supplies the user whose name becomes part of the cache key.
		String replyStr = getResponseToRequest(log, request.getUrl(), request.getString());
		return new XmlMessage(request, replyStr);
	}
	
	private String getResponseToRequest(Log log, String url, String request)
	throws PelteRoException
	{
		try {
			// The request is parsed only to read TransactionName; a request without one is
			// rejected before any file or network access.
			Element rootElement = DOMHelper.createDocumentFromXMLString(request); 
			String transactionName = DOMHelper.getElementValue(rootElement, "TransactionName");

			if (transactionName == null) {
				throw new PelteRoException("FileTransport: no transaction name");
			}

			// handle SecurityLogin transactions
			if ("SecurityLogin".equals(transactionName)) {
				// Login replies go through on every call and are never written to the cache.
				return new CernerTransport2().getResponseToRequest(log, url, request);	
			}

			File responseFile = 
				new File(getResponseFileName(log.getUser().getUserName(), transactionName, request));
			String response;
			// A hit returns the stored text without contacting the transport at all.
			if (responseFile.exists()) {
				response = getResponseFromFile(responseFile);
			} else {
				CernerTransport2 cernerTransport = new CernerTransport2();
				response = cernerTransport.getResponseToRequest(log, url, request);
				// The reply is parsed to check its Status; anything other than Success is returned
				// but not stored, so the next identical request is forwarded again.
				rootElement = DOMHelper.createDocumentFromXMLString(response); 
				String status = DOMHelper.getElementValue(rootElement, "Status");
				if ("Success".equals(status)) {
					writeResponseFile(responseFile, response);
				}
			}
			return response;
		} catch (NoSuchAlgorithmException ex) {
			// Both checked failures, a missing SHA-1 provider and file or path errors, surface to
			// callers as PelteRoException.
			throw new PelteRoException("FileTransport: ", ex);
		} catch (IOException ex) {
			throw new PelteRoException("FileTransport: ", ex);
		}
	}

	/**
	 * If writing fails, the file is closed and deleted so a truncated reply cannot later be served
	 * as a cache hit; the original exception is then rethrown.
	 */
	void writeResponseFile(File responseFile, String response) throws IOException {
		FileWriter fileWriter = new FileWriter(responseFile);
		try {
			fileWriter.write(response);
			fileWriter.close();
		} catch (IOException ex) {
			try {
				fileWriter.close();
			} catch (IOException ignored) {
			}
			responseFile.delete();
			throw ex;
		}
}

	// BECommunication interface implementation
	public String getResponseToRequest(BELoginToken loginToken, String sCernerUrl, String sUserRequest) 
	throws PelteRoException {
		
		// Not used by this transport; requests go through
		// getResponseToRequest(BackendSession, BackendRequest) above.
		
		return null;
	}
	public BackendCookie createCookie() {
		return null;
	}

}
