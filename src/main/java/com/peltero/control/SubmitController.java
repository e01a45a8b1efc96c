package com.peltero.control;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.handheld.HHUpdateState;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.submit.PreSubmitTask;
import com.peltero.submit.SubmitTask;
import com.peltero.utils.MultipartRequest;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles SUBM requests by feeding the uploaded files into a SUBMIT blackboard, waiting for the
 * submit task, then building the reply.
 */
class SubmitController extends Controller
{

	MultipartRequest multiRequest = null;
	/**
	 * Number of handlers produced by the pre-submit step. postProcess saves the update state only
	 * when this is above zero.
	 */
	long numSubmissions = 0;

	SubmitController(SyncSession session, SemanticStack ss,
		HttpServletRequest request, String action)
	{
		super(session, ss, request, action);
	}

	/**
	 * Populates the Submit (taskList) of the SyncSession with the tasks that
	 * need to be run.
	 */
	void init() throws PelteRoException
	{
		super.init();

		multiRequest =
			(MultipartRequest) request.getAttribute("MultipartRequest");
		if (multiRequest == null)
		{
			throw new PelteRoException(
				"No submissions found in the SUBM request.");
		}
		Hashtable files = multiRequest.files;

		session.setNewTableSet(multiRequest.getNewTableSet());

		BlackBoard blackBoard = session.getBlackBoard();
		// A new SUBMIT blackboard is created when there is none, or when the current one is
		// complete and is neither SUBMIT nor COMPLETE.
		if ((blackBoard == null)
			|| ((blackBoard.isComplete())
				&& (blackBoard.getType() != BlackBoard.Type.SUBMIT)
				&& (blackBoard.getType() != BlackBoard.Type.COMPLETE)))
		{
			// if there is no blackboard or the current one is:
			// complete and not a submit blackboard, 
			SemanticStack ssPointer = ssTop.start("Creating Submit Blackboard");

			session.setBlackBoard(BlackBoard.Type.SUBMIT);
			session.startBlackBoard();
			blackBoard = session.getBlackBoard();

			ssPointer.end();
		}
		// the blackboard exists and either:
		// 1.  the correct type and running
		// 2.  the wrong type but isn't running
		// 3.  the right type but complete...we'll start it up again but we need to remember
		// we may have sent new data.  
		// 
		else if (
			(!(blackBoard.getType() == BlackBoard.Type.SUBMIT)
				&& !(blackBoard.getType() == BlackBoard.Type.COMPLETE))
				&& blackBoard.isRunning()
				&& !blackBoard.isComplete())
		{

			// There's a blackboard running that's not the type we want...
			throw new PelteRoException(
				"Inappropriate BlackBoard still running: "
					+ session.getBlackBoard().toString());
		}
		else
		{
			// the blackboard isn't running and the data is initialized
			// the blackboard may be complete or incomplete
			// if the blackboard is complete it means it's not the one we want
			// if it's not complete we can start it up again.

			if (!blackBoard.isRunning()
				&& blackBoard.isInitialized() //the blackboard isn't fresh
				&& !blackBoard.isComplete()
				&& ((blackBoard.getType() == BlackBoard.Type.SUBMIT)
					|| (blackBoard.getType() == BlackBoard.Type.COMPLETE)))
			{
				// Only an initialized, stopped, incomplete SUBMIT or COMPLETE blackboard is
				// restarted.
				session.startBlackBoard();
			}
		}

		// Wait until the "submit" blackboard is running.
		while (session.getError() == null && !blackBoard.isRunning())
		{
			try
			{
				// Polls once a second. The wait ends only when the blackboard runs or the session
				// records an error.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				throw new PelteRoException(
					"Sleep interrupted while waiting for submissions to finish: \n"
						+ Thread.currentThread().getName(),
					e);
			}

		}
		// A pre-submit link that was already purged is not run again.
		if (session.getError() == null
			&& !blackBoard.getPreSubmitLink().isPurged())
		{
			Link preSubmitLink = blackBoard.getPreSubmitLink();
			HashMap handlers =
				(HashMap) blackBoard.processSequencingLink(
					preSubmitLink,
					files);

			if (handlers != null)
			{
				// A null result leaves numSubmissions at 0, so no update state is saved
				// afterwards.
				numSubmissions = handlers.size();
			}

			// Clear the output records out of the preSubmit to let garbage collection do its thing. 
			blackBoard.getPreSubmitLink().purgeOutput(true);
		}
	}

	void generateResponse() throws PelteRoException
	{
		// Now wait for the submit task to finish
		BlackBoard blackBoard = session.getBlackBoard();
		int count = 0;
		while (session.getError() == null
			&& !blackBoard.isTaskComplete(SubmitTask.class))
		{
			// The chains are dumped on passes 0, 10, 20 and so on, about every ten seconds of
			// waiting.
			if (count++ % 10 == 0)
			{
				StringBuffer dump = new StringBuffer();
				blackBoard.dumpChains(dump, null);
			
				log.debugln(Log.MULTITHREADING, 5, dump.toString());
			}

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				throw new PelteRoException(
					"Sleep interrupted while waiting for submissions to finish:\n"
						+ Thread.currentThread().getName(),
					e);
			}
		}

		// When the session holds an error, no response is set here.
		if (session.getError() == null)
		{
			PreSubmitTask preSubmit =
				(PreSubmitTask) blackBoard.getPreSubmitLink().getTask();
			Transaction trans = null;

			try
			{
				trans = TransactionPool.getInstance().getTransaction();
				trans.start();
				response = preSubmit.getEngine().generateResponse(trans);
				trans.end();
				// trans is cleared only after a successful end, so finally aborts only a failed
				// transaction.
				trans = null;
			}
			finally
			{
				if (trans != null)
				{
					trans.abort();
				}
			}
		}
	}

	/**
	 * Save the final update state if any submissions were processed and it
	 * has not been saved already.
	 */
	void postProcess() throws PelteRoException
	{
		Transaction trans = null;

		//if any submissions were processed, update the handheld state
		// in the repository.
		if (numSubmissions > 0)
		{
			String stackMsg = "failed.";
			SemanticStack ss = null;
			boolean locked = false;
			try
			{
				session.getUpdateStateLock().acquire();
				locked = true;

				// The final update state is saved at most once per session.
				if (session.isFinalUpdateStateSaved())
				{
					log.getStack().message("Final update state already saved.");
				}
				else
				{
					ss =
						log.getStack().start(
							"Saving HHUpdateState after submit");
					trans = TransactionPool.getInstance().getTransaction();
					// The update state saved here is the one from before this sync.
					HHUpdateState hus = session.getOldUpdateState();
					if (hus != null)
					{
						hus.saveState(trans, session.getUser());
					}
					String msg = "Saved handheld state with syncid: ";
					if (hus == null)
					{
						msg += "HANDHELD STATE IS NULL";
					}
					else
					{
						msg += hus.getSyncId();
					}
					session.getLog().debugln(Log.SUBMIT, 2, msg);
					trans.end();
					trans = null;
					stackMsg = "successful";
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt while waiting for the lock is rethrown as a PelteRoException.
				throw new PelteRoException(e);
			}
			finally
			{
				if (locked)
				{
					session.getUpdateStateLock().release();
				}
				if (trans != null)
				{
					trans.abort();
				}
				if (ss != null)
				{
					ss.end(stackMsg);
				}
			}
		}
	}

	void cleanup() throws PelteRoException
	{
		// Drops the reference to the uploaded multipart data.
		multiRequest = null;
	}

}
