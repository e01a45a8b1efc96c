package com.peltero.central;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BaseTransport;
import com.peltero.datamodel.LogEntry;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PLogClient;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PError;
import com.peltero.repositoryobjects.PLog;
import com.peltero.repositoryobjects.PLogFile;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The purpose of the Log class is to provide a canonical history of a server
 * session: when it ended and started, who the user was, any error conditions,
 * and anything else that was felt useful to save.
 * <p><p>
 * This class involves the simultaneous saving to a database and to a file, for
 * each logging command.  The database is necessary for e.g. system level reporting as
 * opposed to individual level reporting. The file logging is needed
 * for severe system errors when the database itself is not available.
 */
public class Log implements Serializable {
	public static final String CONFIG_OPTION_REDIRECTLOG = "RedirectLog";
	public static final String CONFIG_OPTION_TARDYWARNING = "TardyWarning";
	public static final String CONFIG_OPTION_DEBUGLEVEL = "DebugLevel";

	/*
	 * Entry log labels
	 */
	public static final String ENTRY_START = "Start";
	public static final String ENTRY_LOGIN = "Login";
	public static final String ENTRY_TYPE = "Type";
	public static final String ENTRY_HANDHELD_CLIENT = "Handheld Client";
	public static final String ENTRY_BACKEND_URL = "Backend URL";
	public static final String ENTRY_BACKEND_DOMAIN = "Domain";
	public static final String ENTRY_PERSISTENT_URL = "Persistent URL ";
	public static final String ENTRY_PERSISTENT_SCHEMA = "Persistent Schema";
	public static final String ENTRY_USERID = "UserID";
	public static final String ENTRY_MOBILIZER = "Mobilizer";
	public static final String ENTRY_MOBILIZER_ADDRESS = "Mobilizer Address";
	public static final String ENTRY_MOBILIZER_URL = "Mobilizer URL";
	public static final String ENTRY_MOBILIZER_VERSION = "Mobilizer Version";
	public static final String ENTRY_MOBILIZER_PROTO_VERSION = "Mobilizer Protocol Version";
	public static final String ENTRY_LOG_LOCATION = "Log Location";
	public static final String ENTRY_CONCURRENT = "Concurrent Sync";
	public static final String ENTRY_LOGOUT = "Logout";
	public static final String ENTRY_SERVER_DURATION = "Server Duration";
	public static final String ENTRY_CONTROLLER_DURATION = "Controller Duration";
	public static final String ENTRY_CONTROLLER = "Controller";
	public static final String ENTRY_LOGIN_IP = "Client IP Address";
	public static final String ENTRY_LOGIN_FAILURE = "Login Failed";
	public static final String ENTRY_OLD_FATAL = "Fatal";
	public static final String ENTRY_FATAL = "Fatal Error";
	public static final String ENTRY_ERROR = "Error";
	public static final String ENTRY_WARNING = "Warning";
	public static final String ENTRY_TARDY = "Tardy Warning";
	public static final String ENTRY_AUTHENTICATION = "Authentication";
	public static final String ENTRY_SUBMISSION = "Submission";

	public static final String ENTRY_CHARGE_COUNT = "Charge Transactions Submitted";
	public static final String ENTRY_APP_UPDATE = "Application Update";
	public static final String ENTRY_APP_NAME = "Application";
	public static final String ENTRY_HH_XML = "Handheld XML";
	public static final String ENTRY_UPDATE = "Update";
	public static final String ENTRY_UPDATE_IDS = "Retrieve IDs";
	public static final String ENTRY_UPDATE_DATA = "Retrieve Data";
	public static final String ENTRY_UPDATE_CONFIRM = "Update Confirm";
	public static final String ENTRY_UPDATE_TYPE = "Update Type";
	public static final String ENTRY_CERNER = "Cerner";
	public static final String ENTRY_NATIVE = "Native";
	public static final String ENTRY_CACHE_PURGE = "Cache Purge";
	public static final String ENTRY_PATIENTS = "Patients";
	public static final String ENTRY_CACHE = "Cache";

	public static final String ENTRY_HANDHELD_ERROR = "Handheld Error";
	public static final String ENTRY_HANDHELD_LOG = "Handheld Log";
	public static final String ENTRY_HANDHELD_BATTERY = "Battery Level";
	public static final String ENTRY_HANDHELD_BATTERY_WARNING = "Battery Warning";
	public static final String ENTRY_HANDHELD_MEMORY = "Memory Level";
	public static final String ENTRY_HANDHELD_MEMORY_WARNING = "Memory Warning";
	public static final String ENTRY_HANDHELD_SERIAL = "Serial Number";
	public static final String ENTRY_HANDHELD_SYSTEM = "System Type";
	public static final String ENTRY_HANDHELD_SERIAL_CHANGED = "Serial Number Changed";
	
	public static final String ENTRY_BROWSER_TYPE = "Browser Type";
	public static final String ENTRY_PLATFORM = "Platform";
	public static final String ENTRY_BROWSER_VERSION = "Browser Version";
	public static final String ENTRY_CPU_TYPE = "CPU Type";
	public static final String ENTRY_JAVA_ENABLED = "Java Enabled";
	public static final String ENTRY_SCREEN_HEIGHT = "Screen Height";
	public static final String ENTRY_SCREEN_WIDTH = "Screen Width";
	public static final String ENTRY_AVAILABLE_SCREEN_HEIGHT = "Available Screen Height";
	public static final String ENTRY_AVAILABLE_SCREEN_WIDTH = "Available Screen Width";
	
	public static final String ENTRY_ISEMULATOR = "Is this a emulator session";
	public static final String ENTRY_BILLINGFILE = "Billing File";

	public static final String ENTRY_REPOSITORY_UPKEEP = "Repository Upkeep";
	public static final String ENTRY_SERVER_KEY_CHANGE = "Server Key Change";

	public static final String ENTRY_LOG_LEVEL = "Log Level";

	public static final String ENTRY_LOG_REQUEST_RESPONSE = "Log Request/Response";

	public static final String ENTRY_PREVIOUS_LOGIN = "Previous Login";

	public static final String ENTRY_BYTES_SENT = "Bytes Sent to Handheld";
	public static final String ENTRY_BYTES_RECEIVED = "Bytes Received from Handheld";

	public static final String ENTRY_BACKEND_WAIT = "Time Waiting for Backend versus PK";
	public static final String ENTRY_UNIQUE_ID_GENERATION_WAIT = "Time Waiting for Unique ID Generation";
	public static final String ENTRY_UNIQUE_ID_GENERATION_SERIALIZATION_WAIT =
			"Time Waiting for Unique ID Serialization";
	public static final String ENTRY_BACKEND_TRANSLATION_WAIT = "Time Waiting for Backend Translation";
	public static final String ENTRY_DATABASE_WAIT = "Time Waiting for Database";
	public static final String ENTRY_CHANGED_PKOBJECTS = "Changed PKObjects";
	public static final String ENTRY_SUBMITTED_PKOBJECTS = "Submitted PKObjects";
	public static final String ENTRY_HANDHELD_WAIT = "Time Waiting for Handheld";

	public static final String ENTRY_IDMAP_PURGE_START = "IdMap Purge Start";
	public static final String ENTRY_IDMAP_PURGE_END = "IdMap Purge End";

	public static final String ENTRY_END_SESSION = "End Session";

	public static final String ENTRY_SESSION_REAPER = "Start Session Reaper";

	public static final String ENTRY_SESSION_REAPER_KILL = "Session Reaper Kill";

	public static final String ENTRY_HIT_RATE = "Sync Engine Cache Hits";

	/*
	** Log Entry for the patient list profile active for that user
	*/
	public static final String ENTRY_PLPROFILE = "Current Patient List Profile";

	/*
	** Log entries for configuration warnings.
	*/
	public static final String ENTRY_CONFIG_WARNINGS = "Configuration Warnings";
	public static final String ENTRY_CONFIG_ERRORS = "Configuration Errors";
	public static final String ENTRY_CONFIG_SETTING = "Configuration Setting";

	public static final String ENTRY_WEBAUDIT = "Web Audit Trail";
	public static final String ENTRY_HHLOG = "Handheld Log";

	public static final String ENTRY_USERCANCEL = "User Cancelled Sync";
	public static final String ENTRY_DURATION = "Sync Duration";
	
	public static final String ENTRY_USER_KEY_CHANGE = "User's Public Key Registered";
	public static final String ENTRY_SESSION_PUBLIC_KEY = "Public Key for session";
	public static final String ENTRY_PUBLIC_KEY_CTIME = "Public Key creation time";
	public static final String ENTRY_REMOVE_DISCHARGED_PATIENT = "Remove PelteroRelationship Discharged Patient";
	
	
	/**
	 * Class identifying the various debug modules.
	 */
	public static class Module {
		private int mask;
		private String name;
		/**
		 * Private, so the constants declared here are the only modules.
		 */
		private Module(int mask, String name) {
			this.mask = mask;
			this.name = name;
		}
		String getName() {
			return name;
		}
	}

	// Module identifiers.
	public static final Module SYSTEM = new Module(0x80000000, "SYSTEM");
	public static final Module LOG_TABLE = new Module(0x00000001, "LOG_TABLE");
	/**
	 * These names come from the entry labels in upper case, giving "WARNING", "ERROR" and "FATAL
	 * ERROR". errorEntry stores the name as SEVERITY, so renaming a label changes the stored
	 * severity text.
	 */
	public static final Module WARNING = new Module(0x00000002, ENTRY_WARNING.toUpperCase());
	public static final Module ERROR = new Module(0x00000004, ENTRY_ERROR.toUpperCase());
	public static final Module FATAL = new Module(0x00000008, ENTRY_FATAL.toUpperCase());
	public static final Module STORAGE = new Module(0x00000010, "STORAGE");
	public static final Module BACKEND = new Module(0x00000020, "BACKEND");
	public static final Module SYNCENGINE = new Module(0x00000040, "SYNCENGINE");
	public static final Module ASSEMBLER = new Module(0x00000080, "ASSEMBLER");
	public static final Module HHXLATER = new Module(0x00000100, "HHXLATER");
	public static final Module WEB = new Module(0x00000200, "WEB");
	public static final Module CONTROL = new Module(0x00000400, "CONTROL");
	public static final Module SUBMIT = new Module(0x00000800, "SUBMIT");
	public static final Module TIMING = new Module(0x00001000, "TIMING");
	public static final Module REPOSITORY = new Module(0x00002000, "REPOSITORY");
	public static final Module MULTITHREADING = new Module(0x00004000, "MMT");
	public static final Module SYNOPSIS = new Module(0x00008000, "SYNOPSIS");
	public static final Module PASSTHROUGH = new Module(0x00010000, "PASSTHROUGH");
	public static final Module XMLCONVERTER = new Module(0x00020000, "XMLCONVERTER");
	public static final Module UNKNOWN = new Module(0x40000000, "UNKNOWN");

	public static final int MAX = 15;

	// These are the supported debugging levels.
	public static final int RELEASE = 1;
	public static final int HIGH = 2;
	public static final int MEDIUM = 3;
	public static final int LOW = 4;
	public static final int VERBOSE = 5;
	public static final int MORE_VERBOSE = 6;
	public static final int UNSPECIFIED = 15;

	public static final String TOTAL_DURATION = "Total Duration: ";

	public static final String UPDATE_TYPE_DIFF = "diff";
	public static final String UPDATE_TYPE_FULL = "full";
	public static final String UPDATE_TYPE_APUP = "appupdate";
	public static final String UPDATE_TYPE_KEYS = "keyexchange";

	public static final int ALL = -1;

	/*
	** End of Log Constants.
	*/
	private User user;
	private String userName;
	private SemanticStack semanticStack;
	private long id;
	private PKTimestamp startTime = new PKTimestamp();
	private boolean logToDb = true;
	private boolean redirectToConsole = false;
	/**
	 * 1000 * 60 * 5 = 300000.
	 */
	private static final int DEFAULT_TARDY = (1000 * 60 * 5);
	private Log.LogFile logFile = null;
	private String requestResponseFilename = null;
	private String requestResponseShortFilename = null;
	/**
	 * Static, so these values are shared by every Log.
	 */
	private static int tardyWarning = DEFAULT_TARDY;
	private static int cutoff = 0;

	// Default mask when client doesn't provide value.
	private static int mask = 0xffffffff;
	private static final String LineSeparator =
			System.getProperty("line.separator");
	private String type = "SYSTEM";
	private String schemaName = "unknown";
	private String schemaStore = "unknown";
	RuntimeException whoAllocated;
	private static boolean logStatistics;
	private ArrayList synopsis = new ArrayList();
	private boolean isLoggedOut = false;
	public Accumulator databaseWait =
			new Accumulator(Log.ENTRY_DATABASE_WAIT);
	public Accumulator backendWait = new Accumulator(Log.ENTRY_BACKEND_WAIT);
	public Accumulator backendTranslationWait =
			new Accumulator(Log.ENTRY_BACKEND_TRANSLATION_WAIT);
	public Accumulator uniqueIdGenerationWait =
			new Accumulator(Log.ENTRY_UNIQUE_ID_GENERATION_WAIT);
	public Accumulator uniqueIdGenerationSerializationWait =
			new Accumulator(Log.ENTRY_UNIQUE_ID_GENERATION_SERIALIZATION_WAIT);
	public Accumulator handheldWait = new Accumulator(
			Log.ENTRY_HANDHELD_WAIT);
	public Accumulator bytesReceived = new Accumulator(
			Log.ENTRY_BYTES_RECEIVED);
	public Accumulator bytesSent = new Accumulator(Log.ENTRY_BYTES_SENT);
	public Accumulator cacheMisses = new Accumulator("cache misses");
	public Accumulator cacheHits = new Accumulator("cache hits");

	/**
	 * Creates a log for the given user.
	 */
	public Log(boolean b, User user) {
		this(b, user.getUserName());
		setUser(user);
	}

	/**
	 * Creates a log without database usage.
	 */
	public Log(User user) {
		this(false, user);
	}

	/**
	 * Creates a log the does not save to database.
	 */
	public Log(String name) {
		this(false, name);
	}

	/**
	 * Creates a log for the given name, optionally saving to database.
	 */
	public Log(boolean b, String name) {
		// Field order matters here. The id must be known before LogFile is built, because the id
		// is part of the file name, and the semantic stack must exist first, because its title
		// becomes the user part of the name. The static settings are reloaded from Configuration
		// only for database-backed logs, and they then apply to every Log in the process.
		userName = name;
		logToDb = b;
		whoAllocated = new RuntimeException();

		if (logToDb) {
			logStatistics = Configuration.LogStatistics.getValue();
			redirectToConsole = Configuration.LogRedirectLog.getValue();
			tardyWarning = Configuration.LogTardyWarning.getValue();
			cutoff = Configuration.LogDebugLevel.getValue();

			Transaction tx = null;
			try {
				try {
					// tx is set to null only after end() succeeds, so the finally block aborts
					// only a transaction that failed part way.
					tx = TransactionPool.getInstance().getTransaction();

					tx.start();
					schemaName = tx.getUser();
					schemaStore = tx.getStore();

					PLog client = new PLog();
					id = client.getUniqueId(tx);

					client.setSyncId(id);
					client.setValue("NAME", Log.ENTRY_START);
					client.setValue("VALUE", PKTimestamp.now().toDateString());
					client.setValue("LOGID", id);
					client.setUserName(getUserName());
					client.setValue("LOGTIME", new PKTimestamp());
					client.persist(tx);
					tx.end();
					tx = null;
				} finally {
					if (tx != null) {
						tx.abort();
					}
				}
			} catch (PKRepositoryException e) {
				throw new RuntimeException("Log.constructor: Can't create transaction: " + e);
			}
		} else {
			// A log without a database has no database id, so it uses the current time in
			// milliseconds as its id.
			id = PKTimestamp.now().getTime();
		}

		semanticStack = new SemanticStack(this, null);

		logFile = new LogFile(semanticStack.getTitle(), redirectToConsole,
				getId(), getPersistentSchema(), getType());
	}

	/**
	 * Accessor for whether the transaction is written to database.
	 */
	public boolean getLogToDb() {
		return logToDb;
	}

	/**
	 * Accessor for the start time of this transaction. This should match the
	 * log's earliest log entry time.
	 */
	public PKTimestamp getStartTime() {
		return startTime;
	}

	/**
	 * Accessor for the persistent storage schema.
	 */
	public String getPersistentSchema() {
		return schemaName;
	}

	/**
	 * Accessor for the persistent storage URL.
	 */
	public String getPersistentUrl() {
		return schemaStore;
	}

	/**
	 * Convert a Log module to a string name.
	 */
	private static String getModuleName(Module module) {
		return module.name;
	}

	/**
	 * Get the stack from the log, at any level.
	 */
	public SemanticStack getStack() {
		return semanticStack;
	}

	/**
	 * Accessor for the name of the log file.
	 */
	public synchronized String getFilename() {
		return logFile.getFilename();
	}

	/**
	 * Accessor for the parent name of the log file.
	 */
	public synchronized String getParentFilename() {
		return logFile.getParentFilename();
	}

	/**
	 * Accessor for the name of the Request Response log file.
	 */
	public synchronized String getRequestResponseFilename() {
		// Both names are computed once, from the file name at the first call, and kept afterwards.
		if (requestResponseFilename == null) {
			requestResponseFilename = renameToRequestResponseFilename(getFilename());
			requestResponseShortFilename =
					renameToRequestResponseFilename(logFile.getShortFilename());
		}
		return requestResponseFilename;
	}

	/**
	 * Accessor for the short Request Response filename. This is for debugging,
	 * when absolute paths are not needed.
	 */
	public synchronized String getRequestResponseShortFilename() {
		if (requestResponseShortFilename == null) {
			requestResponseFilename = renameToRequestResponseFilename(logFile.getFilename());
			requestResponseShortFilename =
					renameToRequestResponseFilename(logFile.getShortFilename());
		}
		return requestResponseShortFilename;
	}

	/**
	 * Cuts at the first ".log" and appends ".txt", so "jdoe_SYNC_42_S.log" becomes
	 * "jdoe_SYNC_42_S.txt". A name with no ".log", or one that begins with it, is returned
	 * unchanged.
	 */
	public String renameToRequestResponseFilename(String name) {
		int i = name.indexOf(".log");

		if (i > 0) {
			name = name.substring(0, i) + ".txt";
		}

		return name;
	}

	/**
	 * Get a unzipped log file from the database, by unique id.
	 * 
	 * @throws PelteRoException
	 *             on any error.
	 */
	public static byte[] retrieveLogFile(Transaction trans, long logId)
			throws PelteRoException {
		LogEntry le = new LogEntry();
		le.setLogId(logId);
		PLogFile plf = retrievePLogFileZipped(trans, le);
		if (plf == null) {
			return null;
		} else {
			unzipPLogFile(plf);
			return plf.getLogFile();
		}
	}

	/**
	 * Get map of filenames to unzipped contents given a LogEntryList.
	 * 
	 * @throws PelteRoException
	 *             on any error.
	 */
	public static HashMap retrieveLogFiles(Transaction trans, LogEntryList logIds)
			throws PelteRoException {
		PLogFile field = new PLogFile();
		field.setSyncId(1);

		Vector matches = new Vector();

		Iterator i = logIds.iterator();
		while (i.hasNext()) {
			PLogFile plf = new PLogFile();
			LogEntry le = (LogEntry) i.next();
			plf.setSyncId(le.getLogId());
			matches.add(plf);
		}
		Vector v =
				PKPersistentObjectBase.getMatchingPersistentObjects(trans, field, matches, new PLogFile(), new Vector());
		HashMap ret = new HashMap();
		for (int index = 0; index < v.size(); index++) {
			PLogFile plf = (PLogFile) v.get(index);
			String name = unzipPLogFile(plf);
			// Results are keyed by zip entry name, so two files with the same entry name keep only
			// the last one read.
			ret.put(name, plf.getLogFile());
		}
		return ret;
	}

	/**
	 * Remove the zipping.
	 */
	private static String unzipPLogFile(PLogFile plf) throws PelteRoException {
		// Only the first zip entry is read; read returns -1 at the end of that entry. plf is
		// changed in place to hold the unzipped bytes, so each PLogFile should pass through here
		// once.
		int len = 0;
		byte[] buf = new byte[10000];
		byte[] zippedFile = plf.getLogFile();
		ZipEntry e = null;
		ZipInputStream zin;
		String name = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new ByteArrayInputStream(zippedFile);
			zin = new ZipInputStream(in);
			e = zin.getNextEntry();
			while ((len = zin.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			name = e.getName();
			zin.closeEntry();
			zin.close();
		} catch (IOException e2) {
			throw new PelteRoException("Trouble expanding zipped file.", e2);
		}
		plf.setLogFile(out.toByteArray());
		return name;
	}

	/**
	 * Get a zipped log file from the database, by unique id.
	 * 
	 * @throws PelteRoException
	 *             on any error.
	 */
	public static byte[] retrieveLogFileZipped(Transaction trans, long logId)
			throws PelteRoException {
		LogEntry le = new LogEntry();
		le.setLogId(logId);
		PLogFile plf = retrievePLogFileZipped(trans, le);
		if (plf == null) {
			return null;
		} else {
			return plf.getLogFile();
		}
	}

	/**
	 * Retrieve the PLogFile.
	 */
	private static PLogFile retrievePLogFileZipped(Transaction trans, LogEntry logId)
			throws PelteRoException {
		PLogFile match = new PLogFile();
		match.setSyncId(logId.getLogId());
		// Only the first match is used; no match gives null.
		Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
		if (v == null || v.size() == 0) {
			return null;
		} else {
			return (PLogFile) v.get(0);
		}
	}

	/**
	 * Get a zipped log file from the database, given a vector of log ids.
	 * 
	 * @throws PelteRoException
	 *             on any error.
	 */
	public static byte[] retrieveLogFilesZipped(Transaction trans, LogEntryList logIds)
			throws PelteRoException {
		// Entries are written in HashMap iteration order, not in the order of logIds. name is kept
		// outside the loop so the error message can show the entry being written.
		int len = 0;
		byte[] buf = new byte[10000];
		HashMap unzipped = retrieveLogFiles(trans, logIds);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zipOS = new ZipOutputStream(baos);
		String name = null;
		try {
			Iterator i = unzipped.keySet().iterator();
			while (i.hasNext()) {
				name = (String) i.next();
				byte[] unzippedFile = (byte[]) unzipped.get(name);
				InputStream in = new ByteArrayInputStream(unzippedFile);
				ZipEntry e = new ZipEntry(name);
				zipOS.putNextEntry(e);
				while ((len = in.read(buf)) != -1) {
					zipOS.write(buf, 0, len);
				}
				zipOS.closeEntry();
			}
			zipOS.close();
		} catch (IOException e1) {
			throw new PelteRoException("Trouble rezipping " + name, e1);
		}
		return baos.toByteArray();
	}

	/**
	 * Current duration.
	 */
	public synchronized long getTotalDuration() {
		// Measured from the stack's start; -1 once the stack has ended.
		return semanticStack != null ? (PKTimestamp.now().getTime() -
				semanticStack.getStart().getTime()) : -1;
	}

	/**
	 * End the top level semantic Log. This is created only by the Log.
	 */
	public synchronized void endStack() {
		// Safe to call more than once. Afterwards getStack() returns null and getTotalDuration
		// returns -1, so finishingStats must run before endStack or closeLog.
		if (semanticStack != null) {
			semanticStack.end();
			semanticStack = null;
		}
	}

	/**
	 * Get the current user.
	 * 
	 * @see setUser()
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Get the current username.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Set the user for this log. This is necessary e.g. for login submission.
	 * Changing the user changes a) the user, b) userName. This is synchronized
	 * because the user and the filename need to be consistent.
	 */
	public synchronized void setUser(User user) {
		this.user = user;
		userName = user.getUserName();
		// The file is renamed only while the stack exists, which means before endStack or
		// closeLog.
		if (semanticStack != null) {
			semanticStack.setTitle(userName);
			rename(userName);
		}
	}

	/**
	 * Set the username in the case where we haven't logged in yet. If the user
	 * is already set, this routine will fail.
	 */
	public synchronized void setUserName(String name) throws PelteRoException {
		// Allowed only before a User is attached; after that the name comes from setUser.
		if (user == null) {
			userName = name;
			if (semanticStack != null) {
				semanticStack.setTitle(userName);
				rename(userName);
			}
		} else {
			throw new PelteRoException("Cannot set username if the user is already set.");
		}
	}

	/**
	 * Rename the file based on the new user session.
	 */
	private void rename(String newName) {
		logFile.rename(newName);
	}

	/**
	 * Check to see if the log should include a detailed request/response XML
	 * trail.
	 */
	public boolean logRequestResponse() throws PelteRoException,
			PelteRoIllegalArgumentException {
		// False unless a user is set and that user's id is nonzero.
		return (null != user && 0 != user.getIdNoException()) ? user.getMergedPreferenceList().getBooleanPreference("LogRequestResponse")
				: false;
	}

	/**
	 * Returns the id of the log's unique key.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the type of the log (unknown, logon, sync, etc).
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		if (logFile != null) {
			logFile.setType(type);
		}
		rename(null);
	}

	/**
	 * Set the debugging level of the application; output increases with level.
	 */
	public static void setDebugLevel(int c) {
		cutoff = c;
	}

	public static int getDebugLevel() {
		return cutoff;
	}

	/**
	 * Set the mask such that only the given module will trigger saving of
	 * messages.
	 */
	public void setDebugMask(Log.Module m) {
		mask = m.mask;
	}

	/**
	 * Add the given modules mask to the current mask, such that all modules
	 * /including/ this one will be saved for debugging.
	 */
	public void addDebugMask(Log.Module m) {
		mask |= m.mask;
	}

	/**
	 * Cause the given module to not be debugged.
	 */
	public void removeDebugMask(Log.Module m) {
		mask &= ~m.mask;
	}

	/**
	 * Get the previous session, based on type and username.
	 */
	public static String getPreviousSession(String type, String userName)
			throws PelteRoException {
		Transaction trans = null;
		String ret = null;
		PLog last = null;
		try {
			trans = new Transaction();
			trans.start();
			PLogClient p = new PLogClient();
			last = p.getPenultimateLogEntry(trans, type, userName);
			trans.end();
			trans = null;
		} finally {
			if (trans != null) {
				trans.abort();
			}
		}
		if (last != null) {
			PKTimestamp t = last.getSyncCreatedTime();
			long millis =
					PKTimestamp.now().getTime() - t.getTime();
			// Integer division: 50 hours gives days 2 and "about 2 days ago". 30 hours gives days
			// 1, which is not above 1, so the text is "about 30 hours ago".
			long days = millis / (1000 * 60 * 60 * 24);
			long hours = millis / (1000 * 60 * 60);
			ret = last.getLogId() + ": " + t.toDateTimeString()
					+ (days > 1 ? (" (about " + days + " days ago)") : (hours > 0
							? (" (about " + hours + " hours ago)")
							: (" (less than an hour ago)")));
		} else {
			// Returned when there is no penultimate entry for this type and user.
			ret = "0: None found";
		}
		return ret;
	}

	/**
	 * Text output stream, conditional upon tag settings.
	 */
	public void debugln(Module module, int level, String output) {
		// Both checks run before taking the lock. A lower level means a more important message:
		// with cutoff 0, only level-0 output (entry and errorEntry) passes. The module also needs
		// a bit in the shared mask. Once closeLog has cleared logFile, output goes to stderr.
		if (level <= cutoff && (module.mask & mask) != 0) {
			synchronized (this) {
				String out = nativeLineSeparator(getLogHead(module), output);

				if (logFile != null) {
					logFile.println(out);
				} else {
					System.err.println("Log.debugln: " + out);
				}
			}
		}
	}

	/**
	 * Debug entry, with default level (15).
	 */
	public void debugln(Module module, String output) {
		// UNSPECIFIED (15) output appears only when cutoff is 15 or more.
		int level = Log.UNSPECIFIED;
		debugln(module, level, output);
	}

	/**
	 * Debugging output without label or anything.
	 */
	public static void rawDebugln(String output) {
		// Prints only when cutoff is above VERBOSE, that is, at 6 or higher.
		if (cutoff > VERBOSE) {
			System.out.println(nativeLineSeparator(getLogHead(Log.UNKNOWN),
					output));
		}
	}

	/**
	 * Dump out the log synopsis.
	 */
	public void dumpSynopsis() {
		Iterator i = synopsis.iterator();
		while (i.hasNext()) {
			debugln(Log.SYNOPSIS, Log.RELEASE, (String) i.next());
		}
	}

	/**
	 * Used for debugging multithreaded problems.
	 */
	public static String getThreadList() {
		Thread t = Thread.currentThread();
		ThreadGroup tg = t.getThreadGroup();
		while (tg.getParent() != null) {
			tg = tg.getParent();
		}
		// activeCount is only an estimate, so the array is doubled to hold threads started
		// meanwhile. enumerate returns how many slots were actually filled.
		Thread[] ta = new Thread[tg.activeCount() * 2];
		int num = tg.enumerate(ta);
		StringBuffer list = new StringBuffer("All running threads:\n");
		for (int i = 0; i < num; i++) {
			list.append(ta[i].toString()).append("\n");
		}
		return list.toString();
	}

	private static PKTimestamp oldTimeStamp = new PKTimestamp();

	/**
	 * Reset the time stamp.
	 */
	public static PKTimestamp resetTimeStamp() {
		// The shared stamp is updated in place and returned. The next getTimeStamp replaces
		// oldTimeStamp, so the returned object stops being the baseline.
		oldTimeStamp.setTime(PKTimestamp.now().getTime());
		return oldTimeStamp;
	}

	/**
	 * Raw timestamp with relative time output to the log.
	 */
	public static void timeStamp(PKTimestamp t, String message) {
		if (cutoff > Log.VERBOSE) {
			systemDebugln(getTimeStamp(t) + " " + message);
		}
	}

	/**
	 * Raw timestamp with relative time output to the log.
	 */
	public void timeStamp(PKTimestamp t, Module module, int level, String message) {
		debugln(module, level, getTimeStamp(t) + " " + message);
	}

	/**
	 * Raw timestamp with relative time output to the log, default level.
	 */
	public void timeStamp(PKTimestamp t, Module module, String message) {
		debugln(module, getTimeStamp(t) + " " + message);
	}

	/**
	 * Timestamp with relative time output to the log.
	 */
	public static void timeStamp(String message) {
		systemDebugln(getTimeStamp(null) + " " + message);
	}

	/**
	 * Timestamp with relative time output to the log.
	 */
	public void timeStamp(Module module, int level, String message) {
		debugln(module, level, getTimeStamp(null) + " " + message);
	}

	/**
	 * Timestamp with relative time output to the log, default level.
	 */
	public void timeStamp(Module module, String message) {
		debugln(module, getTimeStamp(null) + " " + message);
	}

	/**
	 * Calculate and generate time stamps.
	 */
	private static String getTimeStamp(PKTimestamp old) {
		// Output looks like "[time: millis] (delta)". With a baseline of 1000 and now at 1250 the
		// delta is 250. Every call moves the shared static baseline to now, even when old is
		// given.
		PKTimestamp t = PKTimestamp.nowClone();
		if (old == null) {
			old = oldTimeStamp;
		}
		String ret = "[" + t.toString() + ": " + t.getTime() + "] (" +
				(t.getTime() - old.getTime()) + ")";
		oldTimeStamp = t;
		return ret;
	}

	/**
	 * Generate a stack section for prepending to error messages.
	 */
	public static String getCallStack() {
		// The trace starts with this method's own frame.
		RuntimeException whoAllocated = new RuntimeException();
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		whoAllocated.printStackTrace(pw);
		return w.getBuffer().toString();
	}

	/**
	 * Generate a stack section for prepending to error messages.
	 */
	public static String getCallStack(Throwable e) {
		if (e != null) {
			StringWriter w = new StringWriter();
			PrintWriter pw = new PrintWriter(w);
			e.printStackTrace(pw);
			return w.getBuffer().toString();
		} else {
			return "Exception was NULL";
		}
	}

	/**
	 * Log message without saving in log file.
	 */
	public static void systemDebugln(String output) {
		System.err.println("Log.systemDebugln: " +
				nativeLineSeparator(getLogHead(Log.SYSTEM), output));
	}

	/**
	 * Panic saves the exception to stderr and throws a RuntimeException, so
	 * we can try to track errors before they damage beyond repair.
	 */
	public static void panic(String msg, Throwable ex, Log log) {
		// panic always throws. The exception text is the full stack trace of ex. whoAllocated
		// shows where the Log was constructed.
		System.err.println(new Date() + ": PANIC! " + msg);
		if (ex != null) {
			ex.printStackTrace();
		}
		Throwable whoAllocated = log == null ? null : log.whoAllocated;
		if (whoAllocated != null) {
			whoAllocated.printStackTrace();
		}
		if (ex != null) {
			throw new RuntimeException(getCallStack(ex));
		} else {
			throw new RuntimeException("Exception is NULL.");
		}
	}

	/*
	** Create a build log entry.
	*/
	public PLog buildLogEntry(String name, String value, long logId)
			throws PKRepositoryException {
		final PLog logEntry = new PLog();
		logEntry.setValue("NAME", name);
		logEntry.setValue("VALUE", value);
		logEntry.setValue("LOGID", logId);
		// The parent id is set only when a User is known; with a name only, the row carries just
		// the name.
		if (user != null) {
			logEntry.setUserName(user.getUserName());
			logEntry.setSyncParentId(user.getIdNoException());
		} else {
			logEntry.setUserName(getUserName());
		}
		logEntry.setValue("LOGTIME", new PKTimestamp());
		if (getUserName() == null) {
			System.out.println("NULL log created: " + getCallStack());
		}
		return logEntry;
	}

	/*
	** Entry log to file and to database.
	*/
	public synchronized void entry(String name, String value) {
		entry(name, value, id);
	}

	/**
	 * Entry log to file and to database with log id override.
	 */
	public synchronized void entry(String name, String value, long logId) {
		// Written at level 0, so it reaches the file at any cutoff of 0 or more whenever LOG_TABLE
		// is in the mask. Each call also adds to the synopsis, which nothing here clears.
		final String shortVersion = name + ":\t" + value;
		debugln(LOG_TABLE, 0, shortVersion);
		synopsis.add(shortVersion);
		flush();
		// A log id of zero or below means "use this log's own id".
		if (logId <= 0) {
			logId = id;
		}
		if (logToDb) {
			PLog logEntry = null;
			try {
				logEntry = buildLogEntry(name, value, logId);
				// The row is handed to LogThread instead of being persisted on the caller's
				// thread.
				LogThread.getInstance().put(logEntry);
			} catch (PKRepositoryException e) {
				final String errString = System.currentTimeMillis() +
						"Log.entry(): failed to setup entry: " + logEntry;
				Log.panic(errString, e, this);
			}
		}
		// Recording a Logout marks the session as ended, so closeLog does not add its fatal
		// "session was invalidated" entry.
		if (Log.ENTRY_LOGOUT.equals(name)) {
			setLoggedOut();
		}
	}

	/**
	 * Log an error with default label and description.
	 */
	public void error(Throwable e) {
		error(e, "No Label", "No Description");
	}

	/**
	 * A tardy warning is created if the duration exceeds the tardy threshold.
	 */
	public void tardyWarning(long duration, String label, String desc, String desc2) {
		// With the default threshold, any duration over 300000 gives a warning.
		if (duration > tardyWarning) {
			synchronized (this) {
				errorEntry(Log.WARNING, null, label + " Duration: " + duration, desc, desc2, false);
			}
		}
	}

	/**
	 * Log warning creates a warning entry.
	 */
	public void warning(String label, String desc) {
		errorEntry(Log.WARNING, null, label, desc, null, false);
	}

	/**
	 * Log warning creates a warning entry.
	 */
	public void warning(Throwable e, String label, String desc) {
		errorEntry(Log.WARNING, e, label, desc, null, false);
	}

	/**
	 * Log an exception sensitive call.
	 */
	public void error(Throwable e, String label, String desc) {
		errorEntry(Log.ERROR, e, label, desc, null, false);
	}

	/**
	 * Log an exception sensitive call.
	 */
	public void error(Throwable e, String label, String desc, boolean ss) {
		errorEntry(Log.ERROR, e, label, desc, null, ss);
	}

	/**
	 * Log an exception sensitive call.
	 */
	public void error(Throwable e, String label, String desc, boolean ss, long logId) {
		errorEntry(Log.ERROR, e, label, desc, null, ss, logId);
	}

	/**
	 * Log an exception sensitive call.
	 */
	public void fatal(Throwable e, String label, String desc) {
		errorEntry(Log.FATAL, e, label, desc, null, false);
	}

	/**
	 * Log an exception sensitive call.
	 */
	public void fatal(Throwable e, String label, String desc, long logId) {
		errorEntry(Log.FATAL, e, label, desc, null, false, logId);
	}

	/**
	 * Log an exception sensitive call.
	 */
	public void fatal(Throwable e, String label, String desc, boolean ss) {
		errorEntry(Log.FATAL, e, label, desc, null, ss);
	}

	/**
	 * Create a structured error entry. Warnings, errors, and fatals are saved in
	 * the error list, and log entries as well.
	 */
	private synchronized void errorEntry(Module type, Throwable e, String label, String desc,
			String desc2, boolean ss) {
		errorEntry(type, e, label, desc, desc2, ss, -1);
	}

	/**
	 * Log an error entry with a different log id.
	 */
	private synchronized void errorEntry(Module type, Throwable e, String label,
			String desc, String desc2, boolean ss, long logId) {
		String stackString = "none";
		if (e != null) {
			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			stackString = e.toString() + writer.getBuffer().toString();
		} else {
			// With no exception, desc2 stands in for the stack text and may be null.
			stackString = desc2;
		}

		// if the BERepository instance exists, try to obscure the password
		if (user != null && BERepository.instanceExists()) {
			label = BERepository.getInstance().removePassword(label, user);
			desc = BERepository.getInstance().removePassword(desc, user);
			desc2 = BERepository.getInstance().removePassword(desc2, user);
			stackString = BERepository.getInstance().removePassword(stackString, user);
		}

		if (logId <= 0) {
			logId = id;
		}
		// ss controls only the semantic stack in the file text. The database row always gets
		// SSTACK.
		String s =
				"id: " + logId + "\nlabel: " + label + "\ndescription: " + desc + "\nstack: " +
						stackString + "\nsemantic stack: " + (ss ? String.valueOf(semanticStack)
						: "suppressed");

		debugln(type, 0, s);
		flush();

		if (logToDb) {
			try {
				final PError errEntry = new PError();
				PLog logEntry = null;
				errEntry.setValue("LOGID", logId);
				errEntry.setValue("SEVERITY", getModuleName(type));
				errEntry.setValue("STACK", stackString);
				errEntry.setValue("SSTACK", String.valueOf(semanticStack));
				errEntry.setValue("LABEL", label);
				errEntry.setValue("DESCRIPTION", desc);
				errEntry.setValue("USERNAME", getUserName());
				// The companion PLog row for an error has a null NAME and VALUE. It carries only
				// the log id, user and time.
				logEntry = buildLogEntry(null, null, logId);
				ErrThread.getInstance().put(new ErrThread.Entry(errEntry, logEntry));
			} catch (PKRepositoryException ex) {
				final String errString = "Log.entry(): failed to write to database";
				Log.panic(errString, ex, this);
			}
		}
	}

	/**
	 * Flush extra logging info out to file.
	 */
	public synchronized void flush() {
		try {
			// Flushing needs a positive id. Otherwise the LogFile state is printed to stderr and
			// nothing is flushed.
			if (logFile != null && id > 0) {
				logFile.flush();
			} else if (logFile != null) {
				Log.systemDebugln("id was not set in the log. \n" + logFile);
			}
		} catch (IOException e) {
			throw new RuntimeException("Trouble flushing " + e);
		}
	}

	public boolean isLoggedOut() {
		return isLoggedOut;
	}

	public void setLoggedOut() {
		isLoggedOut = true;
	}

	/**
	 * Close the log, saving the log file and zipping the request/response trail.
	 */
	public synchronized void closeLog() {
		// The fatal is recorded while logFile is still open, so it reaches the file before the
		// stack ends and the file is closed. The field is cleared before end(), so later debugln
		// output falls back to stderr instead of reopening the file.
		if (!isLoggedOut) {
			PelteRoCriticalException ex =
					new PelteRoCriticalException("Session was invalidated");
			fatal(ex, "Probable Mobilizer shutdown in middle of session.", "");
			setLoggedOut();
		}

		endStack();
		final LogFile logFile = this.logFile;
		this.logFile = null;

		if (logFile != null) {
			try {
				logFile.end();
			} catch (IOException e) {
				Log.systemDebugln("Error closing log file " + logFile);
			}
		}
		try {
			if (BaseTransport.logRequestResponse(this)) {
				if (Configuration.BackendTransportLogRequestResponseZip.getValue()) {
					PKUtils.zipAndDelete(renameToRequestResponseFilename(logFile.getFilename()),
							renameToRequestResponseFilename(logFile.getShortFilename()));
				}
			}
		} catch (Exception e) {
			System.err.println("Trouble zipping out " +
					renameToRequestResponseFilename(logFile.getFilename()) + LineSeparator + e +
					LineSeparator + getCallStack(e));
		}
	}

	/**
	 * Convert a native line separated piece of text into whatever terminator
	 * the current platform uses (e.g. "\r\n" for win32).
	 */
	public static String nativeLineSeparator(String head, String s) {
		StringBuffer sb = new StringBuffer();
		// Both CR and LF split lines and empty lines are dropped. Each remaining line gets head in
		// front, so "a\r\n\r\nb" becomes head+"a", the separator, then head+"b". Empty input gives
		// "".
		StringTokenizer st = new StringTokenizer(s, "\n\r", false);
		boolean exists = false;
		while (st.hasMoreTokens()) {
			if (exists) {
				sb.append(LineSeparator);
			}
			sb.append(head).append(st.nextToken());
			exists = true;
		}
		return sb.toString();
	}

	/**
	 * Generate abbreviated megabyte number.
	 */
	public static String toMegabytes(long mem) {
		DecimalFormat megabyteFormat = new DecimalFormat("#,###.##");
		// Decimal megabytes: 1536000 gives "1.54" and 2500000000 gives "2,500".
		return megabyteFormat.format(mem / 1000000.0);
	}

	/**
	 * Useful timestamp and other optional data that most log messages can use
	 * in their formatting.
	 */
	private static String getLogHead(Module module) {
		final String mName = getModuleName(module);

		final PKTimestamp pkt = PKTimestamp.newInstance();
		if (logStatistics) {
			final String usage = toMegabytes(Runtime.getRuntime().totalMemory()) + "T " +
					toMegabytes(Runtime.getRuntime().freeMemory()) + "F " +
					TransactionPool.getInstance().getStatistics();
			return "[" + pkt.toTimeString() + " " + usage + " " + mName + "] ";
		} else {
			// The header is padded and then cut to exactly 23 characters so messages line up. A
			// long module name is cut short.
			return ("[" + pkt.toTimeString() + "  " + mName + "]            ").substring(0, 23);
		}
	}

	/**
	 * Output the generic stats for the interaction, for both logon and sync.
	 */
	public void finishingStats(String unravelledBackendTime) {
		debugln(Log.CONTROL, Log.HIGH, getStack().toString());

		// Output running totals for calls & time spent waiting for the Backend.
		final long total = cacheHits.getCumulative() + cacheMisses.getCumulative();
		// With no lookups the rate is 1.0. 30 hits and 10 misses give "30/40(0.75)".
		final double percent = total > 0 ? ((double) cacheHits.getCumulative()) / total : 1.0;
		entry(Log.ENTRY_HIT_RATE, cacheHits.getCumulative() + "/" + total + "(" + percent + ")");
		entry(Log.ENTRY_BYTES_SENT, bytesSent.getCumulativeString());
		entry(Log.ENTRY_BYTES_RECEIVED, bytesReceived.getCumulativeString());
		entry(Log.ENTRY_HANDHELD_WAIT, handheldWait.getCumulativeString());
		entry(Log.ENTRY_BACKEND_WAIT, unravelledBackendTime);
		entry(Log.ENTRY_BACKEND_TRANSLATION_WAIT, backendTranslationWait.getCumulativeString());
		entry(Log.ENTRY_UNIQUE_ID_GENERATION_WAIT, uniqueIdGenerationWait.getCumulativeString());
		entry(Log.ENTRY_UNIQUE_ID_GENERATION_SERIALIZATION_WAIT,
				uniqueIdGenerationSerializationWait.getCumulativeString());
		// getStack() is still needed here, so this must run before endStack.
		entry(Log.ENTRY_DURATION, Log.TOTAL_DURATION + getStack().getTotalDuration());

		dumpSynopsis();
	}

	/**
	 * Separate out the logging of file operations to the log file.
	 */
	static class LogFile {
		String userName;
		File file;
		String filename;
		String shortFilename;
		String type;
		BufferedOutputStream bufOS;
		private boolean redirect = false;
		long flushTime = 0;
		long id = 0;
		String schema;

		public LogFile(String name, boolean r, long sId, String schemaN, String typeN) {
			this.redirect = r;
			this.id = sId;
			this.type = typeN;
			this.schema = schemaN;
			this.userName = name;
			try {
				filename = constructFilename();
			} catch (Exception e) {
				throw new RuntimeException("Trouble opening logfile: " + this + LineSeparator + e);
			}
		}

		synchronized void setType(String typeN) {
			type = typeN;
			rename(null);
		}

		private synchronized void createLogFile() {
			try {
				file = new File(filename);
				// createNewFile returns false if the file appeared meanwhile, and exists() is
				// checked first.
				if (!file.exists() && !file.createNewFile()) {
					throw new RuntimeException(
							"Unable to create file for saving the log file "
									+ filename);
				}

				createStreams();

				println(getTimeStamp(null) + " Log Started");
				flush();
			} catch (IOException e) {
				throw new RuntimeException("Trouble creating log file: " +
						this + LineSeparator + e);
			}
		}

		private synchronized void createStreams() {
			try {
				bufOS =
						new BufferedOutputStream(
								new FileOutputStream(filename, true), 10000);
				bufOS.flush();
			} catch (Exception e) {
				throw new RuntimeException("Trouble opening streams: " +
						this + LineSeparator + e);
			}
		}

		private String constructFilename() {
			shortFilename = constructShortFilename();
			return createDirectory(Const.LOGPATH) + shortFilename;
		}

		private String constructShortFilename() {
			// For example "jdoe_SYSTEM_42_S.log", or "SYSTEM_42_S.log" when there is no user name.
			return (userName == null ? "" : userName + "_") + type + "_" +
					id + "_" + schema +
					".log";
		}

		public String getFilename() {
			return filename;
		}

		public String getParentFilename() {
			return file.getParent();
		}

		public String getShortFilename() {
			return shortFilename;
		}

		private synchronized String createDirectory(String path) {
			return PKUtils.createDatedDirectory(path);
		}

		/**
		 * A null name keeps the current user name and rebuilds only from type, id and schema. If
		 * the file has not been created yet, only the name changes, and the first println creates
		 * it under the new name. Otherwise the stream is closed before renameTo and reopened in
		 * append mode.
		 */
		public synchronized void rename(String newRawName) {
			String newName;
			String oldName = filename;
			String oldShortName = shortFilename;
			if (newRawName != null) {
				userName = newRawName;
			}
			newName = constructFilename();

			// Returning here makes a repeated rename to the same name a no-op. setType depends on
			// this, because LogFile.setType and Log.setType both rename.
			if (newName.equals(filename)) {
				return;
			}

			filename = newName;
			if (file != null) {
				File oldFile = file;

				try {
					close();
				} catch (IOException e) {
					throw new RuntimeException("Trouble flushing before rename. " + e);
				}

				file = new File(newName);
				if (!oldFile.renameTo(file)) {
					filename = oldName;
					shortFilename = oldShortName;
					file = oldFile;
					createStreams();
					throw new RuntimeException("Unable to rename " +
							oldName + " for saving the log file " +
							newName);
				}

				createStreams();
			}
		}

		public synchronized void println(String message) {
			if (file == null) {
				createLogFile();
			}

			try {
				bufOS.write(message.getBytes());
				bufOS.write(LineSeparator.getBytes());

				// println flushes at most once every 10 seconds; beyond that, data waits for an
				// explicit flush.
				if (System.currentTimeMillis() - flushTime > 10 * 1000) {
					flush();
				}
			} catch (IOException ioe) {
				Log.systemDebugln("Log.LogStream.println: IOException in saving the " +
								"message in the stream.\n" + message);
			}
			// Console echo happens even when the file write failed.
			if (redirect) {
				System.out.println(message);
			}
		}

		public synchronized void flush() throws IOException {
			if (file != null) {
				flushTime = System.currentTimeMillis();
				bufOS.flush();
			}
		}

		/**
		 * close() runs first so every buffered byte is on disk before the file is zipped. If
		 * saving to the database fails, the method returns before zipAndDelete, so the local file
		 * stays. The PLogFile's sync id is the log id, which is what retrievePLogFileZipped
		 * matches on.
		 */
		public synchronized void end() throws IOException {
			close();
			byte[] zipped = PKUtils.generateZippedByteArray(getFilename(), getShortFilename());
			Transaction trans = null;
			try {
				PLogFile plf = new PLogFile();
				plf.setName(getFilename());
				plf.setLogFile(zipped);
				plf.setSyncId(id);
				trans = new Transaction();
				trans.start();
				plf.persist(trans);
				trans.end();
				trans = null;
			} catch (PKRepositoryException ex) {
				if (trans != null) {
					trans.abort();
				}
				System.err.println("Unable to save log file to database: " + getFilename() +
						LineSeparator + ex);
				return;
			}

			try {
				if (Configuration.BackendTransportZipLog.getValue()) {
					PKUtils.zipAndDelete(getFilename(), getShortFilename());
				}
			} catch (Exception ex) {
				System.err.println(PKTimestamp.now() + " Trouble zipping out: " +
						getFilename() + LineSeparator + ex);
			}
		}

		/**
		 * Clearing file means the next println calls createLogFile again, which reopens the same
		 * name in append mode.
		 */
		public synchronized void close() throws IOException {
			if (bufOS != null) {
				bufOS.flush();
				bufOS.close();
				bufOS = null;
			}
			if (file != null) {
				file = null;
			}
		}

		public String toString() {
			StringBuffer ret = new StringBuffer("LogFile: " + filename + LineSeparator);
			ret.append("Redirect: " + redirect + LineSeparator);
			ret.append("File: " + file + LineSeparator);
			ret.append("BufOS: " + bufOS + LineSeparator);
			return ret.toString();
		}
	}

	/**
	 * Generalized accumulator for any purpose.
	 *
	 */
	public static class Accumulator {
		private String name;
		private long cumulative;

		public Accumulator(String nName) {
			name = nName;
		}

		public synchronized void add(long val) {
			cumulative += val;
		}

		public long getCumulative() {
			return cumulative;
		}

		public String getCumulativeString() {
			return (String.valueOf(cumulative));
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The finally block always aborts, so the transaction is never committed.
	 */
	public static void main(String[] args) {
		Transaction trans = null;
		try {
			Mobilizer.getInstance().initialize(args, 1);

			trans = new Transaction();
			trans.start();

			byte[] file = Log.retrieveLogFile(trans, 45241);
			if (file == null) {
				System.out.println("File not found");
			} else {
				System.out.println("File: \n" + new String(file));
			}

			file = Log.retrieveLogFileZipped(trans, 45241);
			if (file == null) {
				System.out.println("File not found");
			} else {
				String filename = "/Users/tester/test.zip";
				File f = new File(filename);
				if (!f.exists() && !f.createNewFile()) {
					throw new RuntimeException(
							"Unable to create file for saving the log file "
									+ filename);
				}
				BufferedOutputStream bufOS =
						new BufferedOutputStream(
								new FileOutputStream(filename, true), 10000);
				bufOS.write(file);
				bufOS.flush();
				bufOS.close();
				f = null;
			}

			LogEntryList lel = new LogEntryList();
			LogEntry le1 = new LogEntry();
			le1.setLogId(45241);
			le1.setSyncId(45241);
			LogEntry le2 = new LogEntry();
			le2.setLogId(44277);
			le2.setSyncId(44277);
			LogEntry le3 = new LogEntry();
			le3.setLogId(45273);
			le3.setSyncId(45273);

			lel.add(le1);
			lel.add(le2);
			lel.add(le3);
			file = Log.retrieveLogFilesZipped(trans, lel);
			if (file == null) {
				System.out.println("File not found");
			} else {
				String filename = "/Users/tester/test2.zip";
				File f = new File(filename);
				if (!f.exists() && !f.createNewFile()) {
					throw new RuntimeException(
							"Unable to create file for saving the log file "
									+ filename);
				}
				BufferedOutputStream bufOS =
						new BufferedOutputStream(
								new FileOutputStream(filename, true), 10000);
				bufOS.write(file);
				bufOS.flush();
				bufOS.close();
				f = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (trans != null) {
				trans.abort();
			}
		}
	}
}
