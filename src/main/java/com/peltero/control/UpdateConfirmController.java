/*
 * Answers the handheld's update confirmation once the session's update semaphore is acquired,
 * replying with plain text "OK", a CRLF and the sync id from the session's update state; the reply
 * marks the sync as finished.
 */
package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.handheld.HHUpdateState;
import com.peltero.utils.MultipartRequest;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

class UpdateConfirmController extends Controller
{

	UpdateConfirmController(SyncSession session, SemanticStack ss,
		HttpServletRequest request, String action)
	{
		super(session, ss, request, action);
	}

	void generateResponse() throws PelteRoException
	{
		// Make sure the update task has completed before preceeding to prevent multithreading issues.
		log.debugln(Log.CONTROL, 5, "UpdateConfirmServlet waiting for semaphore");
		try
		{
			// Blocks until a permit is available; an interrupt while waiting ends the request as a
			// PelteRoException.
			session.getUpdateSemaphore().acquire();
		}
		catch (InterruptedException e)
		{
			throw new PelteRoException(e);
		}

		log.debugln(
			Log.CONTROL,
			5,
			"UpdateConfirmServlet.performTask : begin processing.");

		// Stays 0 when the session has no update state, so after two errors are logged the reply
		// is "OK\r\n0".
		long syncid = 0;
		HHUpdateState hus = null;

		// Files of the confirmation request
		MultipartRequest multi =
			(MultipartRequest) request.getAttribute("MultipartRequest");
		Hashtable updateConfirmation = multi.files;

		hus = session.getUpdateState();
		
		if(hus == null)
		{
		  log.error(
					null,
					"HANDHELD update state was null!",
					null);
		}

		if (hus != null)
		{
			syncid = hus.getSyncId();
		}
		else
		{
		  log.error(
					null,
					"SyncId not found in Handheld Update State",
					null);
		}

		log.debugln(
			Log.CONTROL,
			2,
			"UpdateConfirmServlet: SyncId = " + syncid);

		// For sync id 42 the body is "OK\r\n42".
		response =
			new PKResponseText(
				"OK"
					+ "\r\n"
					+ Long.toString(syncid));

		response.setSyncFinished(true);
		
	}

}
