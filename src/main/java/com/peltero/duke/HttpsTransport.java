/*
 * Sends each backend XML request as an HTTP POST using the commons-httpclient library and returns
 * the response body, wrapped in an XmlMessage. getResponseToRequest times the call on the
 * request's stopwatch and hands it to getResp. getResp first puts a TransactionId into the
 * request, may redirect to a URL taken from an "sURL" cookie, and posts the body with the
 * session's HttpsCookie cookies. It then strips characters that are not allowed in XML, logs a
 * clipped copy, and stores the first response's cookies back into the session cookie. When
 * enabled, the full request and response are also appended to a ".txt" file beside the log file.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BECommunication;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StopWatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Security;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.xerces.util.XMLChar;

/**
 * Obtains a response from the backend via URL. It complies with the
 * BeCommunication interface.
 *
 *
 * make sure the system property javax.net.debug to some value
 * to print the ssl debus msgs in console.
 */

public class HttpsTransport implements BECommunication {

   /**
    * When true, every request and response is saved whatever the log setting says; it is only read
    * by logRequestResponse.
    */
   private static boolean saveResponses = false;
   /**
    * Largest number of characters of a request or response shown in the level-2 debug lines.
    */
   private static final int XML_CLIPPED_SIZE = 250;

   public HttpsTransport() {
      // Changes JVM-wide security and URL-handler settings, and every new instance repeats this
      // step.
      Security.addProvider(Security.getProvider("SunJSSE"));
      System.getProperties().setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
   }


   /**
    * No cache is kept, so there is nothing to invalidate.
    */
   public void invalidateCacheEntry(String transactionName)
           throws PelteRoException {
   }


   /**
    * No cache is kept, so there is nothing to invalidate.
    */
   public void invalidateAllCacheEntries()
           throws PelteRoException {
   }


   /**
    * Sends request to backend server via URL connection
    */
   public BackendResponse getResponseToRequest(BackendSession bsess,
                                               BackendRequest request)
           throws PelteRoException {
      // setting sw for backendwait -- if not donot create else add to it
      StopWatch sw = request.getBackendWait();
      // Reuses the request's stopwatch so backend wait time adds up across calls; a new stopwatch
      // is made only when the request has none.
      if (sw == null) sw = new StopWatch("Request Duration");

      // The cast needs the session cookie to be the HttpsCookie made by createCookie.
      BackendResponse response = new XmlMessage(request, getResp(request, bsess.getLog(), (HttpsCookie) bsess.getBackendCookie(), sw));
      response.setBackendWait(sw);
      return response;
   }


   /**
    * get response from backend
    */
   private String getResp(BackendRequest request, Log log, HttpsCookie cookie, StopWatch sw)
           throws PelteRoException {

      // Runs before logging and before request.getString() is posted, so both the log and the body
      // carry the TransactionId.
      updateTransactionIdInTransaction(request);
      log.debugln(Log.BACKEND,
              2,
              " HttpsTransport " + buildRequest(request, log, XML_CLIPPED_SIZE));

      // The saved copy is the full, unclipped request, cleaned with the user's password.
      if (logRequestResponse(log)) {
         saveRequestAndResponse(log,
                 buildRequest(request, log));
      }
      String urlStr = request.getUrl();

      // An "sURL" cookie overrides the request URL with its URL-decoded value; if there are
      // several, the last one wins.
      if (cookie.getCookies() != null) {
         for (int i = 0; i < cookie.cookies.length; i++) {
            Cookie cooky = cookie.cookies[i];
            if (((NameValuePair) cooky).getName().equals("sURL")) {
               urlStr = URLDecoder.decode(((NameValuePair) cooky).getValue());
            }
         }
      }

      if (cookie.getCookies() != null) {
         // Only when the URL was overridden, each cookie's domain is set to the new host so
         // HttpState sends it there. For example, a cookie for host a with sURL pointing at host b
         // gets domain b.
         if (!urlStr.equals(request.getUrl())) {
            for (int i = 0; i < cookie.getCookies().length; i++) {
               Cookie cooky = cookie.cookies[i];
               try {
                  URL ur = new URL(urlStr);
                  if (!cooky.getDomain().equals(ur.getHost())) {
                     cooky.setDomain(ur.getHost());
                     System.out.println("Setting Domain :" + ur.getHost() + " After Setting :" + cooky.getDomain());
                  }

               }
               catch (MalformedURLException e) {
                  // A decoded sURL that is not a valid URL aborts the call as a PelteRoException.
                  throw new PelteRoException(e);
               }

            }
         }

      }

      String responseBodyAsString = "";
      HttpMethodBase method = null;

      // requestOnly times just this HTTP exchange and feeds the saved response head, while sw is
      // punched before the post and after the body is read.
      StopWatch requestOnly = new StopWatch("Timing request");
      log.debugln(Log.BACKEND, 2, " HttpsTransport Url" + urlStr);
      method = new PostMethod(urlStr);

      try {
         requestOnly.start();
         sw.punch();
         ((EntityEnclosingMethod) method).setRequestBody(request.getString());
         // Each call uses a fresh HttpState and HttpClient, so only the session cookie carries
         // cookies between calls.
         HttpState initialState = new HttpState();

         if (cookie.getCookies() != null) {
            initialState.addCookies(cookie.getCookies());
            log.debugln(Log.BACKEND, 5, cookie.getCookiesAsString());
         } else {
            log.debugln(Log.BACKEND, 5, "Set-Cookie: none");
         }

         int contentLen = request.getString().length();
         ((EntityEnclosingMethod) method).setRequestContentLength(contentLen);


         HttpClient httpclient = new HttpClient();
         httpclient.setState(initialState);
         int result = httpclient.executeMethod(method);
         log.debugln(Log.BACKEND, 5, "Response status code: " + result);
         // Any status of 400 or above becomes an IOException, which is wrapped below; the finally
         // block still releases the connection.
         if (result >= 400) {
            throw new IOException("Backend returned error status: " + result);
         }


         responseBodyAsString = method.getResponseBodyAsString();
         sw.punch();
         requestOnly.stop();

         // remove invalid chars in responsebodyasstring
         StringBuffer newFBuffer = new StringBuffer(responseBodyAsString.length());
         // Characters that XMLChar reports as invalid are dropped so the body can be parsed as
         // XML; all other characters keep their order.
         for (int i = 0; i < responseBodyAsString.length(); i++) {
            char c = responseBodyAsString.charAt(i);
            if (!XMLChar.isInvalid(c)) {
               newFBuffer.append(c);
            }
         }
         responseBodyAsString = newFBuffer.toString();
         int responseLength = responseBodyAsString.length();
         // Logs at most the first 250 characters, or the whole body when it is shorter.
         log.debugln(Log.BACKEND,
                 2,
                 " HttpsTransport " +
                 responseBodyAsString.substring(0,
                         responseLength > XML_CLIPPED_SIZE ? XML_CLIPPED_SIZE : responseLength));

         // Newlines are removed so each saved response takes a single line in the file.
         if (logRequestResponse(log)) {
            saveRequestAndResponse(log,
                    buildResponseHead(request, requestOnly.total()) + PKUtils.replaceSubstring(responseBodyAsString, "\n", ""));

         }

         // Cookies are captured only when the session cookie has none yet, so cookies from later
         // responses are not stored.
         if (cookie.getCookies() == null) {
            cookie.setCookies(httpclient.getState().getCookies());
         }

      }
      catch (PelteRoException e) {
         // Both exception types are wrapped in a new PelteRoException, so callers only ever see
         // PelteRoException from the exchange.
         throw new PelteRoException(e);
      }
      catch (IOException e) {
         throw new PelteRoException(e);
      }
      finally {
         // Runs on success and on failure, so the connection is returned after every post.
         method.releaseConnection();
      }
      return responseBodyAsString;
   }


   /**
    * This method will make sure that the trasnaction id is set .
    */
   private void updateTransactionIdInTransaction(BackendRequest request)
           throws PelteRoException {
      // If the text "TransactionId" appears nowhere in the request, a TransactionId element is
      // inserted right after the closing TransactionName tag. For example,
      // "<TransactionName>X</TransactionName>" with id 42 becomes
      // "<TransactionName>X</TransactionName><TransactionId>42</TransactionId>". The check is a
      // plain substring search, so any occurrence of the text counts.
      StringBuffer strff = new StringBuffer(request.getString());
      String str = request.getString();
      int startInd = str.indexOf("TransactionId");
      if (startInd < 0) {
         int ss = str.indexOf("</TransactionName>");
         strff.insert(ss + "</TransactionName>".length(),
                 "<TransactionId>" + request.getId() + "</TransactionId>");
      }
      // The string is written back even when nothing was inserted.
      request.setString(strff.toString());
   }


   /**
    * check the Log if request/response needs to be logged.
    */
   private static boolean logRequestResponse(Log log) throws PelteRoException {
      // Saving is on when either the static switch or the log's own setting asks for it.
      if (saveResponses) return true;
      if (log.logRequestResponse()) return true;
      return false;
   }


   /**
    * Build the saved XML. Build complete request--dump complete XML.
    */
   private static String buildRequest(BackendRequest request, Log log) throws PelteRoException {
      // Builds the full request text for the saved file, cleaned using the current user's
      // password.
      return request.toShortString() +
              " Request: " + request.getUrl() + "\t" +
              request.getCleanedString(log.getUser().getPassword());

   }

   /**
    * Same text as the other overload, but cut to the given length for the debug line.
    */
   private static String buildRequest(BackendRequest request, Log log, int length) throws PelteRoException {
      return request.toShortString() +
              " Request: " + request.getUrl() + "\t" +
              request.getCleanedString(log.getUser().getPassword(), length);

   }


   /**
    * Produces the HttpsCookie type that getResponseToRequest casts the session cookie to.
    */
   public BackendCookie createCookie() {
      return new HttpsCookie();
   }


   /**
    * Appends one timestamped entry per call. Any failure is printed and swallowed, so saving can
    * never break a backend request.
    */
   private void saveRequestAndResponse(Log log, String xml) {
      try {
         File fileObj = makeFile(log);
         if (!fileObj.exists()) {
            // If the file cannot be created, an error is logged and the entry is skipped.
            if (!fileObj.createNewFile()) {
               log.error(null, "Https.saveRequestAndResponse",
                       "Unable to create file for saving the xml requests and responses.");
               return;
            }
         }

         // The true argument opens the file in append mode, so earlier entries are kept.
         FileOutputStream fout = new FileOutputStream(fileObj.getPath(), true);
         try {
            StringBuffer tempBuffer = new StringBuffer();
            tempBuffer.append("[" + PKTimestamp.newInstance().toTimeString() + "] ");
            tempBuffer.append(xml);
            tempBuffer.append("\n");

            // getBytes() encodes with the platform default charset.
            fout.write(tempBuffer.toString().getBytes());
         } finally {
            fout.close();
         }

      }
      catch (Exception e) {
         e.printStackTrace();
      }

   }// end of method



   /**
    * returns the file for saving the requests and responses, next to the log file
    */
   private static File makeFile(Log log) {

      // Uses the log file's name with the first ".log" and everything after it replaced by ".txt",
      // in the same directory. For example, "logs/server.log.1" becomes "logs/server.txt". A name
      // with no ".log", or one that starts with it, is kept unchanged.
      File logFile = new File(log.getFilename());
      String name = logFile.getName();
      int i = name.indexOf(".log");
      if (i > 0) {
         name = name.substring(0, i) + ".txt";
      }
      return new File(logFile.getParentFile(), name);
   }


   /**
    * Build the response head.
    */
   private static String buildResponseHead(BackendRequest request, long duration) {
      // Prefix written before a saved response, holding the request summary and the duration in
      // milliseconds.
      return request.toShortString() +
              " Response (" + duration + " ms): \t"
              ;

   }
}
