/*
 * Handles the pre-init step that sets up cryptography for a handheld session. init refuses the
 * request unless crypto is configured, then reads the public and symmetric algorithm names from
 * the multipart files, checks them with CryptoServices and stores a new CryptoServices on the
 * session. generateResponse then draws a random 64-bit value, stores its bytes as the session
 * token, turns on token use and sends those bytes back. A later realtime request verifies a signed
 * copy of this token with the session's user verifier, and fails with "PreInit request not sent"
 * if no CryptoServices was stored.
 */
package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.security.CryptoServices;
import com.peltero.security.SecurityConfig;
import com.peltero.utils.MultipartRequest;
import com.peltero.utils.PKUtils;

import java.security.SecureRandom;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * <p/>
 * Title: PreInitController</p>
 * <p/>
 * <p> Description: This class implements the "PRE-INIT" request. </p>
 */

public class PreInitController extends Controller
{
	private final static String REQUEST_SYM_ALG_NAME = "sym_algorithm";
	private final static String REQUEST_PUB_ALG_NAME = "pub_algorithm";
	/**
	 * One generator is shared by all instances; nextLong draws from 2^64 possible token values.
	 */
	private final static SecureRandom TOKEN_RANDOM = new SecureRandom();

	byte[] sym_algorithm = null;
	byte[] pub_algorithm = null;

	PreInitController(SyncSession session, SemanticStack ss,
		HttpServletRequest httpRequest, String action)
	{
		super(session, ss, httpRequest, action);
	}

	void init() throws PelteRoException
	{
		super.init();

		log.debugln(Log.CONTROL, 1, "Remote IP Addr: " + request.getRemoteAddr());
		if (request instanceof HttpServletRequest)
		{
			log.debugln(
				Log.CONTROL, 1,
				"Preinit request URI: " + request.getRequestURI());
		}
		if (!SecurityConfig.useCrypto())
		{
			// in non-crypto mode don't let the handheld do crypto with the repository.
			throw new PelteRoException("Not configured for crypto.");
		}

		MultipartRequest multi =
			(MultipartRequest) request.getAttribute("MultipartRequest");
		if (multi == null)
		{
			throw new PelteRoException("No request found in PREI request");
		}
		Hashtable files = multi.files;

		// get the data
		sym_algorithm = (byte[]) files.get(REQUEST_SYM_ALG_NAME);
		pub_algorithm = (byte[]) files.get(REQUEST_PUB_ALG_NAME);

		String pubAlgString = null;
		if (pub_algorithm != null)
		{
			// Converted with the platform default charset; a part that is absent stays null and is
			// passed to the assert calls as null.
			pubAlgString = new String(pub_algorithm);
		}
		String symAlgString = null;
		if (sym_algorithm != null)
		{
			symAlgString = new String(sym_algorithm);
		}
		CryptoServices.assertPublicAlgorithm(pubAlgString);
		CryptoServices.assertSymmetricAlgorithm(symAlgString);

		CryptoServices services =
			new CryptoServices(session, pubAlgString, symAlgString);
		session.setCryptoServices(services);
	}

	void generateResponse() throws PelteRoException
	{
		long value = TOKEN_RANDOM.nextLong();
		byte[] token = PKUtils.getHHLong(value);
		session.setToken(token);
		session.setUseSessionToken(true);
		response = new PKResponseBinary(token);
	}
}
