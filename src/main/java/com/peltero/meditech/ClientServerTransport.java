/*
 * Sends Meditech requests over a client/server route in two ways. getResponseToRequest answers
 * cacheable transactions from a cache. Otherwise it hands the payload to a VmagicManager for the
 * URL's path and port, logs the exchange, and wraps the reply XML in an XmlMessage that carries
 * the request's stopwatches. Consult order adds and removes build a pipe-delimited script request
 * and pass it to scriptedRequest. That method writes it through a ClientServerScriptingInterface
 * on the fixed request and response directories and retries until the reply reads Success.
 * Failures there are rethrown as the add- or remove-specific exceptions.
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
import com.peltero.central.PelteRoExternalScriptException;
import com.peltero.central.PelteRoPatientAddFailedException;
import com.peltero.central.PelteRoPatientRemoveFailedException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.Personnel;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.StopWatch;
import com.peltero.xmltranslator.DOMHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.w3c.dom.Element;

/**
 * This transport handles using the client / server protocol to communicate with
 * Meditech, instead of the web service.
 */
public class ClientServerTransport extends MeditechTransport
{
    /**
     * Log line prefix used by the session overload of getResponseToRequest and by the consult add
     * and remove paths.
     */
    private static String LogPrefix = "ClientServerTransport" ;
    /**
     * Request directory for scripted requests; it is also prefixed to the request text in the
     * XmlMessage that scriptedRequest builds for logging.
     */
    private static String REQUEST_PATH = "C:" + File.separator + "ClientSite"
        + File.separator + "TestRequest";
    /**
     * Directory polled for the .RSP reply file that matches each request file.
     */
    private static String RESPONSE_PATH = "C:" + File.separator + "ClientSite"
        + File.separator + "TestResponse";
    

    /**
     * Send the request using the session's log and backend cookie.
     */
    public BackendResponse getResponseToRequest(BackendSession bsess,
        BackendRequest request) throws PelteRoException {
        // The session supplies both the log and the cookie, so the four-argument overload holds
        // all the logic.
        Log log = bsess.getLog() ;
        BackendCookie cookie = bsess.getBackendCookie() ;
        return getResponseToRequest(LogPrefix, log, cookie, request) ;
    }

    /**
     * The cookie is not read here. The steps run in a fixed order: read the payload and
     * transaction name from the request element, try the cache, log the request, call the backend
     * if still unanswered, log the response, parse it, then store it in the cache.
     */
    public BackendResponse getResponseToRequest(String logPrefix,
        Log log, BackendCookie cookie,
        BackendRequest request)
      throws PelteRoException
    {
        // Get the payload from the request
        String payload = DOMHelper.getElementValue(request.getElement(),
                MeditechHandler.PAYLOAD_ELEMENT);
        // The transaction name keys both the cacheability check and the cache entry.
        String transactionName = DOMHelper.getElementValue(request.getElement(),
                MeditechHandler.TRANSACTION_NAME_ELEMENT);
        String response = null;
        // Records a cache hit so the same text is not written back into the cache at the end.
        boolean usedCache=false;

        if (null == request) {
            return null;
        }

        // Use a cached response if the transaction is cacheable.
        if (isCacheableRequest(transactionName)) {
            // A null result is a miss, which leaves response null so the backend call below runs.
            response = getCachedResponse(transactionName);
            if (response != null) {
                usedCache=true;
            }
        }

        // The debug log gets the request clipped to XML_CLIPPED_SIZE, while the full request is
        // saved only when request/response logging is on for this log.
        log.debugln(Log.BACKEND, 2, logPrefix + " " +
            buildRequest(request, log, BaseTransport.XML_CLIPPED_SIZE));
        if (BaseTransport.logRequestResponse(log)) {
            saveRequestAndResponse(log, buildRequest(request, log));
        }

        // Timing stopwatches taken from the request and handed on to the
        // response.
        StopWatch sd = request.getBackendStartupLock();
        // These three stopwatches come from the request and are set back on the response, so the
        // caller sees the times measured during this call.
        StopWatch ld = request.getBackendSynchronousLock();
        StopWatch sw = request.getBackendWait();
        StopWatch requestOnly = new StopWatch("Timing request");

        // No cached response, so send the request to the backend.
        if (null == response) {
            String path = parsePath(request.getUrl());
            int port = parsePort(request.getUrl());
            VmagicManager manager = VmagicManager.getInstance(path, port);

            // requestOnly times just the handleRequest call and is started only on a cache miss;
            // sw is punched on either side of the same call.
            requestOnly.start();
            sw.punch();
            // Only the payload element is sent; the manager also receives the two lock
            // stopwatches.
            response = manager.handleRequest(payload, log, logPrefix, ld, sd);
            sw.punch();
            requestOnly.stop();
        }

        // Newlines are stripped so the saved response sits on one line after its head.
        if (BaseTransport.logRequestResponse(log)) {
            saveRequestAndResponse(log,
                   buildResponseHead(request, requestOnly.total())
                   + PKUtils.replaceSubstring(response, "\n", ""));
        }

        // For the debug log, a response longer than XML_CLIPPED_SIZE is cut to that many
        // characters of its newline-free text.
        log.debugln(Log.BACKEND, 2, logPrefix + " " +
            buildResponseHead(request, requestOnly.total()) +
            (response.length() > BaseTransport.XML_CLIPPED_SIZE
             ? PKUtils.replaceSubstring(response, "\n", "").substring(0, BaseTransport.XML_CLIPPED_SIZE)
             : PKUtils.replaceSubstring(response, "\n", "")));
        // If parsing throws, the cache step below is not reached, so only responses that parse get
        // cached.
        Element element = DOMHelper.createDocumentFromXMLString(response);
        BackendResponse backendResponse = new XmlMessage(request, element);

        // Only responses fetched from the backend in this call are stored.
        if (!usedCache && isCacheableRequest(transactionName)) {
            cacheResponse(transactionName, response);
        }

        // Carry the stopwatches over to the response.
        backendResponse.setBackendSynchronousLock(ld);
        backendResponse.setBackendStartupLock(sd);
        backendResponse.setBackendWait(sw);
        
        return backendResponse;
    }

    /**
     * Trigger the script to add the order to Meditech for the provider/patient
     * combination.
     * 
     * @param trans
     * @param receiver
     * @param sender
     * @param account
     * @param ss
     * @throws PelteRoPatientAddFailedException
     */
    public synchronized void addConsultOrder(Transaction trans,
            Personnel receiver, Personnel sender, Account account,
            SemanticStack ss) throws PelteRoPatientAddFailedException
    {
        String logPrefix = LogPrefix;
        Log log = ss.getLog();
        // Fixed scripting login, order catalog, order type and comment go into every consult add
        // request.
        String scriptingUser = "SCRIPTUSER";
        String scriptingPassword = "SCRIPT_PASSWORD" ;
        String orderCatalog = "CONS";
        String orderType = "MDHH";
        String comment = "Consult added from ExampleCare";

        // Perform the request!
        String hostIP = null;
        try
        {
            // The local host address goes into the request text, next to the port.
            hostIP = InetAddress.getLocalHost().getHostAddress();
            // Port for consult add requests.
            int port = 6001;

            // Attempt to get the provider id and account id
            String consultMnemonic = MeditechUtils
                    .getProviderMnemonic(log, receiver);
            // sender gives the ordering mnemonic and receiver the consulting one; the account
            // gives the visit number.
            String orderMnemonic = MeditechUtils.getProviderMnemonic(log,
                    sender);
            String visitNumber = MeditechUtils.getAccountMnemonic(log, account);

            // Fields are joined in this order, each followed by a pipe: user, password, catalog,
            // type, ordering mnemonic, consult mnemonic, comment, host address, port, visit
            // number.
            String req = scriptingUser + "|" + scriptingPassword + "|"
                + orderCatalog + "|" + orderType + "|" + orderMnemonic + "|"
                + consultMnemonic + "|" + comment + "|" + hostIP + "|" + port
                + "|" + visitNumber + "|";
                
            // Used only as the message prefix when the script never replies Success and no
            // exception was caught.
            String errString = "A problem occurred when " + orderMnemonic
                    + " tried to add an order of type " + orderCatalog + "."
                    + orderType + " for " + consultMnemonic + " on the patient "
                    + visitNumber + ": ";
            
            // The type names the XmlMessage and prefixes the request file name, giving
            // Add_Consult_Request_ followed by a millisecond timestamp.
            String type = "Add_Consult";
            scriptedRequest(log, logPrefix, type, errString, REQUEST_PATH, req);
        } catch (UnknownHostException e)
        {
            // Host lookup and script failures both surface as
            // PelteRoPatientAddFailedException, so callers see one type.
            throw new PelteRoPatientAddFailedException(
                    "Cannot find IP address of local host", e);
        } catch (PelteRoException e) {
            // Wraps any PelteRoException from the mnemonic lookups or from scriptedRequest.
            throw new PelteRoPatientAddFailedException(e);
        }
    }

    /**
     * For removing the patient from a user's list.
     * 
     * @param trans
     * @param user
     * @param account
     * @param rel
     * @param ss
     * @throws PelteRoPatientRemoveFailedException
     */
    public synchronized void removeConsultOrder(Transaction trans,
            Personnel user, Account account, AccountPrsnlRelationship rel,
            SemanticStack ss) throws PelteRoPatientRemoveFailedException
    {
        String logPrefix = LogPrefix;
        Log log = ss.getLog();
        String pathToExecutable = "C:\\Scripts\\PkRem.exe";
        String scriptingUser = "SCRIPTUSER";
        String scriptingPassword = "SCRIPT_PASSWORD" ;

        // Perform the request!
        String hostIP = null;
        try
        {
            // The local host address is sent so the script side receives it in the request text.
            hostIP = InetAddress.getLocalHost().getHostAddress();
            // Port for consult remove requests.
            int port = 6002;

            // Attempt to get the provider id and account id
            String consultMnemonic = MeditechUtils
                    .getProviderMnemonic(log, user);
            String visitNumber = MeditechUtils.getAccountMnemonic(log, account);

            // Unlike the add request, this one starts with a pipe: user, password, consult
            // mnemonic, host address and visit number, each followed by a pipe.
            String req = "|" + scriptingUser + "|" + scriptingPassword 
                + "|" + consultMnemonic + "|" + hostIP + "|"
                + visitNumber + "|";
                
            // Holds the consult mnemonic and visit number for the failure message raised when no
            // Success reply comes back.
            String errString = "A problem occurred when " + consultMnemonic
                    + " tried to remove the patient " + visitNumber
                    + " from the Additional Providers list: ";

            // Request files for removal start with Remove_Consult_Request_.
            String type = "Remove_Consult";
            scriptedRequest(log, logPrefix, type, errString, REQUEST_PATH, req);

        } catch (UnknownHostException e)
        {
            // A failed host lookup gets its own message; other failures wrap the original
            // exception.
            throw new PelteRoPatientRemoveFailedException(
                    "Cannot find IP address of local host", e);
        } catch (PelteRoException e) {
            // Lookup and script failures surface as PelteRoPatientRemoveFailedException.
            throw new PelteRoPatientRemoveFailedException(e);
        }
    }

    /**
     * Use the ClientServerScripting Object to execute the request.
     * 
     * @param log
     * @param logPrefix
     * @param type
     * @param errString
     * @param pathToExecutable
     * @param req
     * @throws PelteRoExternalScriptException
     */
    private void scriptedRequest(Log log, String logPrefix, String type,
            String errString, String pathToExecutable, String req)
            throws PelteRoExternalScriptException
    {
        // Create the xmlrequest
        XmlMessage request = new XmlMessage(type, 0, pathToExecutable + req);
        // Initialize the scripting interface
        ClientServerScriptingInterface scriptingInterface = ClientServerScriptingInterface
                .getInstance(REQUEST_PATH, RESPONSE_PATH);
        // A fresh interface is made on each call, so its synchronized handleRequest does not
        // serialize calls; the synchronized add and remove methods do that per transport instance.
        scriptingInterface.debug = true;
        // Keeps only the latest failure, so an exception from an earlier try is replaced by a
        // later one.
        PelteRoExternalScriptException savedException = null;
        String response = null;

        // Sets the number of tries; with zero or less, the loop never runs and the method throws
        // errString followed by null.
        int retryCount = Configuration.BackendScriptRetryCount.getValue();

        for (int x = 0; x < retryCount; x++)
        {
            // Each try gets its own start time, so the duration covers one handleRequest call,
            // including its wait of up to 100 seconds.
            PKTimestamp begin = new PKTimestamp();
            try
            {
                log.debugln(Log.BACKEND, 2, logPrefix + " "
                        + buildRequest(request, log, BaseTransport.XML_CLIPPED_SIZE));
                       
                // Writes req as a file named from the type and blocks until the matching reply
                // file appears or the wait runs out.
                response = scriptingInterface.handleRequest(req, type);

                long duration = begin.elapsed();

                if (BaseTransport.logRequestResponse(log))
                {
                    saveRequestAndResponse(log, buildResponseHead(request,
                            duration)
                            + PKUtils.replaceSubstring(response, "\n", ""));
                }

                // The debug line clips the newline-free response to XML_CLIPPED_SIZE characters.
                log.debugln(
                        Log.BACKEND,
                        2,
                        logPrefix
                                + " "
                                + buildResponseHead(request, duration)
                                + (response.length() > BaseTransport.XML_CLIPPED_SIZE ? PKUtils
                                        .replaceSubstring(response, "\n", "")
                                        .substring(0, BaseTransport.XML_CLIPPED_SIZE)
                                        : PKUtils.replaceSubstring(response,
                                                "\n", "")));

                // response should return Success.
                if (response != null && "Success".equals(response.trim()))
                    break;
                else
                    log.debugln(Log.BACKEND, 2, "Retry request "
                            + x + " of " + retryCount);
            } catch (PelteRoExternalScriptException e)
            {
                // A failed try is logged, and the loop goes on to the next try instead of
                // stopping.
                savedException = new PelteRoExternalScriptException(e);

                log.debugln(Log.BACKEND, 2, "Issue with Request Try "
                        + x + ": " + e.getMessage());

            } catch (PelteRoException e)
            {
                // Other PelteRoExceptions are wrapped the same way but are not logged.
                savedException = new PelteRoExternalScriptException(e);
            }
        }

        // Success needs the last response to trim to exactly Success; otherwise a caught exception
        // wins over the response text. For example, with three tries where try 0 throws and tries
        // 1 and 2 reply Failure, the exception from try 0 is thrown.
        if (response != null && "Success".equals(response.trim()))
            return;
        else if (null != savedException)
            throw savedException;
        else
            throw new PelteRoExternalScriptException(errString + response);

    }
    
    /**
     * Inserts relationshipXml directly after the first <CodeSets> tag of a reply; only main calls
     * it.
     */
    private static String hackUpResponse(String in) {
        String match = "<CodeSets>";
        int start = in.indexOf(match) + match.length();
        return in.substring(0, start) + relationshipXml + in.substring(start);
    }
    
    /**
     * Prints the path and port parsed from a sample URL, and a sample reply with the relationship
     * code set spliced in.
     */
    public static void main(String []args) throws PelteRoException,NumberFormatException {
        String url = "file://c:/Users/devuser/dev/project/vmtest:5001";
        System.out.println(parsePath(url));
        System.out.println(parsePort(url));
        System.out.println(ClientServerTransport.hackUpResponse("<?xml version=\"1.0\"?><ReplyMessage>  <TransactionId>0</TransactionId>  <Status>Success</Status>  <StatusDescription>Step returned a Success status.</StatusDescription>  <Payload>    <CodeSets>    </CodeSets>  </Payload></ReplyMessage>"));
    }
    
    /**
     * Code set 3, Relationship Types, with display names and meanings for six physician
     * relationships; hackUpResponse inserts it into a reply.
     */
    private static String relationshipXml = "      <CodeSet>\n" + 
    "        <CodeSetNumber>3</CodeSetNumber>\n" + 
    "        <CodeSetName>Relationship Types</CodeSetName>\n" + 
    "        <Codes>\n" + 
    "          <Code>\n" + 
    "              <Display>Admitting Physician</Display>\n" + 
    "              <Meaning>ADMITDOC</Meaning>\n" + 
    "          <Code>\n" + 
    "          </Code>\n" + 
    "              <Display>Attending Physician</Display>\n" + 
    "              <Meaning>ATTENDDOC</Meaning>\n" + 
    "          <Code>\n" + 
    "          </Code>\n" + 
    "              <Display>Consulting Physician</Display>\n" + 
    "              <Meaning>CONSULTDOC</Meaning>\n" + 
    "          <Code>\n" + 
    "          </Code>\n" + 
    "              <Display>Ordering Physician</Display>\n" + 
    "              <Meaning>ORDERDOC</Meaning>\n" + 
    "          <Code>\n" + 
    "          </Code>\n" + 
    "              <Display>Primary Care Physician</Display>\n" + 
    "              <Meaning>PCP</Meaning>\n" + 
    "          <Code>\n" + 
    "          </Code>\n" + 
    "              <Display>Referring Physician</Display>\n" + 
    "              <Meaning>REFERDOC</Meaning>\n" + 
    "          </Code>\n" + 
    "        </Codes>\n" + 
    "        <Key/>\n" + 
    "      </CodeSet>";
}
