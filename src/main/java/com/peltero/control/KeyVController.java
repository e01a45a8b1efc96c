package com.peltero.control;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.security.CryptoServices;
import com.peltero.security.Cryptor;
import com.peltero.security.SecurityConfig;
import com.peltero.security.Verifier;
import com.peltero.utils.MultipartRequest;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/** A controller to process KEYV requests */
public class KeyVController  extends Controller {

    /** State needed for verifying the KEYV request. */
    public static class KeyVState {
	/**
	 * Values from the KEYS request, kept on the session until the matching KEYV request checks
	 * them. The arrays are stored as passed, not copied.
	 */
	final String userid;
	final byte[] u_public_key;
	final byte[] sym_algorithm;
	final byte[] pub_algorithm;
	
	/** Create a state from the values of the KEYS request. */
	KeyVState(String userid,
		  byte[]  u_public_key,
		  byte[]  sym_algorithm,
		  byte[]  pub_algorithm) {
	    this.userid = userid;
	    this.u_public_key = u_public_key;
	    this.sym_algorithm = sym_algorithm;
	    this.pub_algorithm = pub_algorithm;
	}
    }

    /**
     *  Name of the request parameter conatining the user's ID.
     */
    private static final String REQUEST_USERID_PARAM_NAME = "userid";
    
    /**
     *  Name of the request parameter conatining the user's password encypted with the backend web services' public key.  */
    private static final String REQUEST_UBE_FILE_NAME = "u_be_key.bin";
    
    /** Name of the request parameter conatining the signature of u_be_key computed by the user. */
    private static final String REQUEST_UBESIG_FILE_NAME = "u_be_key_sig.bin";
    
    String userid;
    byte[] u_be_key;
    byte[] u_be_key_sig;
    
    /** Boolean indicating success of the KEYV process. */
    private boolean success = false;

    /**  The multipart object for the request. */
    MultipartRequest multi;
	
    /**
     * Constructor for the controller.
     * @param session the sync session.
     * @param ss the semantic stack.
     * @param request is the request to process.
     * @param action the name of the action to perform.
     */
    KeyVController(SyncSession session, SemanticStack ss, 
		  HttpServletRequest request, String action) {
	super(session, ss, request, action);
    }
    
        
    // Verifies the signed backend password, logs the user in and registers the public key.
    void init() throws PelteRoException {
        super.init();
	// The same switch gates both KEYS and KEYV, so a KEYV is refused whenever KEYS requests are
	// disabled.
	if (!SecurityConfig.allowKeysRequest())
	    throw new PelteRoException("KEYS requests not permitted in this configuration");
	multi =  (MultipartRequest)request.getAttribute("MultipartRequest");
	if (multi == null)
	    throw new PelteRoException("No request found in KEYS request");
	Hashtable files = multi.files;
	String userid = multi.getParameter(REQUEST_USERID_PARAM_NAME);
	if (userid == null)
	    throw new PelteRoException("Missing userid in KEYV request");
	u_be_key = (byte[])files.get(REQUEST_UBE_FILE_NAME);
	if (u_be_key == null)
	    throw new PelteRoException("Missing backend password.");
	u_be_key_sig = (byte[])files.get(REQUEST_UBESIG_FILE_NAME);
	if (u_be_key_sig == null)
	    throw new PelteRoException("Missing signature");

	// verify the contents of the request
	KeyVState vstate = session.getKeyVState();
	if (!userid.equalsIgnoreCase(vstate.userid))
	    throw new PelteRoException("userid doesn't match previous: " + userid + " != " + vstate.userid);

	// The algorithm names from the KEYS request are checked before they are used to build the
	// crypto services.
	CryptoServices.assertPublicAlgorithm(new String(vstate.pub_algorithm));
	CryptoServices.assertSymmetricAlgorithm(new String(vstate.sym_algorithm));

	CryptoServices services = 
	    new CryptoServices(session, new String(vstate.pub_algorithm), vstate.u_public_key, 
			       new String(vstate.sym_algorithm), null);

	Verifier verifier = services.getUserVerifier();
	// The signature is checked against the public key sent in the KEYS request. Decryption happens
	// only after the check passes.
	if (!verifier.verifyMPBlob(u_be_key, u_be_key_sig))
	    throw new PelteRoException("Cannot verify signature on backend password");
	// The password was encrypted with the server's public key, so the server cryptor decrypts it.
	// The bytes become a String using the platform default charset.
	Cryptor cryptor = services.getServerPublicCryptor();
	byte[] bepBytes = cryptor.decrypt(u_be_key);
	String bePassword = new String(bepBytes);
	// perform basic login
	session.login(userid, bePassword, Mobilizer.getInstance().getDomain(), ssTop);
        
        // The old key is read before it is overwritten, so the log entry can show both keys.
        String oldPublicKeyString = session.getUser().getPublicKey();
	// The key is stored on the user as a hex string.
	String publicKeyString = PKUtils.byteArrayToHexString(vstate.u_public_key, 100, false);
	session.getUser().setPublicKey(publicKeyString);
	session.getUser().setPublicKeyCreateTime(new PKTimestamp());
	//  FIXME: This is a good example of a case where the client command
	// object type should be used as opposed to the POJO.
	PClient client = new PPKPersonnelClient();
	// After end(), trans is set to null, so the finally block aborts only when persisting or
	// ending the transaction failed.
	Transaction trans = null;
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    client.persistIt(trans, session.getUser());
	    trans.end();
	    trans = null;
	    session.getLog().entry("User's Public Key Registered",
			   session.getUser().getUserName() + ": " +
			   publicKeyString.trim()
			   + ", old key: " +
			   (oldPublicKeyString == null
			   ? "NONE"
			   : oldPublicKeyString.trim()));
	} finally {
	    if (trans != null) { trans.abort(); }
	}
	// This line is reached only when every step above completed without throwing.
	success = true;
    }
    
    void generateResponse() throws PelteRoException {
	// success stays false unless init ran to the end.
	response = new PKResponseText(success ? "Yes" : "No");
        response.setSyncFinished(true);
    }
    
}
