package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.security.CryptoServices;
import com.peltero.security.SecurityConfig;
import com.peltero.utils.MultipartRequest;
import com.peltero.utils.PKUtils;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
* This is a controller used by the session for keys 
* requests made by the client
*/
class KeysController extends Controller {
    
    /**
    *  Name of the request parameter conatining the user's ID.
    */
    private static final String REQUEST_USERID_PARAM_NAME = "userid";
    
    /**
    *  Name of the request parameter conatining the sync process's protocol
    * version.
    */
    private static final String REQUEST_PVERSION_PARAM_NAME = 
					"protocol_version";
    
    /**
    *  Name of the request file conatining the user's public key.
    */
    private static final String REQUEST_PUBKEY_FILE_NAME = "u_public_key.bin";
    
    /**
    * Names of the request files conatining the symmetric and public key
    * algorithms. 
    */
    private static final String REQUEST_SYM_ALG_NAME = "sym_algorithm.bin";
    private static final String REQUEST_PUB_ALG_NAME = "pub_algorithm.bin";
    
     
    String userid = null;
    String protocol_version = null;
    byte[] u_public_key = null;
    byte[] sym_algorithm = null;
    byte[] pub_algorithm = null;

    MultipartRequest multi;

	
    /**
    * Constructor for the controller.
    * @param session the sync session.
    * @param ss the semantic stack.
    * @param request is the request to process.
    * @param action the name of the action to perform.
    */
    KeysController(SyncSession session, SemanticStack ss,  
		   HttpServletRequest request, String action) {
      
        super(session, ss, request, action);
    }
    
        
    // Reads the KEYS request and stores the state for the following KEYV request.
    void init() throws PelteRoException {
	super.init();
        // Connection details are logged before the configuration check, so they are recorded even
        // for refused requests.
        log.entry("Type", log.getType());
	log.entry("Mobilizer URL", request.getRequestURI());
	log.entry("Log Location", log.getFilename());
	log.entry("Client IP Address", request.getRemoteAddr());
	if (!SecurityConfig.allowKeysRequest())
	    throw new PelteRoException("KEYS requests not permitted in this configuration");
	// get the userid and other request fields -------------
	multi =  (MultipartRequest)request.getAttribute("MultipartRequest");
	if (multi == null)
	    throw new PelteRoException("No request found in KEYS request");
	// The device id is optional and is only logged.
	String deviceId = multi.getParameter("deviceid");
	if (deviceId != null) {
	    log.entry("Serial Number", deviceId);
	}
	Hashtable files = multi.files;
	userid = multi.getParameter(REQUEST_USERID_PARAM_NAME);
	if (userid == null)
	    throw new PelteRoException("Missing userid in KEYS request");
	protocol_version = multi.getParameter("protocol_version");
        if(protocol_version == null) 
	    throw new PelteRoException("Missing protocol version in KEYS request");
	 
	byte[] u_public_key_mpblob = (byte[])files.get(REQUEST_PUBKEY_FILE_NAME);
	if (u_public_key_mpblob == null) 
	    throw new PelteRoException("Missing user public key.");
	// The public key arrives packed in an MP blob, and only its first part is kept.
	byte[][] blobs = PKUtils.unpackMPBlob(u_public_key_mpblob);
	u_public_key = blobs[0];
	// The algorithm files are not checked here; KEYV validates the names before it uses them.
	sym_algorithm = (byte[])files.get(REQUEST_SYM_ALG_NAME);
	pub_algorithm = (byte[])files.get(REQUEST_PUB_ALG_NAME);
	
	KeyVController.KeyVState vstate = 
	    new KeyVController.KeyVState(userid, u_public_key,
					 sym_algorithm, pub_algorithm);
	// Saved on the session for the following KEYV request, which compares the userid and uses the
	// key and algorithm names.
	session.setKeyVState(vstate);
    }
    
    /**
     * Replies with the server's public key for the requested public-key algorithm, packed as a
     * single-part MP blob and sent as binary content.
     */
    void generateResponse() throws PelteRoException {
	// Processing ----------------------------------------------------------
	if (pub_algorithm == null)
	    throw new PelteRoException("Missing public key algorithm in KEYS request");
	byte[] rawResponse = CryptoServices.getSPubKeyBytes(new String(pub_algorithm));
	byte[] mpBlob = PKUtils.makeMPBlob(new byte[][] { rawResponse });
	session.logSessionType("keyexchange");
	response = new PKResponseBinary(mpBlob);
    }
    
}
