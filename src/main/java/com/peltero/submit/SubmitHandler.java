package com.peltero.submit;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.handheld.HHUpdateState;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base class for handlers that process a batch of submit requests.
 */
public abstract class SubmitHandler implements Runnable {

	/**
	 * @uml.property name="session"
	 * @uml.associationEnd
	 */
	protected Session session;

	/**
	 * @uml.property name="ss"
	 * @uml.associationEnd
	 */
	protected SemanticStack ss;

	/**
	 * @uml.property name="requests"
	 * @uml.associationEnd multiplicity="(0 -1)"
	 *                     elementType="com.peltero.submit.Request"
	 */
	protected List requests;
	/**
	 * Count of occurrences per status message, filled by addStatusForRequest. getStatusMessage
	 * reads the keys in sorted order.
	 */
	private HashMap statuses = new HashMap();

	/**
	 * Binds the session and starts a fresh, empty request list before the start() hook runs, so
	 * any requests added earlier are dropped.
	 */
	final void startup(Session session) throws PelteRoException {
		this.session = session;
		this.requests = new ArrayList();
		start();
	}

	/**
	 * @throws PelteRoException
	 */
	public void start() throws PelteRoException {
	}

	/**
	 * Runs the end() hook; its boolean result has no effect here.
	 */
	final void shutdown() throws PelteRoException {
		if (end()) {
		}
	}

	public boolean end() throws PelteRoException {
		return true;
	}

	public void determineProcessHelpers(Request req, TableId[] tableIds) {
	}

	/**
	 * Requires Request elements that are mutually Comparable; Collections.sort throws
	 * ClassCastException otherwise.
	 */
	public void sortRequests() {
		Collections.sort(this.requests);
	}

	public void addRequest(Request req) {
		requests.add(req);
	}

	/**
	 * --- Main PROCESS method -----
	 */
	public void processBatch(Transaction trans)
			throws PelteRoException, InterruptedException {
		session.getLog().debugln(Log.SUBMIT,
				5,
				new StringBuffer().append("Submitting batch of size ").append(
						Integer.toString(requests.size())).append(" with ")
						.append(getClass().getName()).toString());
		// Sorting again here keeps request order even when processBatch is reached without an
		// earlier sortRequests call.
		sortRequests();

		ArrayList requestsToProcess = new ArrayList(requests.size());
		// Visit all requests and compile an arraylist to hand to subclasses.
		for (Iterator iterator = requests.iterator(); iterator.hasNext();) {
			Request req = (Request) iterator.next();
			// Requests that already carry a response are skipped. Each chosen request is preset to
			// SUBMISSION_FAILED, so one the subclass never reaches reports failure rather than
			// null.
			if (req.getResponse() == null) {
				req.setResponse(Response.SUBMISSION_FAILED);
				requestsToProcess.add(req);
			}
		}
		// Will be overriden in concrete classes to process the list
		// N.B. default is to process elements in request order
		processReady(trans, requestsToProcess, getSemanticStack());
	}

	/**
	 * The default processes requests one by one in list order through processOne.
	 */
	protected void processReady(Transaction trans, ArrayList requestsToProcess,
			SemanticStack ss) throws PelteRoException {
		// Presumably should overriden in concrete classes;
		// processOne() at least.
		for (Iterator iterator = requestsToProcess.iterator(); iterator
				.hasNext();) {
			Request req = (Request) iterator.next();
			// @todo what about ss sent in?: this.ss
			processOne(trans, req);
		}
	}

	/**
	 * Each request gets its own commit or rollback. SUBMITTED and PURGE_RECORD commit; every other
	 * outcome, including an exception, rolls back. resp starts as SUBMISSION_FAILED and takes the
	 * outcome only after its commit, so a throwing process() or commit is recorded as a failure.
	 * Other exceptions are logged and swallowed so later requests still run.
	 */
	protected void processOne(Transaction trans, Request req)
			throws PelteRoCriticalException {
		SemanticStack ssPtr = null;
		Response resp = Response.SUBMISSION_FAILED;
		try {
			// The stack message and the log line share one text. The sort order is added only when
			// it is above zero, e.g. "Submitting id 42(3) with ..." for sort order 3 and plain
			// "Submitting id 42 with ..." for 0.
			ssPtr = getSemanticStack().start(
					// DON'T REMOVE THIS MESSAGE
					new StringBuffer().append("Submitting id ").append(
							req.getSyncObject().getSyncId()).append(
							req.getSortOrder() > 0 ? new StringBuffer()
									.append("(").append(req.getSortOrder())
									.append(")").toString() : "").append(
							" with ").append(getClass().getName()).toString());
			// log as well as putting on the semantic stack, for log analyzers
			session.getLog().debugln(
					Log.SUBMIT,
					5,
					new StringBuffer().append("Submitting id ").append(
							req.getSyncObject().getSyncId()).append(
							req.getSortOrder() > 0 ? new StringBuffer()
									.append("(").append(req.getSortOrder())
									.append(")").toString() : "").append(
							" with ").append(getClass().getName()).toString());
			// DON'T REMOVE THIS MESSAGE
			Response processed = process(trans, req, ssPtr);
			// DON'T REMOVE THIS MESSAGE
			session.getLog().debugln(
					Log.SUBMIT,
					5,
					new StringBuffer().append("Done with: ").append(
							req.getSyncObject().getSyncId()).append(
							" of class ").append(getClass().getName())
							.toString());
			if ((processed == Response.SUBMITTED)
					|| (processed == Response.PURGE_RECORD)) {
				// Commit successful submissions right away; a null
				// transaction is not rolled back below.
				trans.commit();
				trans = null;
			}
			resp = processed;
		} catch (PelteRoException e) {
			session.getLog().error(e, "Submit", "while processing request");
		} catch (Exception e) {
			session.getLog().error(e, "Submit",
					"unexpected exception, attempting to continue.");
		} finally {
			// Set in finally so the response is recorded whichever way process() ends.
			req.setResponse(resp);
			if (ssPtr != null) {
				// DON'T remove this
				// The log analysis tool greps on this message!! WON'T WORK IF
				// CHANGED!!!
				ssPtr.end(resp.description());
			}
			// A failed rollback is raised as PelteRoCriticalException, which leaves
			// processReady and stops the remaining requests. Those keep their preset
			// SUBMISSION_FAILED.
			try {
				// give up if error
				if (trans != null) {
					trans.rollback();
				}
			} catch (PKRepositoryException e1) {
				session.getLog().error(e1, "Submit",
						"while rolling back");
				throw new PelteRoCriticalException(e1);
			}
		}
	}

	public abstract Response process(Transaction trans, Request req,
			SemanticStack ss) throws PelteRoException;

	/**
	 * The first call for an id stores 1; later calls add one.
	 */
	protected void addStatusForRequest(String id) {
		Integer ci = (Integer) statuses.get(id);
		if (ci == null) {
			ci = new Integer(1);
		} else {
			ci = new Integer(ci.intValue() + 1);
		}
		statuses.put(id, ci);
	}

	/**
	 * With statuses {"ok"=3, "dup"=1} and 4 requests the result is: Name: 1 "dup" 3 "ok" from 4
	 * requests. With no statuses it is: Name: 4 requests.
	 */
	private String getStatusMessage() {
		SortedSet msgs = new TreeSet(statuses.keySet());
		StringBuffer output = new StringBuffer(new StringBuffer().append(
				PKUtils.stripComPelteRo(this.getClass().getName()))
				.append(":").toString());

		if (msgs.size() == 0) {
			output.append(new StringBuffer().append(" ").append(requests.size())
					.append(" requests").toString());
			return output.toString();
		}

		for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
			String msg = (String) iterator.next();
			Integer ci = (Integer) statuses.get(msg);
			output.append(new StringBuffer().append(" ").append(ci.intValue())
					.append(" \"").append(msg).append("\"").toString());
		}

		output.append(new StringBuffer().append(" from ")
				.append(requests.size()).append(" requests").toString());

		return output.toString();
	}

	/**
	 * The stack must be set before processing, and the update state is read only after every
	 * request has its response.
	 */
	final public void runInCurrentThread(SemanticStack ss)
			throws PelteRoException {
		setSemanticStack(ss);
		setThread(Thread.currentThread());
		sortRequests();
		runWithException();
		addRequestsToUpdateState();
		shutdown();
	}

	/**
	 * Any exception is logged and swallowed, so callers learn the outcome only from the request
	 * responses. The transaction is aborted unless end() completes.
	 */
	final public void runWithException() {
		// The batch runs in its own transaction from the TransactionPool;
		// it is aborted if processing does not complete.
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			processBatch(trans);
			// Use debugln always on this one.
			session.getLog().debugln(Log.SUBMIT, 1, getStatusMessage());
			trans.end();
			// Cleared only after end() returns, so a throwing end() still leads to abort below.
			trans = null;
		} catch (PelteRoException e) {
			session.getLog().error(e, "SUBMIT",
					"Error processing batch");
			e.printStackTrace();
		} catch (Exception ex) {
			session.getLog().error(ex, "SUBMIT",
					"Unexpected error processing batch");
			ex.printStackTrace();
		} finally {
			if (trans != null) {
				// Rollback the transaction.
				trans.abort();
			}
		}
	}

	/**
	 * Runnable entry point. It does not update the handheld state or call shutdown().
	 */
	public final void run() {
		runWithException();
	}

	final void setThread(Thread t) {
	}

	final void setSemanticStack(SemanticStack ssIn) {
		this.ss = ssIn;
	}

	/**
	 * Falls back to the session log's stack when none was set, and keeps it for later calls.
	 */
	final SemanticStack getSemanticStack() {
		if (this.ss == null) {
			// @todo NullPointerException trap.
			ss = session.getLog().getStack();
		}
		return ss;
	}

	/**
	 * Any action other than SUBMIT is counted as deleted. Any response other than SUBMITTED counts
	 * as a failure, so PURGE_RECORD is a failure in these totals.
	 */
	protected final void addRequestsToUpdateState()
			throws PelteRoException {
		session.getLog().debugln(Log.SUBMIT,
				4,
				new StringBuffer().append("adding ").append(requests.size())
						.append(" Requests to update state for ").append(
								this.getClass().getName()).toString());
		final HHUpdateState state = session.getOldUpdateState();
		int submitted = 0;
		int deleted = 0;
		int sfailures = 0;
		int dfailures = 0;
		for (Iterator iterator = requests.iterator(); iterator.hasNext();) {
			Request req = (Request) iterator.next();
			if (req.getAction() == Action.SUBMIT) {
				submitted++;
				if (req.getResponse() != Response.SUBMITTED) {
					sfailures++;
				}
			} else {
				deleted++;
				if (req.getResponse() != Response.SUBMITTED) {
					dfailures++;
				}
			}

			// see if there is a main record for this handler
			DSTable.DSRecord rec = req.getRecord();
			// Without a main record, the request's sub-records are skipped as well.
			if (rec == null) {
				// if not, skip to the next request
				continue;
			}
			addRecordToUpdateState(state, req, rec);

			// loop over sub-records if any, adding to state
			for (Iterator subRecordIterator = req.getSubRecordsIterator(); subRecordIterator
					.hasNext();) {
				rec = (DSTable.DSRecord) subRecordIterator.next();
				addRecordToUpdateState(state, req, rec);
			}
		}

		String message = new StringBuffer().append(
				PKUtils.stripToClassName(this)).append(": ").append(submitted)
				.append(" submitted (").append(sfailures).append(
						" failures), ").append(deleted).append(" deleted (")
				.append(dfailures).append(" failures).").toString();
		session.getLog().entry("Submitted PKObjects", message);
	}

	/**
	 * Only SUBMITTED records become ghost records. Every other response, PURGE_RECORD included,
	 * marks the record's table dirty instead.
	 */
	protected final void addRecordToUpdateState(final HHUpdateState state,
			Request req, DSTable.DSRecord rec) throws PelteRoException {
		if (req.getResponse() == Response.SUBMITTED) {
			String msg = new StringBuffer()
					.append("Updating submit state with: ").append(
							rec.getTableId()).append(":")
					.append(rec.getRefId()).append(":").append(
							req.getResponse()).toString();
			session.getLog().debugln(Log.SUBMIT, 4, msg);

			state.addGhostRecord(rec.getTableId(), rec.getRefId());
		} else {
			// Not added -- failed submission does not make it into state at
			// this point; the table is marked dirty instead.
			String msg = new StringBuffer().append(
					"Failed submission not added to state: ").append(
					rec.getTableId()).append(":").append(rec.getRefId())
					.append(":").append(req.getResponse()).append(" marked dirty.").toString();
            session.addDirtyTable(rec.getTableId());
			session.getLog().debugln(Log.SUBMIT, 2, msg);
		}
	}
}
