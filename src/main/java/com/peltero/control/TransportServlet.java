/*
 * Receives handheld sync requests over HTTP GET and POST, finds or creates a SyncSession for each
 * one, and picks a Controller from the request's action code. The controller's response generation
 * runs on a separate ProcessThread. The request thread waits on a per-session PKSemaphore for up
 * to the configured wait time; if that runs out it answers WAIT, and a later CONT request waits
 * again on the same semaphore. Once content is ready the response is written, the controller
 * post-processes and is cleared from the session, and a finished sync ends the session under the
 * cleanup write lock. Errors recorded on the session by the worker are rethrown on a request
 * thread, where any throwable becomes an error response and the session is ended.
 */
package com.peltero.control;

import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCompositeNestingException;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.central.SessionFactory;
import com.peltero.datamodel.User;
import com.peltero.security.SecurityConfig;
import com.peltero.utils.Configuration;
import com.peltero.utils.MultipartRequest;
import com.peltero.utils.PKSemaphore;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The TransportServlet class takes requests and does the overall session
 * management and authentication. The servlet then passes the request on to the
 * proper controller for handling.
 */
public class TransportServlet extends HttpServlet {

	// Requests
	public static final String ACTION_AUTHENTICATION = "INIT";
	/**
	 * Action codes arrive in the type parameter. INIT, KEYS, KEYV and PREI are accepted only
	 * before login, REAL is accepted either way, and SUBM, APUP, HEAD, UPDT, CONF and ENDS need a
	 * logged-in session. CONT and ABRT are handled in performTaskAux, and WAIT is sent back as
	 * response text.
	 */
	public static final String ACTION_UPDATE = "UPDT";
	public static final String ACTION_UPDATE_CONFIRM = "CONF";
	public static final String ACTION_SUBMIT = "SUBM";
	public static final String ACTION_APP_UPDATE = "APUP";
	public static final String ACTION_XML_HEADERS = "HEAD";
	public static final String ACTION_CONTINUE = "CONT";
	public static final String ACTION_WAIT = "WAIT";
	public static final String ACTION_KEYS = "KEYS";
	public static final String ACTION_KEY_VALIDATION = "KEYV";
	public static final String ACTION_PREINIT = "PREI";
	public static final String ACTION_REALTIME = "REAL";
	public static final String ACTION_ENDS = "ENDS";
	public static final String ACTION_ABORT = "ABRT";

	public static final String MTP_TERMINATOR = "\r\n";
	public static final String SUCCESS = "Success";

	// encoding types
	public static final String ENCODING_MULTIPART = "multipart/form-data";
	/**
	 * The parsed MultipartRequest is stored as a request attribute under this name, so anything
	 * else reading the request finds the body already consumed and parsed.
	 */
	public static final String ENCODING_MULTIPART_REQUEST = "MultipartRequest";

	// multipart names
	public static final String PARAM_TYPE = "type";
	public static final String REQUEST_ID_PART = "requestId";
	/**
	 * The retry part has the form id:reason and is split at the first colon.
	 */
	public static final String RETRY_PART = "retry";

	// headers
	public static final String RESPONSE_ID_HEADER = "responseId";
	/**
	 * On a resent response, responseId carries the new request's id and Resending carries the id
	 * of the response being repeated.
	 */
	public static final String RETRY_HEADER = "Resending";

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		performTask(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		performTask(request, response);
	}

	public String getServletInfo() {
		return super.getServletInfo();
	}

	/**
	 * Initializes the Mobilizer singleton from the servlet configuration. A PelteRoException is
	 * rethrown as a ServletException, so the container does not put the servlet into service.
	 */
	public void init() throws ServletException {
		try {
			Mobilizer.getInstance().initialize(getServletConfig());
		} catch (PelteRoException ex) {
			throw new ServletException(ex);
		}
	}

	/**
	 * Only PelteRoException is wrapped here; IOException and ServletException pass through to the
	 * container unchanged.
	 */
	public void performTask(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			performTaskAux(request, response);
		} catch (PelteRoException ex) {
			throw new ServletException(ex);
		}
	}

	/**
	 * Builds a fresh SyncSession that carries over the old session's user, backend cookie, XML
	 * header files, crypto services and any saved update state, and marks it as a relogin. The
	 * token is copied when the old session uses session tokens; otherwise it is derived from the
	 * update state's sync id. New BE data is created for the new session rather than shared with
	 * the old one.
	 */
	private SyncSession reuseSession(HttpServletRequest request, SyncSession session) throws PelteRoException {
		final User user = session.getUser();
		final SessionFactory factory = new SessionFactory() {

			// The factory ignores the userName argument and always builds the session for the
			// captured user.
			public Session createSession(boolean logToTable, String userName) throws PelteRoException {
				return new SyncSession(logToTable, user, session.getBackendCookie());
			}
		};
		// Mobilizer builds the session through the factory above, which is what makes this cast
		// hold.
		SyncSession newSession = (SyncSession) Mobilizer.getInstance().createSession(request, factory, user.getUserName());
		newSession.getLog().setUser(user);

		newSession.setXmlHeaderFiles(session.getXmlHeaderFiles());

		newSession.setRelogin(true);
		if (!session.useSessionToken()) {
			newSession.setToken(PKUtils.getHHLong(session.getUpdateState().getSyncId()));
		} else {
			newSession.setToken(session.getToken());
		}
		newSession.setCryptoServices(session.getCryptoServices());
		newSession.setBEData(BERepository.getInstance().createBEData(newSession));
		if (session.getSavedUpdateState() != null) {
			newSession.stuffOldUpdateStateIntoPlace(session.getSavedUpdateState());
		}
		return newSession;
	}

	/**
	 * Order matters in this method. Cache check, request parsing, session lookup or creation,
	 * rethrow of any stored error, SSL check and retry handling all come before any controller is
	 * chosen. After that, the request either waits on the content semaphore or is aborted.
	 */
	private void performTaskAux(HttpServletRequest request, HttpServletResponse response) throws ServletException, PelteRoException, IOException {
		PKTimestamp startTime = new PKTimestamp();
		Log log = null;
		boolean newController = false;
		String action = null;
		PKSemaphore sem = null;
		SemanticStack ss = null;
		SemanticStack ssPointer = null;

		SyncSession session = null;
		// Until the cache is loaded, every request is answered without creating a session. The
		// reply is the recorded cache-loading failure if there is one, otherwise an unavailable
		// notice; no log exists yet, so null is passed.
		if (!Mobilizer.getInstance().isCacheLoaded()) {
			if (Mobilizer.getInstance().getCacheLoadingThrowable() != null) {
				sendErrorMessage(null, response, Mobilizer.getInstance().getCacheLoadingThrowable(), null);
			} else {
				PKResponseText m = new PKResponseText("The Mobilizer server is loading its cache.  Please wait a few minutes and try again.",
						PKResponse.ERR_UNAVAILABLE);
				sendRawResponse(null, response, m);
			}
			return;
		}
		// aborting is set only for ABRT. It tells the finally block to run ends processing, which
		// is skipped if the catch block has already ended the session.
		boolean aborting = false;
		try {
			String requestId = null;
			String retryId = null;
			String retryMsg = null;
			if (request.getContentType() != null && request.getContentType().startsWith(ENCODING_MULTIPART)) {
				MultipartRequest multi = new MultipartRequest(request, Const.LOGPATH
						+ System.currentTimeMillis() + "_request.log");
				request.setAttribute(ENCODING_MULTIPART_REQUEST, multi);
				action = multi.getParameter(PARAM_TYPE);
				requestId = multi.getParameter(REQUEST_ID_PART);
				// index stays 0 when there is no retry part, and it is 0 or -1 when the colon is
				// first or absent; in all those cases there is no retry. For example, "r7:timeout"
				// gives retryId "r7" and retryMsg "timeout", and "r7:" gives an empty message.
				int index = 0;
				String retry = multi.getParameter(RETRY_PART);
				if (retry != null)
					index = retry.indexOf(":");
				if (index > 0) {
					retryId = retry.substring(0, index);
					if ((index + 1) <= retry.length()) {
						retryMsg = retry.substring(index + 1);
					}
				}
			} else {
				action = request.getParameter(PARAM_TYPE);
			}

			session = (SyncSession) Mobilizer.getInstance().getSession(request);

			// The user name only labels the new session. For INIT it comes from the parsed
			// request; for any other action it becomes, for example, "UserUnknown: UPDT".
			if (session == null) {
				String userName = "UserUnknown";
				if (ACTION_AUTHENTICATION.equals(action)) {
					PKRequest req = new PKRequest(request);
					userName = req.getUserName();
				} else {
					userName += ": " + action;
				}
				session = (SyncSession) Mobilizer.getInstance().createSession(request, SyncSession.FACTORY, userName);
			}

			log = session.getLog();
			if (log.getType() == null || "SYSTEM".equals(log.getType()))
				log.setType("HH");
			if (ACTION_REALTIME.equalsIgnoreCase(action) && session.isLoggedIn()) {
				// a realtime request on a logged-in session gets a new session of its own
				session = reuseSession(request, session);
				log = session.getLog();
			}
			log.debugln(Log.CONTROL, 2, "Received action: " + action);
			session.getLog().bytesReceived.add(request.getContentLength());
			if (session.isLoggedIn()) {
				log.debugln(Log.CONTROL, 4, "TransportServlet.performTask");
			}
			// An error that a worker thread or an earlier post-processing step stored on the
			// session is rethrown here. The catch block then reports it and ends the session.
			if (session.getError() != null) {
				throw session.getError();
			}
			session.setType("HH");

			ss = log.getStack();
			// Both isSecure and the https scheme must hold. A PelteRoLoginException is reported
			// with the invalid-login status and its own message, even when generic error text is
			// configured.
			if (SecurityConfig.useSSL()) {
				// ensure SSL
				if (!request.isSecure()) {
					// caught in catch block below
					throw new PelteRoLoginException("Must use secure connection over SSL/TLS.");
				}

				if (!request.getScheme().equalsIgnoreCase("https")) {
					// caught in catch block below
					throw new PelteRoLoginException("Must use secure connection over SSL/TLS.");
				}
			}
			// If the last response matches retryId, it is resent and nothing else runs. Otherwise
			// the request is handled as a new one.
			if (retryId != null) {
				if (sendRetry(session, response, action, requestId, retryId, retryMsg)) {
					return;
				}
			}

			// controller already in progress for this session, if any
			Controller cont = session.getCurrentController();
			// CONT must find a controller in progress and reuses it. ABRT creates nothing. Any
			// other action is refused while a controller is still in progress.
			if (ACTION_CONTINUE.equalsIgnoreCase(action)) {
				if (cont == null) {
					throw new PelteRoException("Action " + ACTION_CONTINUE + " appeared when no controller was already in progress.");
				}
			} else if (ACTION_ABORT.equalsIgnoreCase(action)) {
				aborting = true;
			} else {
				if (cont != null) {
					throw new PelteRoException("The Mobilizer server has timed out. Cannot recover. Please sync again.");
				}
				cont = generateController(action, ss, session, request);
				String logString = "Creating " + PKUtils.stripComPelteRo(cont.getClass().getName()) + "[" + action + "]: "
						+ request.getContentLength() + " bytes";
				// A positive gap since the last handheld contact is appended to the log entry and
				// added to the handheldWait statistics.
				long elapsed = session.elapsedTimeSinceLastHandheldContact();
				if (elapsed > 0) {
					logString = logString + ", waited " + elapsed + " ms";
					log.handheldWait.add(elapsed);
				}
				log.entry("Controller", logString);
				// Controller initialization is timed on the semantic stack, and that time becomes
				// the controller's starting duration.
				ssPointer = ss.start("Initializing: " + cont.getClass().getName());
				cont.init();
				newController = true;
				session.putController(cont);
				ssPointer.end();
				cont.setDuration(ssPointer.getDuration());
			}
			// A new controller gets a fresh semaphore, which its ProcessThread releases when
			// generation ends. Errors raised during init are checked before the thread starts.
			// CONT and ABRT instead pick up the semaphore already stored on the session.
			if (newController) {
				if (session.getContentSemaphore() != null) {
					throw new PelteRoException("Tried to generate new content while another controller was doing the same: " + cont.toString());
				}
				sem = new PKSemaphore();
				session.setContentSemaphore(sem);
				session.setCurrentController(cont);

				// check for any errors that ocurred during controller
				// initialization
				if (session.getError() != null) {
					throw session.getError();
				}
				ProcessThread thread = new ProcessThread(cont, sem, ss, session);
				thread.start();
			} else {
				sem = session.getContentSemaphore();
			}
			if (!aborting) {
				// The configured value is in seconds, so 30 becomes a 30000 ms wait. On timeout
				// the semaphore and controller stay on the session for a later CONT. On success,
				// any processing error is rethrown; otherwise the response is sent, and a
				// sync-finished response ends the session.
				if (!sem.acquire(Configuration.FrameworkWaitTime.getValue() * 1000)) {
					sendWait(session, response, action, requestId);
				} else {
					// check for any errors that ocurred during processing
					if (session.getError() != null) {
						throw session.getError();
					}
					sendAndPostProcess(response, log, session, cont, requestId, startTime, ss);
					if (cont.getResponse().getSyncFinished()) {
						syncFinished(request, log, session);
					}
				}
			}
		} catch (Throwable t) {
			// An OutOfMemoryError, even when nested, gets a fixed plain-text reply that builds no
			// PKResponse. The nested finally blocks make sure logging, controller abort and
			// session end each run even if an earlier step throws.
			try {
				if (isOutOfMemoryError(t)) {
					sendOutOfMemoryMessage(response);
				} else {
					sendErrorMessage(session, response, t, action);
				}
			} finally {
				try {
					if (log != null) {
						log.fatal(t, "TransportServlet", t.getMessage(), true);
					} else {
						t.printStackTrace();
					}
				} finally {
					try {
						if (session != null) {
							session.abortAllControllers();
						}
					} finally {
						try {
							if (session != null) {
								Mobilizer.getInstance().endSession(request, session);
							}
						} finally {
							// Clearing the session here makes the outer finally skip the abort
							// path, since the session has already been ended.
							session = null;
						}
					}
				}
			}
		} finally {
			// the session is null here when the request failed
			if (aborting && session != null) {
				log.debugln(Log.CONTROL, 2, "Sync aborted.");
				// Ends processing builds the abort reply. Controllers are aborted and the session
				// is ended only after that reply is sent.
				PKResponse ew = EndsController.doEndsProcessing(request, session, action);
				sendResponse(session, response, ew, ACTION_ABORT);
				session.abortAllControllers();
				Mobilizer.getInstance().endSession(request, session);
			}
			// log is still null when the request failed before a session was found
			if (log != null)
				log.debugln(Log.CONTROL, 5, startTime == null ? "Total time in Transport Servlet unknown" : "Total time in Transport Servlet: "
					+ startTime.elapsed());
		}
	}

	/**
	 * Returns true only when the session's last response has the requested retry id. That stored
	 * response is then resent byte for byte, with its retry request id set so the headers name
	 * both ids. It is written with sendRawResponse, so it is counted in bytesSent but the stored
	 * last response is not replaced.
	 */
	private boolean sendRetry(SyncSession session, HttpServletResponse response, String action, String requestId, String retryId, String retryMsg)
			throws PelteRoException, IOException {
		session
				.getLog()
				.debugln(Log.CONTROL, 1,
						"Retrying request id: " + retryId + (retryMsg == null ? "" : (" for reason: " + retryMsg)));
		PKResponse lastResponse = session.getLastResponse();
		if (lastResponse != null && lastResponse.getRequestId().equals(retryId)) {
			lastResponse.setRetryRequestId(requestId);
			byte[] bytes = sendRawResponse(session.getLog(), response, lastResponse);
			if (session != null) {
				session.getLog().bytesSent.add(bytes.length);
			}
			session.getLog().debugln(
					Log.CONTROL,
					1,
					"Retrying response to action " + action + ": " + bytes.length + " bytes for request " + lastResponse.getRequestId());
			return true;
		} else {
			session.getLog().debugln(Log.CONTROL, 1,
					"Retrying unreceived request: " + (lastResponse == null ? "No last response" : lastResponse.getRequestId()));
			return false;
		}
	}

	/**
	 * Sends the controller's response tagged with the request id, then post-processes under the
	 * read side of the session's cleanup lock, which syncFinished takes for writing. Failures are
	 * not thrown: they are stored on the session and logged with errLabel naming the phase that
	 * failed. The next request on this session then rethrows the stored error.
	 */
	private void sendAndPostProcess(HttpServletResponse response, Log log, SyncSession session, Controller cont, String requestId, PKTimestamp startTime, SemanticStack ss) {
		Sync readLock = session.getCleanupLock().readLock();
		Sync cleanup = null;
		String errLabel = "sending data";
		try {
			// send
			cont.getResponse().setRequestId(requestId);
			sendResponse(session, response, cont.getResponse(), cont.getAction());

			// post process
			errLabel = "postprocessing";
			readLock.acquire();
			// cleanup is set only after acquire succeeds, so the finally block never releases a
			// lock that was not taken.
			cleanup = readLock;
			log.debugln(Log.CONTROL, 5, "Done sending data: " + startTime.elapsed());
			// The semaphore and current controller are cleared only after the response is written.
			// From then on, the checks in performTaskAux allow the next action to create a
			// controller.
			session.setContentSemaphore(null);
			session.setCurrentController(null);
			session.markLastHandheldContact();
			SemanticStack ssPointer = ss.start("Post processing and cleanup: " + cont.getClass().getName());
			cont.postProcess();
			cont.cleanup();
			session.removeController(cont);
			ssPointer.end();
			cont.addDuration(ssPointer.getDuration());

			log.entry("Controller Duration", PKUtils.stripComPelteRo(cont.getClass().getName()) + " Content Length: "
					+ cont.getResponse().getContentLength() + " Duration: " + cont.getDuration());
		} catch (Throwable t) {
			session.setError(t);
			log.fatal(t, "TransportServlet, " + errLabel, t.getMessage(), true);
		} finally {
			if (cleanup != null) {
				cleanup.release();
			}
		}
	}

	/**
	 * Waits up to 3 * 60 * 1000 = 180000 ms for the write lock so that no post-processing runs
	 * during cleanup. On timeout or interrupt it carries on without the lock, and cleanup is null
	 * so nothing is released. The session is ended unless logout is suppressed.
	 */
	private void syncFinished(HttpServletRequest request, Log log, SyncSession session) throws PelteRoException {
		// make sure that we don't process other requests during cleanup
		Sync cleanup = session.getCleanupLock().writeLock();
		try {
			if (!cleanup.attempt(3 * 60 * 1000)) {
				cleanup = null;
			}
		} catch (InterruptedException ex) {
			cleanup = null;
		}
		try {
			log.finishingStats(session.getBlackBoard() == null ? "No Unravelled Times Available" : session.getBlackBoard().getUnravelledTimes());
			if (session.getSuppressLogout()) {
				log.debugln(Log.CONTROL, 2, "Logout suppressed.");
			} else {
				Mobilizer.getInstance().endSession(request, session);
			}
		} finally {
			if (cleanup != null) {
				cleanup.release();
			}

		}
	}

	/**
	 * Follows nesting only through PelteRoCompositeNestingException, never through getCause. A
	 * composite wrapping a composite that wraps an OutOfMemoryError gives true; a RuntimeException
	 * whose cause is an OutOfMemoryError gives false.
	 */
	private boolean isOutOfMemoryError(Throwable t) {
		while (t != null) {
			if (t instanceof OutOfMemoryError) {
				return true;
			} else if (t instanceof PelteRoCompositeNestingException) {
				t = ((PelteRoCompositeNestingException) t).getNestedException();
			} else {
				t = null;
			}
		}
		return false;
	}

	/**
	 * REAL gets a controller whether or not the session is logged in; the other actions are split
	 * by login state. A request that matches nothing falls through to a PelteRoCriticalException
	 * carrying the message and code set below.
	 */
	private Controller generateController(String action, SemanticStack ss, SyncSession session, HttpServletRequest request) throws PelteRoException {
		// Get the right controller to handle this request
		String err = null;
		int errCode = 0;
		if (action != null) {
			if (action.equalsIgnoreCase(ACTION_REALTIME)) {
				return new RealtimeController(session, ss, request, action);

			} else if (!session.isLoggedIn()) {
				if (action.equalsIgnoreCase(ACTION_AUTHENTICATION)) {
					return new AuthenticationController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_KEYS)) {
					return new KeysController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_KEY_VALIDATION)) {
					return new KeyVController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_PREINIT)) {
					return new PreInitController(session, ss, request, action);
				} else {
					err = "Attempt to request action " + action + " without logging in; request ignored.";
				}
				// Reached only when no pre-login controller matched, so an unknown or post-login
				// action before login carries the forbidden code.
				errCode = PKResponse.ERR_FORBIDDEN;
			} else {
				if (action.equalsIgnoreCase(ACTION_AUTHENTICATION)) {
					err = "Attempted to log in to a session when already logged in.";
				} else if (action.equalsIgnoreCase(ACTION_SUBMIT)) {
					return new SubmitController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_APP_UPDATE)) {
					return new ApplicationUpdateController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_XML_HEADERS)) {
					return new HHXmlController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_UPDATE)) {
					return new ChunkedUpdateController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_UPDATE_CONFIRM)) {
					return new UpdateConfirmController(session, ss, request, action);
				} else if (action.equalsIgnoreCase(ACTION_ENDS)) {
					return new EndsController(session, ss, request, action);
				} else {
					err = "Received unknown command: " + action;
				}
			}
		} else {
			err = "Received empty request: " + action;
		}
		// errCode stays 0 for logged-in failures and for a null action, whose message reads
		// "Received empty request: null"; the reply then keeps the server-error status.
		throw new PelteRoCriticalException(errCode, err);
	}

	private String getGenericErrorMessage() {
		return "An error occurred while syncing. Please retry.";
	}

	/**
	 * With LogGenericError set, every error but a login failure is reported with the generic text.
	 * Otherwise non-PelteRo throwables include their stack trace, and toString is the
	 * fallback when no message exists.
	 */
	private void sendErrorMessage(SyncSession session, HttpServletResponse response, Throwable t, String action) throws PelteRoException, IOException, ServletException {
		boolean generic = Configuration.LogGenericError.getValue();
		boolean login = false;
		int errCode = 0;
		if (t != null) {
			login = t instanceof PelteRoLoginException;
			if (t instanceof PelteRoException) {
				errCode = ((PelteRoException) t).getErrCode();
			}
		}
		String message = null;
		if (generic && !login) {
			message = getGenericErrorMessage();
		} else {
			if (t != null) {
				if (t instanceof PelteRoException) {
					if (t instanceof PelteRoCompositeNestingException) {
						message = ((PelteRoCompositeNestingException) t).getShortMessage();
					} else
						message = t.getMessage();
				} else {
					StringWriter writer = new StringWriter();
					t.printStackTrace(new PrintWriter(writer));
					message = t.getMessage() + writer.getBuffer().toString();
				}
			}
			if (message == null && t != null)
				message = t.toString();
		}
		// The status starts as a server error. It becomes invalid-login for login exceptions, or
		// the exception's own code when that code is nonzero.
		PKResponseText m = new PKResponseText(message, PKResponse.ERR_SERVER);

		if (t != null) {
			// Unless FrameworkUsePKPE is on, a password exception is reported to the handheld
			// under the login exception's class name.
			if (!Configuration.FrameworkUsePKPE.getValue() && t instanceof PelteRoPasswordException) {
				m.setErrorClass("PelteRoLoginException");
			} else {
				m.setErrorClass(PKUtils.stripToClassName(t));
			}
		}

		if (login) {
			m.setErr(PKResponse.ERR_INVALID_LOGIN);
		} else if (errCode != 0) {
			m.setErr(errCode);
		}
		sendResponse(session, response, m, action);
	}

	private void sendWait(SyncSession session, HttpServletResponse response, String action, String requestId) throws PelteRoException, IOException,
			ServletException {
		// WAIT is sent with an OK status and the request id. The controller keeps running on its
		// ProcessThread in the meantime.
		PKResponseText m = new PKResponseText(ACTION_WAIT, PKResponse.ERR_OK);
		m.setRequestId(requestId);
		sendResponse(session, response, m, action);
	}

	/**
	 * Built once when the class loads, using the platform default charset, so sending it needs no
	 * new message bytes.
	 */
	private static byte outOfMemoryMsg[] = ("Server out of memory. Try again later.\r\n").getBytes();

	/**
	 * Writes straight to the servlet response, bypassing PKResponse, cookies and session byte
	 * counts, and then prints the thread list to standard error.
	 */
	private void sendOutOfMemoryMessage(HttpServletResponse response) throws IOException {
		OutputStream o = response.getOutputStream();
		response.setStatus(PKResponse.ERR_SERVER);
		response.setContentType("text/txt");
		response.setContentLength(outOfMemoryMsg.length);
		o.write(outOfMemoryMsg);
		o.flush();
		o.close();
		System.err.println(Log.getThreadList());
	}

	/**
	 * A null message is turned into an error response instead. Otherwise the message is stored as
	 * the session's last response, which is what sendRetry can resend later.
	 */
	private void sendResponse(SyncSession session, HttpServletResponse response, PKResponse message, String action) throws PelteRoException, ServletException, IOException {
		if (message == null) {
			Exception e = new PelteRoException("Empty response generated for handheld.");
			sendErrorMessage(session, response, e, action);
			return;
		}
		byte[] bytes = sendRawResponse(session == null ? null : session.getLog(), response, message);
		if (session != null) {
			session.setLastResponse(message);
			session.getLog().bytesSent.add(bytes.length);
			session.getLog().debugln(Log.CONTROL, 2, "Response to action " + action + ": " + bytes.length + " bytes.");
		}
	}

	/**
	 * Copies the message's cookies, status, content type, id headers and error class onto the
	 * response, writes the content with an exact length, and closes the stream. It returns the
	 * bytes written so callers can count them.
	 */
	private byte[] sendRawResponse(Log log, HttpServletResponse response, PKResponse message) throws PelteRoException, IOException {
		if (message == null) {
			throw new PelteRoException("Empty response generated for handheld.");
		}
		OutputStream o = response.getOutputStream();
		ArrayList cookies = message.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			response.addCookie((Cookie) cookies.get(i));
		}
		response.setStatus(message.getErr());
		response.setContentType(message.getType());
		// A retried message carries the new request id in responseId and its original id in
		// Resending. Otherwise only responseId is set, and only when there is a request id.
		if (message.getRetryRequestId() != null) {
			response.setHeader(RESPONSE_ID_HEADER, message.getRetryRequestId());
			response.setHeader(RETRY_HEADER, message.getRequestId());
		} else if (message.getRequestId() != null) {
			response.setHeader(RESPONSE_ID_HEADER, message.getRequestId());
		}
		if (message.getErrorClass() != null) {
			response.setHeader("PKErrorClass", message.getErrorClass());
		}

		byte[] bytes = message.getContent();
		response.setContentLength(bytes.length);
		if (log != null) {
			log.debugln(Log.CONTROL, 2, "Sending " + bytes.length + " bytes to handheld.");
		}
		o.write(bytes);
		if (log != null) {
			log.debugln(Log.CONTROL, 2, "Done sending.");
		}
		o.flush();
		o.close();
		return bytes;
	}

	/**
	 * Runs one controller's generateResponse off the request thread. The semaphore is released in
	 * every case, so the waiting request thread or a later CONT wakes up. A failure is stored on
	 * the session and all controllers are aborted.
	 */
	static class ProcessThread extends Thread {

		private Controller controller;
		private PKSemaphore semaphore;
		private SemanticStack stack;
		private SyncSession session;

		private ProcessThread(Controller cont, PKSemaphore sem, SemanticStack ss, SyncSession session) {
			// The thread name combines the controller's toString with the session log id.
			super("ProcessThread: " + cont + ":" + session.getLog().getId());
			controller = cont;
			semaphore = sem;
			stack = ss;
			this.session = session;
		}

		public void run() {
			SemanticStack ssPointer = null;
			try {
				try {
					ssPointer = stack.startParallelEntry(null, "Running: " + controller.getClass().getName());
					controller.setProcessThread(Thread.currentThread());
					controller.generateResponse();
					ssPointer.end("Succeeded");
					controller.setDuration(ssPointer.getDuration());
				} catch (Throwable t) {
					session.setError(t);
					ssPointer.end("Failed");
					t.printStackTrace();
					if (session != null) {
						session.abortAllControllers();
					}
				} finally {
					controller.setProcessThread(null);
					// The semaphore is held in a local so every field can be cleared before it is
					// released, which leaves the thread holding no references to the session or
					// controller.
					PKSemaphore semaphore = this.semaphore;
					session = null;
					controller = null;
					stack = null;
					this.semaphore = null;
					semaphore.release();
				}
			} catch (Throwable t) {
				// Once the inner finally has run, session is null, so this handler only prints the
				// trace. If the failure came before the fields were cleared, the throwable is
				// recorded on the session unless an error is already stored there.
				if (session == null || session.getError() != null) {
					t.printStackTrace();
				} else {
					// record the problem for the handheld to see
					session.setError(t);
				}
			}
		}
	}
}
