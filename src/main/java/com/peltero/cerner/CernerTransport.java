package com.peltero.cerner;

import com.peltero.backenddatahandler.BECommunication;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.HttpCookie;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * <p/> Encapsulates all the details of getting bits from Cerner to observe BE encapsulation. XML requests are posted
 * to the Cerner server over HTTP or HTTPS and the replies are read back as strings.
 */
public class CernerTransport implements BECommunication {
    
    /**
     * Cleans up the xml string received from Cerner by removing all ignorable characters, newlines and tabs.
     *
     * @param inputString incoming xml string from Cerner
     * @return cleaned up string
     */
    public static String convertIntoPlainString(String inputString) {
        // Drops identifier-ignorable characters (control characters other than whitespace, and
        // format characters), plus newlines and tabs. Carriage returns and spaces are kept, so
        // "<a>\n\t<b/>" becomes "<a><b/>" but "<a>\r\n<b/>" becomes "<a>\r<b/>".
        char[] temp = inputString.toCharArray();
        // The output is never longer than the input, so the input length is enough capacity.
        StringBuffer tempBuffer = new StringBuffer(inputString.length());
        for (int i = 0; i < temp.length; i++) {
            if (!(Character.isIdentifierIgnorable(temp[i]))
                    && (temp[i] != '\n' && temp[i] != '\t')) {
                tempBuffer.append(temp[i]);
            }
        }
        
        return tempBuffer.toString();
    }
    
    /**
     * Cleans up the xml string received from Cerner by removing all ignorable characters.
     *
     * @param inputString incoming xml string from Cerner
     * @return cleaned up string
     */
    public static String removeIgnorable(String inputString) {
        char[] temp = inputString.toCharArray();
        StringBuffer tempBuffer = new StringBuffer(inputString.length());
        for (int i = 0; i < temp.length; i++) {
            // Newlines and tabs are not identifier-ignorable, so unlike convertIntoPlainString
            // they stay in the result.
            if (!(Character.isIdentifierIgnorable(temp[i]))) {
                tempBuffer.append(temp[i]);
            }
        }
        return tempBuffer.toString();
    }
    
    /**
     * Constructs a new CernerTransport instance.
     */
    public CernerTransport() {
    }
    
    /**
     * Posts an XML request to Cerner and returns the reply. The request is retried up to five times when an
     * IOException occurs.
     *
     * @param log        A PelteRo log object to be used for debugging/info/error logging.
     * @param httpCookie cookie for the request
     * @param sCernerUrl url of the cerner server
     * @param sCernerXML XML to be sent to cerner
     * @return String Response from Cerner
     * @throws PelteRoException This exception is all-encompassing.
     */
    public String getResponseToRequest(Log log, HttpCookie httpCookie, String sCernerUrl, String sCernerXML) throws PelteRoException {
        
        // The provider and the handler property apply to the whole JVM and affect every URL opened
        // afterwards, not only this call.
        if (sCernerUrl.startsWith("https")) {
            Security.addProvider(Security.getProvider("SunJSSE"));
            System.getProperties().setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        }
        int retryAttempt = 0;
        ArrayList cookies = null;
        StringBuffer tempBuffer = new StringBuffer();
        int maxAttempts = 5;
        boolean success = false;
        Exception timeoutException = null;
        HttpURLConnection connectionToCerner = null;
        InputStream in = null;
        OutputStream out = null;

        // Each pass opens a new connection. The loop ends at the first successful attempt or after
        // five failed ones.
        while (retryAttempt < maxAttempts && !success) {
            retryAttempt++;
            // Only the IOException handler clears this flag. Any other exception leaves the loop
            // at once, without a retry.
            success = true;
            // drop any partial reply left over from a failed attempt
            tempBuffer.setLength(0);
            try {
                URL cerner = new URL(sCernerUrl);
                connectionToCerner = (HttpURLConnection) cerner.openConnection();
                if (connectionToCerner instanceof HttpsURLConnection) {
                    System.out.println("open SSL connection.");
                    SSLSocketFactory sslSF = (SSLSocketFactory)SSLSocketFactory.getDefault();
                    ((HttpsURLConnection)connectionToCerner).setSSLSocketFactory(sslSF);
                }
                connectionToCerner.setDoInput(true);
                connectionToCerner.setDoOutput(true);
                connectionToCerner.setRequestMethod("POST");
                connectionToCerner.setRequestProperty("Content-Type", "text/xml");
                
                // The cookie list is local to this call and filled only once a reply's headers
                // were read. Cookies are therefore sent only on a retry, joined as "A=1;B=2".
                if ((BERepository.getInstance().isUseCookies()) && (cookies != null)) {
                    StringBuffer sendCookieBuffer = new StringBuffer();
                    
                    for (int i = 0, size = cookies.size(); i < size; i++) {
                        sendCookieBuffer.append((String) cookies.get(i));
                        if (size > (i + 1)) {
                            sendCookieBuffer.append(";");
                        }
                    }
                    connectionToCerner.setRequestProperty("Cookie", sendCookieBuffer.toString());
                }

                // The length is the ISO-8859-1 byte count, which matches the bytes written below.
                // Characters outside that charset become one '?' byte each.
                connectionToCerner.setRequestProperty("Content-length", sCernerXML.getBytes("ISO-8859-1").length + "");
                out = connectionToCerner.getOutputStream();
                out.write(sCernerXML.getBytes("ISO-8859-1"));
                out.flush();
                // Nulled after closing so the cleanup block does not close it a second time.
                out.close();
                out = null;

                log.debugln(Log.BACKEND, 5, "CernerTransport: request sent, obtaining input stream");
                in = connectionToCerner.getInputStream();
                log.debugln(Log.BACKEND, 5, "CernerTransport: got input stream, checking cookies");

                // get the cookies
                if (cookies == null) {
                    cookies = new ArrayList();
                    // Header index 0 is the status line, whose key is null, so the scan starts at
                    // 1. It stops at the first missing key. Only the name=value part before the
                    // first ';' of each Set-Cookie is kept.
                    for (int n = 1;; n++) {
                        String headerFieldKey = connectionToCerner.getHeaderFieldKey(n);
                        if (headerFieldKey == null)
                            break;
                        if (headerFieldKey.equalsIgnoreCase("Set-Cookie")) {
                            String cookie = connectionToCerner.getHeaderField(n);
                            int i = cookie.indexOf(";");
                            if (i != -1) {
                                cookie = cookie.substring(0, cookie.indexOf(";"));
                            }
                            cookies.add(cookie);
                        }
                    }
                }

                // read the whole reply
                log.debugln(Log.BACKEND, 5, "CernerTransport: reading reply");
                // Each byte is widened to a char unchanged, which is the ISO-8859-1 mapping. A
                // multi-byte UTF-8 character arrives as several chars.
                for (int ch = in.read(); ch != -1; ch = in.read()) {
                    tempBuffer.append((char) ch);
                }
                in.close();
                in = null;
                log.debugln(Log.BACKEND, 5, "CernerTransport: end of input stream reached");
            } catch (IOException e) {
                // The request XML is logged with the error. The last exception is kept for the
                // message thrown once all attempts fail.
                log.error(e, "Request to Cerner", sCernerXML);
                success = false;
                timeoutException = e;
                // release this attempt's streams and connection before the next attempt
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException f) {
                    // ignored, the attempt is retried
                }
                in = null;
                out = null;
                if (connectionToCerner != null)
                    connectionToCerner.disconnect();
            } finally {
                // clean-up
                try {
                    // Closing happens here only after a successful attempt. A failure to close
                    // then ends the call with PelteRoException rather than another attempt.
                    if (success) {
                        if (in != null)
                            in.close();
                        if (out != null)
                            out.close();
                        if (connectionToCerner != null)
                            connectionToCerner.disconnect();
                    }
                } catch (IOException f) {
                    throw new PelteRoException("CernerTransport:getResponseToRequest()", f);
                }
            }
            if (success) {
                String response = tempBuffer.toString();
                // Request and reply are written to the per-user log only when this configuration
                // flag is on.
                if(Configuration.BackendTransportLogRequestResponse.getValue()){
                    saveRequestAndResponse(log,sCernerXML,response);
                }
                return response;
            }

        }

        // Reached only when every attempt ended in IOException, so retryAttempt equals maxAttempts
        // here.
        throw new PelteRoException("CernerTransport:getResponseToRequest():Exception occured while getting the data from cerner after " + retryAttempt + " attempts.\n" + timeoutException);
    }

    /**
     * Important method to save request in xml format in file.  This file is useful for debugging the back end issues.
     * Now this feature can be turned on off using configuration parameter.
     *
     * @param log      log object giving the current user
     * @param request  the xml request sent
     * @param response the reply received
     */
    private void saveRequestAndResponse(Log log,String request,String response){
        try{
            // One file per user, LOGPATH/<trimmed user name>/XmlRequestResponse.log, appended to
            // on every logged call.
            String dirString = Const.LOGPATH+System.getProperty("file.separator")+log.getUser().getUserName().trim();
            File fileObj = new File(dirString+System.getProperty("file.separator")+"XmlRequestResponse.log");
            // When the directory is missing it is created and the file is left for the stream to
            // create. When the directory exists, the file is created here. Either failure skips
            // logging for this call.
            if(!fileObj.exists()){
                File dirFile = new File(dirString);
                if(!dirFile.exists()){
                    boolean success = dirFile.mkdirs();
                    if(!success){
                        log.error(null,"CernerTransport.saveRequestAndResponse","Unable to create directories for saving the xml requests and responses.");
                        return;
                    }
                }else{
                    boolean success = fileObj.createNewFile();
                    if(!success){
                        log.error(null,"CernerTransport.saveRequestAndResponse","Unable to create file for saving the xml requests and responses.");                        
                        return;
                    }
                }                
            }
            // Opened in append mode so earlier request/response pairs are kept.
            FileOutputStream fout = new FileOutputStream(fileObj.getPath(),true);            
            //make a proper format for saving the request and response.
            StringBuffer tempBuffer = new StringBuffer();
            tempBuffer.append("\n [Request] \n");
            tempBuffer.append(request);
            tempBuffer.append("\n [Response] \n");
            tempBuffer.append(response);            
            // Encoded with the platform default charset.
            try {
                fout.write(tempBuffer.toString().getBytes());
            } finally {
                fout.close();
            }
        }catch(Exception e){
            // Any failure is printed and swallowed, so logging can never fail the request itself.
            e.printStackTrace();            
        }        
    }

    /**
     * Invalidate cache entry for a single transaction.  Allows individual transaction caches to be cleared.
     *
     * @param transactionName Name of transaction to be removed.
     * @throws com.peltero.central.PelteRoException
     *          General Exception
     */
    public void invalidateCacheEntry(String transactionName) throws PelteRoException {
        //no action required for cerner back end.
    }
    
    /**
     * Invalidate cache for all transactions.
     *
     * @throws com.peltero.central.PelteRoException
     *          General Exception
     */
    public void invalidateAllCacheEntries() throws PelteRoException {
        //no action required for cerner back end.
    }

    /**
     * Generic method for transport layer communication. Not supported by this transport; always returns null.
     *
     * @param bsess   The backend session.
     * @param request The backend request to send out to the back end.
     * @return null
     * @throws com.peltero.central.PelteRoException
     *          Exception encountered while communicating with back end system.
     */
    public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request) throws PelteRoException {
        return null;
    }

    /**
     * creates and returns HttpCookie object.
     *
     * @return httpCookie HttpCookie object
     */
    public BackendCookie createCookie() {
        HttpCookie httpCookie = new HttpCookie();
        return httpCookie;
    }
}
