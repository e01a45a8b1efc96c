package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.central.SemanticStack;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.handheld.HHUpdateState;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.security.Verifier;
import com.peltero.subhandlers.PtObjectHandler;
import com.peltero.submit.SubmitEngine;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * <p/>
 * Title: RealtimeController</p>
 * <p/>
 * <p> Description: This class services realtime passthrough requests from a
 * handheld. </p>
 */

public class RealtimeController extends Controller
{

	// handler of the single passthrough object in the request.
	PtObjectHandler ptObjectHandler;

	RealtimeController(SyncSession session, SemanticStack ss,
		HttpServletRequest request, String action)
	{
		super(session, ss, request, action);
	}

	/*----------------------------------------------------------------------
	 *
	 * init
	 */
	void init() throws PelteRoException
	{
		super.init();
		// This local PKRequest hides the inherited request field for the rest of this method.
		PKRequest request = new PKRequest(this.request);
		session.setProtocolVersion(request.getProtocolVersion());
		session.setClientType(ClientType.parseClientType(request.getClientType()));
		session.setSyncId(request.getSyncId());

		// Authentication runs before processRequests, so no passthrough handler runs for a token
		// that fails to verify.
		checkAuthentication(request);

		processRequests(request);
	}

	private void checkAuthentication(PKRequest request) throws PelteRoException
	{
		SemanticStack ssP = null;
		try
		{
			ssP = ssTop.start("checking authentication");

			// Verify the signed token came with the request
			byte[] signedTokenMPBlob = request.getFile("signed_token.bin");

			// A missing CryptoServices means PRE-INIT was not completed in this session.
			if (session.getCryptoServices() == null)
			{
				throw new PelteRoLoginException("PreInit request not sent");
			}

			Verifier verify = session.getCryptoServices().getUserVerifier();
			// The handheld must return the token issued at PRE-INIT, signed by the user. If it
			// does not match, the session stays logged out.
			if (!verify.verifyMPBlob(session.getToken(), signedTokenMPBlob))
				throw new PelteRoLoginException(
					"Failed to verify token from handheld.");
			// *** NOTE *** User is now 'logged in' to the repository.
			session.setLoggedIn();
		}
		finally
		{
			ssP.end();
		}
	}

	private void processRequests(PKRequest request) throws PelteRoException
	{
		SemanticStack ssP = null;
		try
		{
			ssP = ssTop.start("processRequests");
			SubmitEngine engine = new SubmitEngine(session);
			// Token searching is turned off for realtime submissions.
			engine.setSearchForTokens(false);
			HashMap handlers = engine.preSubmitTask(request.getFiles());
			// With no handlers, an empty update response is still stored, so generateResponse has
			// content to send.
			if (handlers.size() == 0)
			{
				// If no passthru request data was processed, build an empty response.
				log
					.warning("RealtimeController",
						"Unexpected submission with no passthrough requests");
				HHUpdateEmitter emitter =
					new HHUpdateEmitter(1L, session, false /* no markTimeStamps */
				);
				PKResponse response =
					emitter.getResponse(session.getUpdateState(), false).getResponse();
				session.setPtResponse(response);
			}
			else
			{
				// If more than one passthru request exists, something is seriously wrong with the HH.
				if (handlers.size() > 1)
				{
					// Only one passthrough object is allowed per realtime request.
					throw new PelteRoException(
						"Invalid data passed to Realtime request.");
				}

				try
				{
					// Set the pointer to the object which will 'run' in the current
					// (Controller's) thread.
					ptObjectHandler = (PtObjectHandler) (handlers.values().iterator().next());
				}
				catch (Exception e)
				{
					// If cast or other expression fails, throw a failure.
					throw new PelteRoException(
						"Invalid object type passed to Realtime request", e);
				}

				// Run the handler in the current thread.
				ptObjectHandler.runInCurrentThread(ssP);
			}
		}
		finally
		{
			ssP.end();
		}
	}

	void generateResponse() throws PelteRoException
	{
		SemanticStack ssP = ssTop.start("generating response");
		PKResponse ptResponse = session.getPtResponse();
		byte[] content = ptResponse.getContent();
		// Four bytes hold the 32-bit sync id, followed by the passthrough content. For example,
		// 100 bytes of content need 104.
		ByteBuffer rawResponse = new ByteBuffer(4 + content.length);
		rawResponse.append32Bits(session.getUpdateState().getSyncId());
		rawResponse.append(content);

		response = new PKResponseBinary(rawResponse);
		// The sync is marked finished, but the session is not logged out after a realtime reply.
		session.setSuppressLogout(true);
		response.setSyncFinished(true);
		ssP.end();
	}

	void cleanup() throws PelteRoException
	{
		SemanticStack ssP = ssTop.start("saving update state");
		HHUpdateState hus = session.getUpdateState();
		Transaction trans = null;
		try
		{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			hus.saveState(trans, session.getUser());
			// trans is cleared only after a successful end, so finally aborts only a transaction
			// that failed part way.
			trans.end();
			trans = null;
			// The saved state is recorded only after the commit.
			session.setSavedUpdateState(hus);
		}
		finally
		{
			if (trans != null)
			{
				trans.abort();
			}
		}
		// If saving fails, the exception skips super.cleanup.
		super.cleanup();
		ssP.end();
	}

}
