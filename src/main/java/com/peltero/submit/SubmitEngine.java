/*
 * Turns a device's uploaded table files into submission requests, hands each request to a handler
 * chosen by its object's class, and writes a binary status response with alerts for failures.
 * preSubmitTask parses each file against its XML header into DSTables. It then builds one request
 * per mod-table (MT) record plus the sub-records it references, one per remaining unflagged
 * record, and optionally one per stored token. After that it assembles objects and groups the
 * requests by handler. processRequestList repeats assembly and grouping, runs the handlers
 * (account and placeholder-patient first, on the caller's thread, and the rest concurrently) and
 * then builds the response. The requests list and the tables map are state shared by all these
 * steps, and a record's user flag keeps it from being submitted both inside an MT request and as a
 * singleton.
 */
package com.peltero.submit;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.control.PKResponse;
import com.peltero.control.PKResponseBinary;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.TokenList;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.handheld.HHUpdateState;
import com.peltero.persistencemodel.PHHStateClient;
import com.peltero.persistencemodel.PTokenClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.security.Cryptor;
import com.peltero.security.SecurityConfig;
import com.peltero.subhandlers.AccountHandler;
import com.peltero.subhandlers.PlaceHolderPatientHandler;
import com.peltero.submit.DSTable.DSField;
import com.peltero.submit.DSTable.DSRecord;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles submission. Organizes records into objects and sends them to
 * appropriate place. Also builds response, which is sent to device.
 */
public class SubmitEngine {

	private final Session session;

	private final Log log;

	/**
	 * Parsed tables keyed by TableId; parseRequest stores only tables with at least one record, so
	 * an empty table looks absent to later lookups.
	 */
	private final Hashtable tables;

	/**
	 * Requests in the order they were added; buildResponse writes status entries in this same
	 * order.
	 */
	private final List requests;

	/**
	 * Shared by every DSTable built from the files and passed to ObjectBuilder when records are
	 * turned into objects.
	 */
	private final SnameForest forest;

	/**
	 * Package of the session's backend data class, searched first when a handler class is looked
	 * up.
	 */
	private final String backendPackage;

	/**
	 * Filled by buildResponse; getResponse wraps whatever was last built here.
	 */
	private ByteBuffer response;

	/**
	 * Set in the constructor from the client platform: the WinCE id for WinCE clients, the Palm id
	 * for every other platform.
	 */
	final TableId MOD_TABLE_ID;
	
	private static final TableId MOD_TABLE_ID_PALM = new TableId("pkPI", "pkMT");
	
	private static final TableId MOD_TABLE_ID_WINCE = new TableId("pkCT", "pkMT");
	
	/**
	 * When false, preSubmitTask skips loading the user's stored tokens as requests.
	 */
	private boolean searchForTokens = true;

	static final String MOD_TABLE_MODULEID_FNAME = "ModuleIDs";

	static final String MOD_TABLE_STOREID_FNAME = "TableIDs";

	static final String MOD_TABLE_REF_FNAME = "RefIDs";

	static final String MOD_TABLE_ACTION_FNAME = "Action";

	static final int THREAD_CREATE_WAIT_TIME = 5 * 1000;

	static final int THREAD_CREATE_NUM_TRIES = 5;

	public SubmitEngine(Session session) {
		this.session = session;
		this.log = session.getLog();
		this.requests = new ArrayList();
		this.tables = new Hashtable();
		this.forest = new SnameForest();
		BEData be = session.getBEData();
		this.backendPackage = be.getClass().getPackage().getName();
		if(session.getClientType().getPlatform() == ClientType.Platform.WINCE) {
			MOD_TABLE_ID = MOD_TABLE_ID_WINCE;
		}
		else {
			MOD_TABLE_ID = MOD_TABLE_ID_PALM;
		}
	}

	/**
	 * Service method to return the right mod table name for a client
	 */
	public static TableId getModTableForClient(ClientType clientType) {
		if(clientType.getPlatform() == ClientType.Platform.WINCE) {
			return MOD_TABLE_ID_WINCE;
		}
		else {
			return MOD_TABLE_ID_PALM;
		}
	}

	/**
	 * MT records must be gathered before singletons, because gathering flags their sub-records and
	 * the singleton pass skips flagged records. Returns a map from object class name to its
	 * handler.
	 */
	public HashMap preSubmitTask(Hashtable files) throws PelteRoException {
		parseRequest(files);
		addMTRecordsToRequestList();
		addSingletonsToRequestList();

		if(searchForTokens) {
			addTokensToRequestList();
		}

		assembleRequests();

		return processRequests();
	}

	/**
	 * The transaction is used only while building the response, where failed requests may create
	 * alerts.
	 */
	public void processRequestList(Transaction trans) throws PelteRoException {
		assembleRequests();
		runHandlers(processRequests());
		buildResponse(trans);
	}

	public void addRequestToList(Request request) {
		requests.add(request);
	}

	public void addRequestToList(PKSyncObject object, Action action) {
		Request request = new Request(object);
		request.setAction(action);
		addRequestToList(request);
	}

	public void addRequestToList(PKSyncObject object, Action action, String hint, int sortOrder) {
		Request request = new Request(object);
		request.setAction(action);
		request.setHint(hint);
		request.setSortOrder(sortOrder);
		addRequestToList(request);
	}

	/**
	 * Builds the response from the current request list, creating alerts through trans, and
	 * returns it wrapped for sending.
	 */
	public PKResponse generateResponse(Transaction trans) throws PelteRoException {
		buildResponse(trans);

		return getResponse();
	}

	/**
	 * files maps each file name to its raw bytes. Files with no XML header are skipped, while a
	 * missing MT header aborts the whole call.
	 */
	private void parseRequest(Hashtable files) throws PelteRoException {
		if(files == null || files.size() == 0) {
			session.getLog().debugln(Log.SUBMIT, 2, "No submissions found");
			return;
		}

		Iterator i = files.keySet().iterator();
		while(i.hasNext()) {
			String thisFile = (String) i.next();
			byte[] bytes = (byte[]) files.get(thisFile);

			HHTableDefinition definition = getHeaderForFile(thisFile);
			if(definition == null) {
				continue;
			}
			definition.validate();

			// A cryptor is used only when table encryption is on globally and the definition names
			// a non-empty encryption type for this client; otherwise the bytes are processed with
			// a null cryptor.
			Cryptor cryptor = null;
			if(SecurityConfig.encryptTables()) {
				String encryptType = definition.getEncrypt().getTypeForClient(session.getClientType());
				if(encryptType != null && !encryptType.equals("")) {
					cryptor = session.getCryptoServices().getUserSymmetricCryptor();
				}
			}

			DSTable table = new DSTable(forest, definition);
			SubmitDataProcessor processor = new SubmitDataProcessor(definition, table);
			processor.process(bytes, cryptor);

			if(table.size() > 0) {
				tables.put(table.getTableId(), table);
			}
		}
	}

	/**
	 * The file name is parsed as a TableId written without an underscore and used as the key into
	 * the session's XML header map. Returns null for an unknown table unless it is the mod table.
	 */
	private HHTableDefinition getHeaderForFile(String thisFile) throws PelteRoException {
		TableId tableId = TableId.fromStringNoUnderscore(thisFile);
		String xmlString = (String) session.getXmlHeaderFiles().get(tableId);

		if(xmlString == null) {
			String msg = "Failed to find XML for table: " + thisFile;
			session.getLog().warning(msg, tableId.toString());

			// A missing mod table header stops the whole submission, while any other missing
			// header only drops that one file.
			if(tableId.equals(MOD_TABLE_ID)) {
				throw new PelteRoCriticalException("Cannot proceed with submissions if " + tableId + " XML is missing.");
			}
			return null;
		}

		return HHTableDefinition.makeHHTableDefinitionFromXMLString(xmlString);
	}

	/**
	 * Each MT record becomes one request that carries the records it references, with the action
	 * read from its numeric Action field.
	 */
	private void addMTRecordsToRequestList() {
		DSTable modTable = (DSTable) tables.get(MOD_TABLE_ID);
		if(modTable == null) {
			return;
		}
		Iterator i = modTable.getRecords().iterator();
		while(i.hasNext()) {
			DSRecord record = (DSRecord) i.next();
			Request request = new Request(record);
			// Flagged before assembly, so even a failed MT record is not later submitted as a
			// singleton.
			record.setUserFlag(true); // Don't want it to get processed again.
			try {
				findAssociatedRecords(request, record);

				DSField field = record.getField(MOD_TABLE_ACTION_FNAME);
				if(field == null) {
					throw new PelteRoException("Action field missing from MT record.");
				}
				Number num = (Number) field.getValue();
				request.setAction(Action.getInstance(num.intValue()));

				TableId tableId = ((DSRecord) request.getRecordList().get(0)).getTableId();
				session.getLog().debugln(Log.SUBMIT, 5, "Submitting MT record of type: " + tableId);
			}
			catch(PelteRoException e) {
				request.setResponse(Response.SUBMISSION_FAILED);
				request.setAlertOnFailure(false);
				session.getLog().error(e, "SUBMIT", "Problem assembling request for MT request.");
			}
			finally {
				// Even if request assembly failed, add it to the list so we can return
				// a failure to the device.
				requests.add(request);
			}
		}
	}

	/**
	 * The three MT fields are parallel arrays, and entry i names module, store and ref. For
	 * example, moduleIds {m}, storeIds {s} and refs {7} pull record 7 from table (m, s). Any
	 * missing table or record fails the whole MT request, and sub-records flagged before the
	 * failing entry stay flagged.
	 */
	private void findAssociatedRecords(Request request, DSRecord record) throws PelteRoException {

		DSField moduleIdField = record.getField(MOD_TABLE_MODULEID_FNAME);
		DSField storeIdField = record.getField(MOD_TABLE_STOREID_FNAME);
		DSField refsField = record.getField(MOD_TABLE_REF_FNAME);
		long[] moduleIds = (long[]) moduleIdField.getValue();
		long[] storeIds = (long[]) storeIdField.getValue();
		long[] refs = (long[]) refsField.getValue();

		// Ensure we have proper data in the MT record.
		if(storeIds.length != refs.length || moduleIds.length != refs.length) {
			throw new PelteRoException("Inconsistent Data in MT record with id: " + record.getRefId());
		}

		for(int i = 0; i < refs.length; ++i) {
			TableId tableId = new TableId(moduleIds[i], storeIds[i]);
			long ref = refs[i];

			DSTable subTable = (DSTable) tables.get(tableId);
			if(subTable == null) {
				throw new PelteRoException("No records of type " + tableId + " for sub records of MT");
			}
			DSRecord subRecord = subTable.getRecord(ref);
			if(subRecord == null) {
				throw new PelteRoException("Subrecord " + tableId + "(" + ref + ") not in request.");
			}

			subRecord.setUserFlag(true); // Don't process again.

			request.addSubRecord(subRecord);
		}
	}

	/**
	 * Every record not yet flagged becomes its own request, and deleted records get the DELETE
	 * action. Hashtable enumeration order is not fixed, so the order of singletons across tables
	 * can vary.
	 */
	private void addSingletonsToRequestList() {
		Enumeration e = tables.elements();
		while(e.hasMoreElements()) {
			DSTable table = (DSTable) e.nextElement();
			if(table.getTableId().equals(MOD_TABLE_ID)) {
				// MT tables already processed.
				continue;
			}
			Iterator i = table.getRecords().iterator();
			while(i.hasNext()) {
				DSRecord record = (DSRecord) i.next();
				if(record.hasUserFlag()) {
					continue;
				}

				Request request = new Request(record);
				TableId tableId = record.getTableId();
				String msg = "Submitting";
				if(record.isDeleted()) {
					request.setAction(Action.DELETE);
					msg = "Deleting";
				}

				session.getLog().debugln(Log.SUBMIT, 5, msg + " singleton of type: " + tableId);
				requests.add(request);
			}
		}
	}

	/**
	 * Reads the user's tokens in a short transaction that is ended before any requests are made.
	 * The reference is cleared after end() so the finally block aborts only if loading failed.
	 */
	private void addTokensToRequestList() throws PelteRoException {
		PTokenClient tc = new PTokenClient();
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			TokenList tokenList = tc.getTokenList(trans, session.getUser().getId(), 0);
			trans.end();
			trans = null;

			Iterator i = tokenList.iterator();
			while(i.hasNext()) {
				Token token = (Token) i.next();
				Request request = new Request(token);
				session.getLog().debugln(Log.SUBMIT, "Submitting token with id: " + Long.toString(token.getObjectId()));
				requests.add(request);
			}
		}
		finally {
			if(trans != null) {
				trans.abort();
			}
		}
	}

	/**
	 * Only requests that have no response and no object yet are built from their record lists. Log
	 * exceptions mark the request failed. Other PelteRo exceptions mark it failed with alerts off,
	 * except that a singleton delete counts as submitted. Any other exception marks it failed and
	 * aborts the whole pass.
	 */
	private void assembleRequests() throws PelteRoCriticalException {
		ObjectBuilder builder = new ObjectBuilder(session);

		SemanticStack ss = session.getLog().getStack();
		SemanticStack ssPtr = ss.start("Assembling requests");

		Iterator i = requests.iterator();
		while(i.hasNext()) {
			Request request = (Request) i.next();
			if(request.getResponse() == null) {
				try {
					if(request.getSyncObject() == null) {
						List records = request.getRecordList();
						Object o = builder.buildObjectFromRecords(forest, records);
						request.setSyncObject((PKSyncObject) o);
					}
				}
				catch(PelteRoLogException e) {
					session.getLog().error(e, "SUBMIT", "Problem with object assembly.");
					request.setResponse(Response.SUBMISSION_FAILED);
				}
				catch(PelteRoException e) {
					if(request.isSingleton() && request.getAction() == Action.DELETE) {
						// Sometimes bad devices will try to delete a subobject
						// as a singleton. Check for this case, do not alert, and log it.

						session.getLog().debugln(Log.SUBMIT, 5, "Singleton request deleted subobject.");
						request.setResponse(Response.SUBMITTED);
					}
					else {
						session.getLog().error(e, "SUBMIT", "Problem with object assembly.");
						request.setAlertOnFailure(false);
						request.setResponse(Response.SUBMISSION_FAILED);
					}
				}
				catch(Exception e) {
					request.setResponse(Response.SUBMISSION_FAILED);
					throw new PelteRoCriticalException(e);
				}
			}
		}

		ssPtr.end();
	}

	/**
	 * Groups pending requests by the class name of their sync object, creating each handler once
	 * through getHandlerForClass. Requests that already have a response are skipped, and requests
	 * with no object are marked failed. A PelteRoException on one request is logged and the loop
	 * goes on.
	 */
	private HashMap processRequests() {
		HashMap handlers = new HashMap();
		if(requests.size() == 0) {
			return handlers;
		}

		Iterator i = requests.iterator();
		while(i.hasNext()) {

			try {
				Request req = (Request) i.next();
				if(req.getResponse() != null) {
					continue;
				}
				if(req.getSyncObject() == null) {
					session.getLog().debugln(Log.SUBMIT, 2,
						"Failed to find object for " + req.getTableId() + " with ref " + req.getRefId());
					req.setResponse(Response.SUBMISSION_FAILED);
					continue;
				}
				String handlerName = req.getSyncObject().getClass().getName();
				SubmitHandler handler = getHandlerForClass(handlers, handlerName);
				handler.addRequest(req);
				// A request that carries a hint skips helper selection and keeps whatever
				// processing the hint implies.
				if(req.getHint() == null) {
					handler.determineProcessHelpers(req, req.getTableIds());
				}

			}
			catch(PelteRoException e) {
				session.getLog().error(e, "SUBMIT", "while processing request");
			}
		}

		return handlers;
	}

	/**
	 * Sorts each handler's requests, runs the account handler and then the placeholder-patient
	 * handler on the current thread, and only then starts the other handlers on their own threads
	 * and joins them. Every handler is shut down at the end, and each shutdown error is logged so
	 * the others still run.
	 */
	private void runHandlers(HashMap handlers) {
		List threads = new ArrayList(handlers.size());

		SubmitHandler accountHandler = null;
		SubmitHandler placeHolderPatientHandler = null;

		Iterator i = handlers.values().iterator();
		while(i.hasNext()) {
			SubmitHandler handler = (SubmitHandler) i.next();

			// Account and PlaceHolderPatient are special cases that should run synchronously
			if(handler instanceof AccountHandler) {
				accountHandler = handler;
			}
			else if(handler instanceof PlaceHolderPatientHandler) {
				placeHolderPatientHandler = handler;
			}
			else {
				Thread t = new Thread(handler, handler.getClass().getName());
				handler.setThread(t);
				threads.add(t);
			}
			handler.sortRequests();
		}
		if(accountHandler != null) {
			accountHandler.run();
		}
		if(placeHolderPatientHandler != null) {
			placeHolderPatientHandler.run();
		}
		Iterator i1 = threads.iterator();
		while(i1.hasNext()) {
			((Thread) i1.next()).start();
		}

		try {
			Iterator i2 = threads.iterator();
			while(i2.hasNext()) {
				Thread t = (Thread) i2.next();
				session.getLog().debugln(Log.SUBMIT, 2, "Waiting for thread: " + t.getName());
				if(t.isAlive()) {
					t.join();
				}
			}
			session.getLog().debugln(Log.SUBMIT, 2, "All threads finished.");
		}
		catch(InterruptedException e) {
			Iterator i2 = threads.iterator();
			while(i2.hasNext()) {
				Thread t = (Thread) i2.next();
				if(t.isAlive() && !t.isInterrupted()) {
					t.interrupt();
				}
			}
			session.getLog().error(new PelteRoException("submission thread interrupted."), "Submit",
				"thread interrupted");
		}

		Iterator i2 = handlers.values().iterator();
		while(i2.hasNext()) {
			try {
				((SubmitHandler) i2.next()).shutdown();
			}
			catch(Exception e) {
				session.getLog().error(e, "Submit", "problem with submit handler shutdown");
			}
		}
	}

	private SubmitHandler getHandlerForClass(Map handlers, String className) throws PelteRoException {
		String handlerClassName = "<none>";
		try {
			SubmitHandler ret = (SubmitHandler) handlers.get(className);
			if(ret == null) {
				handlerClassName = className;
				// The handler is named from the simple class name plus "Handler". For example, an
				// object class a.b.Patient gives PatientHandler. The backend package is searched
				// first, then com.peltero.subhandlers.
				int index = handlerClassName.lastIndexOf('.');
				if(index >= 0) {
					handlerClassName = handlerClassName.substring(index + 1);
				}

				Class klass = null;
				String fullName = backendPackage + "." + handlerClassName + "Handler";
				try {
					klass = Class.forName(fullName);
				}
				catch(ClassNotFoundException e) {
					// Backend handler not found, fall through. Class not found is normal.
				}

				if(klass == null) {
					// We didn't find a handler in the backend package.
					fullName = "com.peltero.subhandlers." + handlerClassName + "Handler";
					klass = Class.forName(fullName);
				}

				ret = (SubmitHandler) klass.newInstance();
				ret.startup(session);
				handlers.put(className, ret);
			}

			return ret;
		}
		catch(Exception e) {
			String errMsg = "Couldn't find handler for " + handlerClassName;
			throw new PelteRoCriticalException(errMsg, e);
		}
	}

	/**
	 * Initial capacity is 14 bytes per request, matching one SubmitStatus entry. A
	 * PelteRoException while alerting is logged and the next request is still handled, after this
	 * request's status has already been appended.
	 */
	private void buildResponse(Transaction trans) {
		ByteBuffer response = new ByteBuffer(requests.size() * 14);
		Iterator i = requests.iterator();
		while(i.hasNext()) {

			try {
				Request request = (Request) i.next();
				request.appendResponse(response);

				// Send alert if it was a failure or has no response.

				if(request.getResponse() != Response.SUBMITTED && request.getResponse() != Response.REJECTED
					&& request.getResponse() != Response.PURGE_RECORD) {
					// An alert is created when configuration asks for all alerts or the request
					// still allows alerts on failure; otherwise only a warning is logged.
					if(Configuration.SubmitSendAllAlerts.getValue() || request.isAlertOnFailure()) {
						log.debugln(Log.SUBMIT, 2, "Making alert for request: " + request);
						makeAlert(trans, session.getUser(), request);
					}
					else {
						log.warning("Submission Error", "Suppressing alert for request: " + request);
					}
				}

			}
			catch(PelteRoException e) {
				session.getLog().error(e, "SUBMIT", "while building response.");
			}
		}

		this.response = response;
	}

	/**
	 * Wraps the buffer from the latest buildResponse call, so that call must come first.
	 */
	public PKResponse getResponse() {
		return new PKResponseBinary(response);
	}

	/**
	 * Reads the response back in 14-byte entries. A 28-byte buffer, for example, gives entries at
	 * offsets 0 and 14. Submitted records become ghost records in the old update state, and any
	 * other status marks the record's table dirty. Digests are recomputed and the state is saved
	 * only when the buffer is non-empty.
	 */
	public void addSubmittedToUpdateState(Session session, ByteBuffer response) throws PelteRoException {
		PHHStateClient client = new PHHStateClient();
		Transaction trans = null;
		try {
			HHUpdateState state = session.getOldUpdateState();
			int offset = 0;
			if(response.getLength() > 0) {

				// Modify state with all the successfully submitted records so they
				// don't keep getting sent.

				while(offset < response.getLength()) {
					SubmitStatus status = new SubmitStatus(response, offset);
					offset += status.getOffsetIncrement();

					if(Response.SUBMITTED.intValue() != status.status) {
						TableId tableId = new TableId(status.moduleId, status.tableId);
						String msg = "Failed submission not added to state: " + status +
							". " + tableId + " marked dirty.";
						session.addDirtyTable(tableId);
						session.getLog().debugln(Log.HHXLATER, 2, msg);
						continue;
					}
					String msg = "Updating submit state with: " + status;
					session.getLog().debugln(Log.HHXLATER, 5, msg);
					state.addGhostRecord(new TableId(status.moduleId, status.tableId), status.refId);
				}

				state.recomputeDigests();

				trans = TransactionPool.getInstance().getTransaction();
				client.saveState(trans, session.getUser(), null, null, state);
				trans.end();
				trans = null;
			}
		}
		finally {
			if(trans != null) {
				trans.abort();
			}
		}
	}

	/**
	 * Creates a critical alert for the user in the given transaction. The message names the object
	 * class and id when the object was built, and otherwise the table and ref id of the record.
	 */
	protected void makeAlert(Transaction trans, PKPersonnel user, Request req) throws PelteRoException {
		AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(session);
		Alert alert = alertAccess.createAlertForUser(trans, user);

		alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
		alert.setLabel("Submission Issue");
		if(req.getSyncObject() != null) {
			alert.setMessage("Error submitting object: " + req.getSyncObject().getClass() + " Id: " +
				req.getSyncObject().getIdNoException());
		}
		else {
			alert.setMessage("Error submitting record from table: " + req.getTableId() + " Id: " + req.getRefId());

		}

		alertAccess.saveAlert(trans, alert);
	}

	/**
	 * Setter for searchForTokens. Defaults to true.
	 */
	public void setSearchForTokens(boolean searchForTokens) {
		this.searchForTokens = searchForTokens;
	}

	/**
	 * Wrapper for an object submission status.
	 * The size on the response buffer is hard coded as the size of three
	 * uint32 and one uint16 since this is what we send back.
	 */
	private static class SubmitStatus {
		public String moduleId;

		public String tableId;

		public long refId;

		public int status;

		SubmitStatus(ByteBuffer buffer, int offset) {
			// Module and table ids are read as unsigned 32-bit values and turned into strings so
			// they can build a TableId.
			moduleId = PKUtils.getStringFromLong(buffer.getULong(offset));
			offset += 4;
			tableId = PKUtils.getStringFromLong(buffer.getULong(offset));
			offset += 4;
			refId = buffer.getULong(offset);
			offset += 4;
			status = buffer.getUInteger(offset);
		}

		public String toString() {
			return moduleId + ":" + tableId + ":" + refId + ":" + status;
		}

		int getOffsetIncrement() {
			// 4 + 4 + 4 + 2 bytes per entry, the same size used for the buffer in buildResponse.
			return 14;
		}
	}

}
