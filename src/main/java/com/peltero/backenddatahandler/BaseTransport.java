package com.peltero.backenddatahandler;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;

/**
 * Base class for backend transports.
 */
public abstract class BaseTransport implements BECommunication {

	//====================== Fields ==========================================================
    protected static int XML_CLIPPED_SIZE = 250;
    /**
     * These are static, and every constructor reloads them from Configuration. All transports
     * share them, so the last one constructed sets the values.
     */
    protected static int RETRIES = 0;
    protected static int SLEEPTIME = 0;
    protected static int TIMEOUT = 0;
    protected static boolean RETRY_COM_ERRORS = false;
    protected static boolean saveResponses = false;
    //====================== Constructor =====================================================
    public BaseTransport() {
        TIMEOUT = Configuration.BackendTransportTimeout.getValue();
        saveResponses = Configuration.BackendTransportLogRequestResponse.getValue();
        RETRIES = Configuration.BackendTransportRetries.getValue();
        SLEEPTIME = Configuration.BackendTransportRetryInterval.getValue();
        RETRY_COM_ERRORS = Configuration.BackendTransportRetryCommErrors.getValue();
    }
    //====================== Abstract Methods ================================================
    /**
     * Some errors are deserving of a second stint at life with the Backend.  Set this in the
     * Backend.
     * @param error - --
     */
    public abstract boolean isRetryableError(String error); 
    /**
     * Invalidates appropriate cache entry based on what type of transaction this 
     * is for assemble. if caching is enabled
     * @param transactionName - --
     */
    public void invalidateCacheEntry(String transactionName) throws PelteRoException {
    }
    /**
     * Removes all cache entries
     */
    public void invalidateAllCacheEntries() throws PelteRoException {
    }
    //====================== Class Methods ===================================================
    /**
     * Sends the request and returns the backend response.
     * NOTE: BackendRequest is passed as an object rather than just the string to avoid having 
     *  to rebuild the BackendRequest if caching is turned on.
     * @param backendSession - The backend session
     * @param request - The request
     * @return BackendResponse The response
     */
    public abstract BackendResponse getResponseToRequest(BackendSession backendSession,
            							                 BackendRequest request) 
        throws PelteRoException;
    
    /**
     * Overload for an already serialized request, with the log and cookie given explicitly.
     */
    public abstract BackendResponse getResponseToRequest(String xml, Log log,
    										             BackendCookie cookie,
    										             BackendRequest origRequest) 
        throws PelteRoException;
    /**
     * Creates a cookie for the backend to hold
     * @return BackendCookie The cookie
     */
    public abstract BackendCookie createCookie();
    /**
     * Scans the request for the transaction and patches the requests that require patching
     * @param request
     * @param patchedRequest
     * @return transaction name
     */
    protected String getTransactionName(String request, StringBuffer patchedRequest) {
        // parse Transaction and substitute patched request if transaction should be performed 
        // as another transaction
        String name = "unknown";
        // 17 is the length of "<TransactionName>", so s + 17 is the first character of the name.
        int s = request.indexOf("<TransactionName>");
        if (s >= 0) {
            // The search starts after the opening tag, so the closing tag found belongs to it.
            int e = request.indexOf("</TransactionName>", s + 17);
            if (e >= 0) {
                name = request.substring(s + 17, e);
                // Example: "...<TransactionName>ReadPatientManagerListHPL</TransactionName>..." is
                // copied into patchedRequest with "ReadPatientManagerList" in its place. For any
                // other name the buffer is left as it was.
                if (name.equals("ReadPatientManagerListHPL") || name.equals("ReadPatientManagerListHUPL")) {                                                            
                    patchedRequest.append(request.substring(0, s + 17));
                    patchedRequest.append("ReadPatientManagerList");
                    patchedRequest.append(request.substring(e));                    
                }                                
            }
        }
        // Returns the name as found, not the patched one, or "unknown" if the tag is missing or
        // unclosed.
        return name;
    }
    
    /***
     * Check if request/response logging is enabled globally or for the given log
     */    
    public static boolean logRequestResponse(Log log) throws PelteRoException {
        // Logging happens if either the global setting or the log's own setting is on.
        return saveResponses || log.logRequestResponse();
    }
    
    //======================= Helper Methods =========================================================
    /**
     * Builds the request description used for logging, with the password removed.
     * @param request The request
     * @param log The log supplying the user
     * @return String The request description
     */
    protected String buildRequest(BackendRequest request, Log log) throws PelteRoException {
        // Without a user, the request body is never logged, only the marker text.
        return buildRequestHead(request) + " Request: " + request.getUrl() + "\t" 
            + (log.getUser() == null ? "No User Specified" : 
                request.getCleanedString(log.getUser().getPassword()));
    }
    /**
     * Builds the request description used for logging, with the password removed. 
     * @param request The request
     * @param log The log supplying the user
     * @param clipLength The length to clip the request to
     * @return String The request description clipped at clipLength
     */
    protected String buildRequest(BackendRequest request, Log log, int clipLength) 
        throws PelteRoException {
        // Same as the method above, but the cleaned request is clipped to clipLength.
        return buildRequestHead(request) + " Request: " + request.getUrl() + "\t" 
           + (log.getUser() == null ? "No User Specified" 
           : request.getCleanedString(log.getUser().getPassword(), clipLength));
    }
    
    /***
     * This is the part prepended to the request/response, indicating what request this is. 
     * 
     * @param request The request
     * @return String The short form of the request
     */
    private String buildRequestHead(BackendRequest request) {
        return request.toShortString();
    }
       
    /***
     * This is the part prepended to the response, indicating what request this is
     * and how long it took.
     * 
     * @param request The request
     * @param duration in milliseconds of the request
     * @return String The response head
     */
    protected String buildResponseHead(BackendRequest request, long duration) {
        // Gives e.g. "<short form> Response (120 ms): \t".
        return buildRequestHead(request) + " Response (" + duration + " ms): \t";
    }
    
    /**
     * Reads the response text
     * @param theReader The reader for the response
     * @param full true to read all, otherwise clipped at XML_CLIPPED_SIZE
     * @return String The response text
     */
    protected String grabResponse(Reader theReader, boolean full) throws PelteRoException {
        if (full) {
            return PKUtils.readerToString(theReader, 0);
        } else {
            // A partial read returns at most XML_CLIPPED_SIZE, 250 characters.
            return PKUtils.readerToString(theReader, XML_CLIPPED_SIZE);
        }
    }
    
    /***
     * Appends the xml with a timestamp to the log's request/response file
     */
    protected void saveRequestAndResponse(Log log, String xml) {
        try {            
            File fileObj = makeRequestResponseFile(log);
            // An existing file is appended to. Only a missing file that cannot be created is
            // reported through the log.
            if (!fileObj.exists() && !fileObj.createNewFile()) {
                log.error(null, "HttpTransport.saveRequestAndResponse", "Unable to create file for saving the xml requests and responses.");                
                return;
            }            
            // The true flag opens the file in append mode, so earlier entries are kept.
            FileOutputStream fout = new FileOutputStream(fileObj.getPath(), true);
            StringBuffer tempBuffer = new StringBuffer();
            // Put timestamp
            tempBuffer.append("[" + PKTimestamp.newInstance().toTimeString() + "] ");
            // Put xml
            tempBuffer.append(xml);                
            // Each entry is one line: a bracketed time, then the xml.
            tempBuffer.append("\n");            
            // Save xml in the text file
            try {
                fout.write(tempBuffer.toString().getBytes());
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            // Failures are only printed, so saving the log never interrupts the request.
            e.printStackTrace();
        }
    }
    
    File makeRequestResponseFile(Log log) throws IOException {
        return new File(log.getRequestResponseFilename());                    
    }

}
