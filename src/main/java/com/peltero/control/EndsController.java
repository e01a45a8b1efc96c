package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.utils.MultipartRequest;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
* This is a controller used by the session for ends sessions
*/
public class EndsController extends Controller {
    
    /**
    *  Name of the logs which has been sent.
    */
    public static final String LEVEL1LOG_PARTNAME = "Level1Log";
    
  
    /**
     *  Name of a message  which has been sent for an abnormal termination of the sync app.
     */
    public static final String ABNORMAL_TERMINATION_PARTNAME = "AbnormalTermMessage";
    
    /**
     *  The object which represents the multipart request.
     */
    private MultipartRequest multiRequest;
    
    /**
    * Constructor for the controller.
    */
    public EndsController(SyncSession session, SemanticStack ss, HttpServletRequest request, String action) {
      
        super(session, ss, request, action);
    }
    
    void generateResponse() throws PelteRoException {
  	
  	response = doEndsProcessing(request, session, action);
  	
    }
    
    /**
     * Handles the end-of-sync request. It always returns an "OK" text response marked as finishing
     * the sync, even when there is no session or no log. It is static, so it needs no controller
     * instance.
     */
    static PKResponse doEndsProcessing(HttpServletRequest request,
				       Session session,
				       String action)  {
  	/* Get log info sent out from client. */
  	MultipartRequest multiRequest = 
  	    (MultipartRequest) request.getAttribute("MultipartRequest");
	// When the session is null or has no log, all logging and error recording is skipped and only
	// the response is built.
	Log log = (session == null) ? null : session.getLog();

  	if (log != null) {
  	    String abnormalMessage = null;
 	    // The abort message is read only from a multipart request. Otherwise it stays null, and an
 	    // ABRT uses the default text below.
 	    if (multiRequest != null) {
 		String hhlog = multiRequest.getParameter(LEVEL1LOG_PARTNAME);
 		log.entry("Handheld Log",
 			  hhlog == null ? "No Handheld log sent." : hhlog);
 		//  FIXME:  Handle the abnormal termination log and then exception. 
 		abnormalMessage =
 		    multiRequest.getParameter(ABNORMAL_TERMINATION_PARTNAME);
 	    }
 	    // write the sent log and binary files to the debug log
 	    if (multiRequest != null) {
 		Enumeration fileNames = multiRequest.getFileNames();
 		while (fileNames.hasMoreElements()) {
 		    String paramName = (String)fileNames.nextElement();
 		    // Only files ending in ".log" or ".bin" are written to the debug log; other files are
 		    // ignored. Log files become text using the platform default charset.
 		    if (paramName.endsWith(".log")) {
 			String paramValue = 
 			    new String((byte[])multiRequest.files.get(paramName));
 			log.debugln(Log.CONTROL, 2, "Log file: " + paramName
 				    + "\n" + paramValue);
 		    } else if (paramName.endsWith(".bin")) {
 			byte[] bytes = (byte[])multiRequest.files.get(paramName);
 			log.debugln(Log.CONTROL, 2, "Binary dump: " + paramName
 				    + "\n" + PKUtils.
				    byteArrayToHexString(bytes, 16, true));
 		    }
 		}
 	    }
 	    //  If this is an aborted session than handle it.
  	    if (action.equalsIgnoreCase("ABRT")) {
  		if (abnormalMessage == null) {
  		    abnormalMessage = "Unknown abort on handheld.";
  		} else {
  		    //If the message indicates that user has cancelled the 
		    //sync then put that message into logs.
 		    if  (abnormalMessage.toLowerCase().startsWith("cancelled")) {
			PKTimestamp now = new PKTimestamp();
			log.entry("User Cancelled Sync", now.toString());
		    }
		}

		Exception e = 
		    new PelteRoException("Handheld aborted sync: " +
					       abnormalMessage);
		log.fatal(e, "Handheld aborted sync", abnormalMessage);
		// The abort exception is stored on the session as its error.
		session.setError(e);
	    } else if (abnormalMessage != null) {
		// When the sync was not aborted, a message from the handheld is only logged and is not
		// stored on the session.
		log.error(null, "ENDS message", abnormalMessage);
	    }
  	    // Unlike the check above, this comparison is case-sensitive. A second fatal entry is
  	    // written only when the action is exactly "ABRT".
  	    if ("ABRT".equals(action)) {
		log.fatal(null, "ABORT", "Handheld aborted sync.");
  	    }
	    log.debugln(Log.CONTROL, 5, 
			"EndsController.performTask : ending session.");
  	}
  	
  	PKResponse response = new PKResponseText("OK");
	// The sync is marked finished whether or not it was aborted.
	response.setSyncFinished(true);
  	return response;
    }
    
}
