package com.peltero.central;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LoginAccess;
import com.peltero.accessmodel.UserAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.control.ClientType;
import com.peltero.control.KeyVController;
import com.peltero.control.PKResponse;
import com.peltero.datamodel.Login;
import com.peltero.datamodel.User;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.handheld.HHUpdateState;
import com.peltero.persistencemodel.PHHStateClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.security.CryptoServices;
import com.peltero.utils.Logic;
import com.peltero.utils.PKSemaphore;
import com.peltero.utils.TableId;
import com.peltero.utils.TaggedCounter;
import com.peltero.utils.UniqueIdGenerator;

import java.io.InvalidClassException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class that represents a session, which is initiated by login and terminated by logout.
 */
public abstract class Session {

    public static final String HHSESSION = "HH";
    public static final String WEBSESSION = "WEB";
    public static final String DEFAULTSESSION = "SYSTEM";
    public static final String ALLSESSIONTYPES = "ALLSESSIONTYPES"; // used to indicate tasks applied to all session types


   /**
    * Optionally called by code in response to a timeout or session end that was not
    * initiated by an explicit logout request from the client.
    * <p>
    * this implementation writes a fatal log entry.
    */
    protected void timeout()
    {
        // Runs at most once with a live log: logout() sets the log to null and setLoggedOut()
        // marks it, so a timeout after either writes no fatal entry.
        Log log = getLog();
        if (log != null && !log.isLoggedOut())
        {
            PelteRoCriticalException exception = new PelteRoCriticalException("Session was invalidated");
            log.fatal(exception, "Probable timeout in connection to client.", "");
            log.setLoggedOut();   // so we don't try this again
        }
    }


    /**
     * Representation for the user property
     */
    private User user;

    /**
     * Representation for the log property
     */
    private Log log;

    /**
     * Indicates whether the session has been logged in
     */
    private boolean isLoggedIn = false;

    private BEData beData;
    private Hashtable xmlHeaderFiles;
    private Hashtable binFiles;
    private long syncId; // using a long because it has to be treated as an unsigned int
    /**
     * Created on the first putValue(); until then it is null, which getValue() treats as no entry.
     */
    public Hashtable objects;

    protected Session (boolean sLogToTable, User user) throws PelteRoException
    {
        this (new Log (sLogToTable, user), user);
    }

    protected Session (boolean sLogToTable, String username) throws PelteRoException
    {
        // Only the username is known here; user stays null until login() or setUser() supplies
        // one.
        this (new Log (sLogToTable, username), null);
    }

    protected Session (Log log, User user) throws PelteRoException
    {
        // Each session gets its own backend cookie from the repository when it is constructed.
        this(log, user, BERepository.getInstance().createBackendCookie());
    }

    protected Session (Log log, User user, BackendCookie backendCookie) throws PelteRoException
    {
        this.log = log;
         this.user = user;
        this.backendCookie = backendCookie;
    }

    /**
     * Represents the type of the session.
     */
    private String type;
    private TaggedCounter taggedCounter;
    private UniqueIdGenerator sessionUniqueIdGenerator = null; // give each session a unique ID generator
    private boolean sessionTypeLogged = false; // for logging partial vs. full update

    private int debugFlag = 0;

    public boolean isManagedSession()
    {
        return false;
    }

    public int getDebugFlag() { return debugFlag; }
    public void setDebugFlag(int value) { debugFlag = value; }

    /**
     * Logs in with the given credentials.
     *
     * @param username the username to be checked
     * @param password the password to be checked in conjunction with the username
     * @param domain the domain to authenticate against
     * @param ss the semantic stack that is tracking this call
     * @exception PelteRoException is thrown for invalid input and system errors
     */
    public void login(String username, String password, String domain, SemanticStack ss)
            throws PelteRoException
    {
        // Both values are normalized before authentication, so the password stored at the end is
        // the normalized form, not the raw input.
        username = BERepository.getInstance().getBackendFactory().normalizeUsername(username);
        password = BERepository.getInstance().getBackendFactory().normalizePassword(password);
        SemanticStack ssPointer = ss.start("Login");
        // Make sure the username + password generate a valid login
        LoginAccess loginAccess = Accessors.getInstance().getLoginAccess(this);
        Login login = loginAccess.authenticate(username, password, domain, ssPointer);

        // set the user for this session now that we trust the username
        user = login.getUser();
        // The log is pointed at the authenticated user first, so failures during the lookup below
        // are attributed to that user.
        log.setUser(user);    // log needs to know who this is

   	    // look up user
        UserAccess userAccess = Accessors.getInstance().getUserAccess(this);
        // The user is reloaded by its own name, and the database record replaces the object
        // returned by authenticate().
        username = user.getUserName();
        user = userAccess.findUserByUserName(username, ssPointer);

        if (user == null) {
            // Something must be seriously wrong since the User isnt in Central DB...
            throw new PelteRoLoginException("user not found: " + username);
        }
        // A positive sync repository id marks a user that came from the database.
        Logic.assertTrue(user.getSyncRepositoryId() > 0, "User is not from db??");

        log.setUser(user);

        // A user with a PAT access level of 2 or more must have the complete flag set to log in.
        if (user.getPATAccessLevel() > 1 && !user.getComplete()) {
            throw new PelteRoLoginException("incomplete user with PATAccessLevel > 1");
        }

        user.setPassword(password);

        // Set only after every check has passed; any exception above leaves the session logged
        // out.
        isLoggedIn = true;
        ssPointer.end();
      }

      /**
       * Executes a login based on the provided User instead of a username/password.
       *
       * @param user the user object which already holds the login information
       * @exception PelteRoException is thrown for invalid input and system errors
       */
    public void login(User user) throws PelteRoException {
        if (user == null) {
            throw new PelteRoIllegalArgumentException("Login: user cannot be null");
        }

        // Nothing is authenticated on this path; whatever user is passed becomes the session user.
        this.user = user;
        isLoggedIn = true;
        log.setUser (user);      // logger needs to know who this is
    }

    /**
     * Answers iff the session has been logged in.
     *
     * @return true iff the session is logged in
     */
    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setUser(User newUser) {
        this.user = newUser;
    }

    public User getUser() {
        return user;
    }

    public String getType() {
        return type;
    }

    public void setType(String newSessionType) {
        this.type = newSessionType;
    }

    public Log getLog() {
        return log;
    }
    
    public long getLogId() {
        // Throws NullPointerException after logout(), because logout() sets the log to null.
        return log.getId();
    }

    public void setLog (Log log) {
        this.log = log;
    }

    /**
     * Get the object that tracks the tagged ID that might be attached to a call.
     */
    public TaggedCounter getTaggedCounter()
    {
        if (taggedCounter == null)
        {
            // default when no tagged counter has been supplied
            taggedCounter = new TaggedCounter(1L);
        }
        return taggedCounter;
    }

    public BEData getBEData() {
        return beData;
    }
    public void setBEData(BEData beData) {
        this.beData = beData;
    }

    public void setXmlHeaderFiles(Hashtable xmlHeaderFiles) {
        this.xmlHeaderFiles = xmlHeaderFiles;
    }
    public Hashtable getXmlHeaderFiles() {
        return xmlHeaderFiles;
    }

    /**
     * Synchronized so that concurrent first calls create only one generator per session.
     */
    public synchronized UniqueIdGenerator getUniqueIdGenerator() throws PelteRoException
    {
        if (sessionUniqueIdGenerator == null) {
            // create one lazily; later calls reuse it
            UniqueIdGenerator uig = UniqueIdGenerator.getUserInstance(this);
            setUniqueIdGenerator(uig);
        }
        return sessionUniqueIdGenerator;
    }

    public synchronized void setUniqueIdGenerator(UniqueIdGenerator uig) {
        sessionUniqueIdGenerator = uig;
    }

    /**
     * Start a thread that will read the old update state from the db, in
     * order to minimize the time that the user has to wait later.
     */
    public void preloadOldUpdateState() {
        // Starts a background load only when no state is held yet; getOldUpdateState() then waits
        // for it.
        oldUpdateState.preloadIt(this, user);
    }

    /**
     * Get the old handheld update state, which comes from the db.  This
     * could happen in a separate thread while other initialization is happening
     * on the main server thread.
     *
     */
    public HHUpdateState getOldUpdateState() throws PelteRoException
    {
        // Blocks while a preload started by preloadOldUpdateState() is still running.
        return oldUpdateState.getIt(this, user);
    }

    public void stuffOldUpdateStateIntoPlace(HHUpdateState hus) {
        oldUpdateState.stuffUpdateStateIntoPlace(hus);
    }

    private OldUpdateState oldUpdateState = new OldUpdateState();

    /**
     * static class that creates a thread to get the old handheld update state
     * (from the db) in advance of when we need it.
     */
    static class OldUpdateState implements Runnable {
        HHUpdateState oldUpdateState = null;
        private Session session;
        private User user;
        PKSemaphore preloadLock = null;

        /**
         * Sets the "oldUpdateState" variable.
         */
        synchronized void stuffUpdateStateIntoPlace(HHUpdateState hus) {
            // A state put here before any load makes preloadIt() do nothing, and getIt() returns
            // it unchanged.
            oldUpdateState = hus;
        }

        synchronized void preloadIt(Session session, User user) {
            if (oldUpdateState == null) {
                this.session = session;
                this.user = user;
                Thread loaderThread = new Thread(this);
                // Assigned before start(), so run() never finds preloadLock null when it releases
                // the waiters.
                preloadLock = new PKSemaphore();
                loaderThread.start();
            }
        }

        /**
         * Not synchronized, because getIt() holds this object's monitor while it waits on
         * preloadLock; a synchronized run() could never release it.
         */
        public void run() {
            try {
                // Any exception is swallowed, so the waiters below are still released.
                getItNoBlock(session, user);
            } catch (Exception exc) {
                // ignore it
            }
            // preloadLock is cleared before the release, so waiters woken by releaseAll() and
            // later getIt() calls do not wait again.
            PKSemaphore sem = preloadLock;
            preloadLock = null;
            sem.releaseAll();
            // Both references are dropped, so the finished loader keeps neither the session nor
            // the user reachable.
            session = null;
            user = null;
        }

        // waits for a running preload before reading the state
        synchronized HHUpdateState getIt(Session session, User user) throws PelteRoException {
            PKSemaphore lock = preloadLock;
            if (lock != null) {
                try {
                    lock.acquire();
                }
                catch (InterruptedException exc) {
                    throw new PelteRoException("Can't get update state", exc);
                }
                catch (IllegalStateException exc) {
                    // the loader released the lock after it was read: the preload is done
                }
            }
            return getItNoBlock(session, user);

        }
        HHUpdateState getItNoBlock(Session session, User user) throws PelteRoException {
            // Loads at most once; any non-null state, whether loaded or stuffed into place, is
            // returned as it is.
            if (oldUpdateState == null) {

                Transaction trans = null;
                try {
                    // a zero sync stamp without table-level sync stamps forces a full sync

                  if (session.getSyncId() == 0 && !session.getTablelevelSyncstamps()) {
                      session.getLog().debugln(Log.HHXLATER, 2, "Sync stamp is 0. Forcing full sync.");
                  } else {
                    trans = TransactionPool.getInstance().getTransaction();
                    PHHStateClient client = new PHHStateClient();
                    // Null here means there is no stored state for this user, which leads to a
                    // full update below.
                    oldUpdateState = client.getState(trans, user, null);
                    String msg;
                    if (oldUpdateState == null) {
                        msg = "Old handheld state not found in db for User " + user.getId();
                        session.getLog().debugln(Log.HHXLATER, 2, msg);
                    } else if (session.getTablelevelSyncstamps()) {
                        // IF using table-level syncstamps, then ignore the big sync stamp
                        msg = "Old state retrieved. Using table level sync stamps.";
                    } else if (oldUpdateState!= null) {
                        // If the handheld has a different sync stamp from
                        // the one that's in the db, the old state is discarded
                        // and a full update is sent.
                        msg = "Old state retrieved from db, with sync stamp " + oldUpdateState.getSyncId() +
                                " session sync stamp is " + session.getSyncId();
                        // A session sync id of Long.MAX_VALUE accepts any stored state.
                        // setSyncId(String) masks to 32 bits and can never produce that value, so
                        // only setSyncId(long) can set it.
                        if (oldUpdateState.getSyncId() != session.getSyncId() &&
                                session.getSyncId() != Long.MAX_VALUE) {
                            msg += " sessionId mismatch. Old state discarded. " +
                                    oldUpdateState.getSyncId() + "!=" + session.getSyncId();
                            oldUpdateState = null;
                        }
                    } else {
                        msg = "Old state not found in  db";
                    }
                      session.getLog().debugln(Log.HHXLATER, 2, msg);
                      trans.end();
                      trans = null;    // ended normally, so finally doesn't abort it
                  }
                } catch (ClassCastException e) {
                    // A stored state whose classes no longer deserialize is treated like a missing
                    // one and gives a full update.
                    oldUpdateState = null;
                } catch (ClassNotFoundException e) {
                    oldUpdateState = null;
                } catch (InvalidClassException e) {
                    oldUpdateState = null;
                } finally {
                  // abort an unfinished transaction and fall back to a full update
                    if (trans != null) {
                        trans.abort();
                    }
                    // logSessionType() records only its first call, so a later load in the same
                    // session cannot change the logged type.
                    session.logSessionType(oldUpdateState==null? "full" : "diff");
                    if (oldUpdateState == null) {
                        // From here on the state is never null, so later calls return this cached
                        // fallback and do not query again.
                        oldUpdateState = new HHUpdateState(true);
                    }
                }

                if (session.getTablelevelSyncstamps()) {
                    // Table-level stamps are copied in for loaded and fallback states alike, but
                    // not for a state stuffed into place.
                    oldUpdateState.setTableLevelSyncStamps(session.getSyncTables());
                }
            }
            return oldUpdateState;
        }
    }

    public void setBinFiles(Hashtable binFiles)
    {
        this.binFiles = binFiles;
    }

    public Hashtable getBinFiles() {return this.binFiles; }

    /**
     * Takes the response and the update state from an update emitter result.
     * @param updateResponse the emitter's response together with its update state
     *
     */
    public void setUpdateResponseNew(HHUpdateEmitter.HHUpdateResponse updateResponse)
    {
        // Replaces both the response and the running update state with the emitter's results.
        this.updateResponse = updateResponse.getResponse();
        this.updateState = updateResponse.getUpdateState();
    }

    /**
     * Sets the response for the handheld update exchange.
     *
     * @param updateResponse The PKResponse to be used for the next HH update conversation
     * exchange.
     */
    public void setUpdateResponse(PKResponse updateResponse) {
        this.updateResponse = updateResponse;
    }
    public PKResponse getUpdateResponse() {
        return this.updateResponse;
    }

    private PKResponse updateResponse;


    /**
     * Sets the pt response.
     *
     * @param response The PKResponse to be used for the next HH central conversation exchange.
     * */
    public void setPtResponse(PKResponse response) {
        this.ptResponse = response;
    }
    public PKResponse getPtResponse() {
        return this.ptResponse;
    }

    private PKResponse ptResponse;

    /**
     * Used by Handheld Update thread to keep track of overall update state,
     * as the input and output of the update conversation grow.
     */
    private HHUpdateState updateState = new HHUpdateState();
    public HHUpdateState getUpdateState() {
        return this.updateState;
    }

    /** Where the Handheld Update stores an exception it received.
     */
    private Throwable error;

    public synchronized void setError(Throwable err) {
        // The first non-null error wins; later errors and null are ignored. abort() assigns the
        // field directly and so can replace it.
        if (error == null && err != null) {
            this.error = err;
        }
    }
    public Throwable getError() {
        return this.error;
    }

    private boolean isUpdateInProgress;

    public boolean isUpdateInProgress() {
        return this.isUpdateInProgress;
    }
    public void setUpdateInProgress(boolean isUpdateInProgress) {
        this.isUpdateInProgress = isUpdateInProgress;
    }

    private HashMap currentObjectMap;
    public HashMap getCurrentObjectMap() {
        return currentObjectMap;
    }

    public void setCurrentObjectMap(HashMap map) {
            currentObjectMap = map;
    }
    /**
     * Parses the sync id as an unsigned 32-bit value; uses 0 if it is not a number.
     */
    public void setSyncId(String sessionId) {
        try {
            // Masking keeps the low 32 bits: "-1" gives 4294967295 and "4294967296" gives 0. A
            // null string, a non-numeric one, or one outside the long range gives 0.
            setSyncId(Long.valueOf(sessionId).longValue() & 0xffffffffl);
        } catch (java.lang.NumberFormatException e) {
            setSyncId(0);
        }
    }

    public void setSyncId(long sessionId) {
        this.syncId = sessionId;
    }
    public long getSyncId()
    {
        return this.syncId;
    }

    private ClientType clientType;
    private BackendCookie backendCookie;

    /**
     * stores this session's client type
     */
    public void setClientType(ClientType ct)
    {
        this.clientType = ct;
    }

    public ClientType getClientType()
    {
        return clientType;
    }

    /**
     * Common behaviors for aborting a session, worker or handheld threads.
     */
    public final void abort(String errorMessage) {
        // A null message keeps any error already recorded; the update transaction is killed either
        // way.
        if (errorMessage != null) {
            this.error = new PelteRoException(errorMessage);
        }
        killUpdateTransaction();
    }

    /**
     * Logout.
     */
    public synchronized void logout() throws PelteRoException
    {
        // Runs outside the try, so if it throws, nothing below runs and the session stays logged
        // in.
        beforeLogout();

        try {
            abort(null);
            isLoggedIn = false;
            if (log != null) {
                log.entry("Logout", "Logging out.");
                log.debugln(Log.CONTROL, 1, "Logging out");
                log.closeLog();
                // After this the log is null, so timeout() does nothing, while getLogId() and
                // logSessionType() throw.
                log = null;
            }
        } finally {
            // Makes sure getError() is non-null after logout, since abort(null) sets no error.
            if (error == null) {
                this.error = new PelteRoCriticalException("Logged out.");
            }
        }
    }

    /**
     * Method to allow doing stuff just before the logout step.
     */
    protected void beforeLogout()
    {
    }

    /* marks the session as logged in without going through login() */
    public void setLoggedIn() {
        isLoggedIn = true;
    }
    private String protocolVersion;


    public void setProtocolVersion(String version) {
        this.protocolVersion = version;
    }
    public String getProtocolVersion() {
        return this.protocolVersion;
    }

    /** Determine if the session is at least at the version provided as input. */
    public boolean isAtLeastProtocolVersion(String minVersion) {
        // compare major numbers, then minor, then revision.
        StringTokenizer st = new StringTokenizer(minVersion, ".");
        // Both versions need at least three dot-separated integers. A missing part throws
        // NoSuchElementException, a non-numeric part throws NumberFormatException, and parts after
        // the third are ignored.
        int minMajor = Integer.parseInt(st.nextToken());
        int minMinor = Integer.parseInt(st.nextToken());
        int minRev = Integer.parseInt(st.nextToken());
        // A null protocolVersion makes this constructor throw NullPointerException.
        st = new StringTokenizer(protocolVersion, ".");
        int protoMajor = Integer.parseInt(st.nextToken());
        int protoMinor = Integer.parseInt(st.nextToken());
        int protoRev = Integer.parseInt(st.nextToken());
        // Parts compare as numbers, not as strings: protocol 2.10.0 meets minimum 2.9.5, and an
        // equal version returns true.
        if(protoMajor < minMajor) {
            return false;
        }
        if(protoMajor == minMajor) {
            if(protoMinor < minMinor) {
                return false;
            }
            if(protoMinor == minMinor) {
                if(protoRev < minRev) {
                    return false;
                }
            }
        }
        return true;
    }


    private Set newTableSet;
    public Set getNewTableSet()
    {
        return this.newTableSet;
    }
    public void setNewTableSet(Set tableNumberSet)
    {
        this.newTableSet = tableNumberSet;
    }

    /**
     * Return the transaction that was, and is, being used by the Update/Ptrans thread for this user.
     * This may cause the transaction to be created (start'ed) if it wasn't there already.
     *
     */
    public abstract Transaction getUpdateTransaction() throws PelteRoException;

    /**
     * We are done with this transaction.  Don't use it anymore.  This does *not* commit it; it is probably
     * the last statement in a transaction handling code block.
     * It ends up in a "finally" phrase; at this stage it doesn't matter whether the transaction
     * completed or not.
     */
    public abstract void clearUpdateTransaction();
    /**
     * We have to roll back the transaction (or maybe we never even started it), and
     * NOT commit it or use it ever again.
     */
    public abstract void killUpdateTransaction();


    /**
     * The list of tables that can be submitted by the client; null in this base implementation.
     */
    public java.util.HashSet getSubmitTables() {
        return null;
    }

    public boolean isMultiuserDevice() {
        return false;
    }

    /**
     * Provide a mechanism to get handheld table-level sync stamps.
     *
     */
    public Map getSyncTables() {
        return null;
    }

        // false in this base implementation
    public boolean getTablelevelSyncstamps() {
        return false;
    }

        /**
         * Store an arbitrary object in this session, indexed by key.
         */
        public void putValue(Object key, Object value) {
                // Hashtable rejects null keys and values with NullPointerException.
                if (objects == null) {
                        objects = new Hashtable();
                  }
            objects.put(key, value);
        }

        /**
         * Retrieve an arbitrary object from this session, indexed by key.
         */
        public Object getValue(Object key) {
                if (objects == null) {
                        return null;
                }
            return objects.get(key);
        }


        /*   DIRTY TABLES SUPPORT                              */
        /*   this variable retains which tables have uncommitted changes  */
        private HashMap dirtyTables = new HashMap();

        /**
         * @param tableId table that has uncommitted changes in this sessions transaction
         */
        public void addDirtyTable(TableId tableId) {
                // The map serves as a set; every value is null, so membership is tested with
                // containsKey().
                dirtyTables.put(tableId, null);
        }

        public boolean isDirtyTable (TableId tableId){
                return dirtyTables.containsKey(tableId);
        }

    private CryptoServices cryptoServices;

    public void setCryptoServices(CryptoServices cryptoServices) {
        this.cryptoServices = cryptoServices;
    }

    public CryptoServices getCryptoServices() {
        return this.cryptoServices;
    }

    private KeyVController.KeyVState vstate;
    public KeyVController.KeyVState getKeyVState()
    {
            return vstate;
    }

    public void setKeyVState(KeyVController.KeyVState vstate)
    {
            this.vstate = vstate;
    }


    private byte[] token;
    public void setToken(byte[] token) {
        this.token = token;
    }
    public byte[] getToken() {
        return this.token;
    }

    public void logSessionType(String val) {
        // Only the first call per session writes an entry, and the log must still be set.
        if (!this.sessionTypeLogged) {
            this.sessionTypeLogged = true;
            log.entry("Update Type", val);
        }
    }

    /** Holds a lazily started transaction that can be fetched and aborted under synchronization.
     */
    public static class TransactionHandle {
            Transaction transaction = null;
        public synchronized Transaction getTransaction() throws PelteRoException {
            // Started on the first request; after abort(), the next call starts a new transaction.
            if (transaction == null) {
                transaction = new Transaction();
                transaction.start();
            }
            return transaction;
        }
        public synchronized void abort() {
            if (transaction != null) {
            transaction.abort();
            transaction = null;
            }
        }

    }

    /**
     * The backend cookie identifying the server group managing this session's user.
     */
    public BackendCookie getBackendCookie()
    {
        return backendCookie;
    }

}
