package com.peltero.control;

import EDU.oswego.cs.dl.util.concurrent.Mutex;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.ReaderPreferenceReadWriteLock;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.central.SessionFactory;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.User;
import com.peltero.handheld.HHTable;
import com.peltero.handheld.HHUpdateState;
import com.peltero.repository.Transaction;
import com.peltero.security.MultiAuth;
import com.peltero.submit.SubmitEngine;
import com.peltero.syncengine.ConvertToHHTask;
import com.peltero.syncengine.HHXlatorNew;
import com.peltero.syncengine.SyncEngineCache;
import com.peltero.utils.Logic;
import com.peltero.utils.PKSemaphore;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.TableId;
import com.peltero.web.services.UserService;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A managed Session used for syncing. It keeps the controllers, the
 * blackboard and its thread, and the per-sync settings of the client.
 **/

public class SyncSession extends Session {
    	
  private HashMap controllers;
  // instance of the current controller
  private Controller currentController;
  // semaphore protecting the content flag
  private PKSemaphore contentSemaphore;
  // semaphore protecting checking for update
  private PKSemaphore updateSemaphore;
  // the blackboard we run in
  private BlackBoard blackBoard;
  // The thread for the blackBoard
  private BlackBoardThread blackBoardThread;
  // The type of the blackboard
  private BlackBoard.Type bbType;
  // lists and manytoone links that were already sent
  private PKLists sentPKLists;
  // Set if index tables were already sent
  private boolean sentIndexTables;
  // Set if app/htable update were already sent
  private boolean sentPtUpdate;
  // PKTables needed for Handheld data (in value format)
  private HashMap handheldTables;
  // last contact with hh for SyncTime
  private PKTimestamp lastHandheldContact;
  // the workorder
  private WorkOrder workOrder;
  // set if this is a relogin
  private boolean relogin;
  // The data about the last response to the client
  private PKResponse lastResponse;
  // list of update responses
  private LinkedList updateResponses;
  // tables to send on sync (TableId -> sync stamp or null)
  private HashMap syncTables;
  // List of tables on the client we should submit in syncengine.
  // If this is null, all tables are accepted.
  private HashSet submitTables;
  // The transaction used for the update operation.
  private Session.TransactionHandle updateTrans = new Session.TransactionHandle();
  private boolean suppressLogout;
  // If true, ignore request for build of the application from the client.
  // Defaults to false.
  private boolean suppressAppUpdate;
  // If true, and we receive a sync with relies on multipart forms,
  // treat as though it is a multiuser device--e.g. wait for content
  // after forms are replaced.
  private boolean multiuserDevice;
  // if true, will accept CT64 sub requests
  private boolean realtimeWorkorder;
  // If true, the sync must include all of the tables with a require of END
  // marked as submit in H2BIN, or just throw an exception.
  private boolean requireEnds;
  // if true, uses syncstamps at table level (rather than htable level)
  private boolean tablelevelSyncstamps;
  // if true, use checksums instead of syncstamps
  private boolean useChecksums;
    
  private boolean suppressNativeDsheaps;
    
  // If true, use the sessionToken instead of host/pocketpc/userid to
  // restore the session.
  private boolean useSessionToken;
    
  // Saved update state information. This is combined with the update
  // information to create the object that is returned to the client.
  private HHUpdateState savedUpdateState;

  // lock taken before reading or writing the update state of the device
  private final Mutex updateStateLock = new Mutex();
  private boolean finalUpdateStateSaved;  // true if we have saved the final update state

  /**
   * A TreeSet, so every TableId added must be comparable to the others.
   */
  private Set changedXml;

  /**
   * A ReaderPreferenceReadWriteLock for protecting access to updateTransaction/finalUpdateStateSaved
   * when cleanup may be happening.  Used in case a synchronized(this) does not work (because
   * someone has synced, then left the blackboard thread still running).
   */
  private ReaderPreferenceReadWriteLock cleanupLock = new ReaderPreferenceReadWriteLock();

  public ReadWriteLock getCleanupLock()
  {
    return cleanupLock;
  }

  /**
   * Sessions built through this factory are always SyncSessions.
   */
  public static final SessionFactory FACTORY = new SessionFactory()
  {
    public Session createSession(boolean logToTable, String userName)
        throws PelteRoException
    {
      return new SyncSession(logToTable, userName);
    }
  };

  /**
   * All four constructors set the same initial state; a new field must be initialized in each of
   * them.
   */
  public SyncSession(boolean logToTable, String userName)
      throws PelteRoException
  {
    super(logToTable, userName);

    controllers = new HashMap();
    currentController = null;
    blackBoard = null;
    blackBoardThread = null;
    bbType = null;
    sentPKLists = new PKLists();
    sentIndexTables = false;
    sentPtUpdate = false;
    lastHandheldContact = null;
    relogin = false;
    lastResponse = null;

    requireEnds = false;
    tablelevelSyncstamps = false;
    useChecksums = false;
    
    suppressNativeDsheaps = false;
      
    useSessionToken = false;

    finalUpdateStateSaved = false;

    changedXml = new TreeSet();
  }

  public SyncSession(boolean logToTable, User user)
      throws PelteRoException
  {
    super(logToTable, user);

    controllers = new HashMap();
    currentController = null;
    blackBoard = null;
    blackBoardThread = null;
    bbType = null;
    sentPKLists = new PKLists();
    sentIndexTables = false;
    sentPtUpdate = false;
    lastHandheldContact = null;
    relogin = false;
    lastResponse = null;

    requireEnds = false;
    tablelevelSyncstamps = false;
    useChecksums = false;
    
    suppressNativeDsheaps = false;
      
    useSessionToken = false;

    finalUpdateStateSaved = false;

    changedXml = new TreeSet();
  }

  public SyncSession(Log log, User user)
      throws PelteRoException
  {
    super(log, user);

    controllers = new HashMap();
    currentController = null;
    blackBoard = null;
    blackBoardThread = null;
    bbType = null;
    sentPKLists = new PKLists();
    sentIndexTables = false;
    sentPtUpdate = false;
    lastHandheldContact = null;
    relogin = false;
    lastResponse = null;

    requireEnds = false;
    tablelevelSyncstamps = false;
    useChecksums = false;
    
    suppressNativeDsheaps = false;
      
    useSessionToken = false;

    finalUpdateStateSaved = false;

    changedXml = new TreeSet();
  }

  /**
   * Constructor for creating a fake session to use for backend calls.
   */
  SyncSession(boolean logToTable,
              User runAs,
              BackendCookie cookie)
      throws PelteRoException
  {
    // The Log for this session is built from runAs, so backend calls are logged under that user.
    super(new Log(logToTable, runAs), runAs, cookie);

    controllers = new HashMap();
    currentController = null;
    blackBoard = null;
    blackBoardThread = null;
    bbType = null;
    sentPKLists = new PKLists();
    sentIndexTables = false;
    sentPtUpdate = false;
    lastHandheldContact = null;
    relogin = false;
    lastResponse = null;

    requireEnds = false;
    tablelevelSyncstamps = false;
    useChecksums = false;
    
    suppressNativeDsheaps = false;
      
    useSessionToken = false;

    finalUpdateStateSaved = false;

    changedXml = new TreeSet();
  }

  public void logout() throws PelteRoException
  {
    // Take a copy of the field because logout_real sets blackBoard to null, and the monitor being
    // held must stay the same object.
    BlackBoard bb = blackBoard;
    if (bb == null)
    {
      synchronized(this)
      {
        logout_real();
      }
    }
    else
    {
      // Locks are taken blackboard first, then session. Other code that needs both monitors must
      // use the same order, or the two can deadlock.
      synchronized(bb)
      {
        synchronized(this)
        {
          logout_real();
        }
      }
    }
  }

  private void logout_real() throws PelteRoException
  {
    // First, abort the current transaction, then, interrupt the
    // blackboard thread so it will fail mid-loop.
    abort(null);
    if (blackBoard != null && blackBoardThread != null)
    {
      // A blackboard that has already completed is not interrupted. The thread name is prefixed so
      // a thread dump shows that the session is logging out.
      if (! blackBoard.isComplete())
        try
        {
          blackBoardThread.setName("Logging out:\n" + blackBoardThread.getName());
          blackBoardThread.interrupt();
        }
        catch (SecurityException e)
        {
          throw new PelteRoException("Cannot interrupt thread: " + blackBoardThread,
                                           e);
        }
    }

    // abort the controllers if the session has an error
    if (getError() != null)
    {
      abortAllControllers();
    }
    // Both references are cleared before super.logout, so a later startBlackBoard on this session
    // has no blackboard to start.
    blackBoard = null;
    blackBoardThread = null;

    super.logout();
  }

  public boolean isManagedSession()
  {
    return true;
  }

  public synchronized void setBlackBoard(BlackBoard.Type type) throws PelteRoException
  {
    bbType = type;
    BEData beData = this.getBEData();
    // The blackboard is created by BEData, which has to be set on the session before this is
    // called.
    Logic.assertTrue(beData != null,
                     "BEData should have been set by this time");

    blackBoard = beData.createBlackBoard(this);
    
  }

  public synchronized void setBlackBoard(BlackBoard bb)
  {
    blackBoard = bb;
    // bbType is taken from the blackboard given, so the two always agree.
    bbType = bb.getType();
  }

  public synchronized BlackBoard getBlackBoard()
  {
    return blackBoard;
  }

  public synchronized void startBlackBoard() throws PelteRoException
  {
    // Returns early when there is no blackboard or it is already initialized, so calling this more
    // than once never starts a second thread.
    if (blackBoard == null ||
        blackBoard.isInitialized())
      return;

    // collect the needed lists and keep the HHTable objects in the session
    HHXlatorNew hx = new HHXlatorNew(this);
    HashMap h = hx.getNeededPKLists(null);
    PKLists lists = new PKLists();
    for (Iterator i=h.values().iterator(); i.hasNext();)
      lists.insertList((PKList)(i.next()));
    // handheldTables must be set here, before submitTables is resolved below, because that lookup
    // reads it.
    handheldTables = hx.getTables();
    HashSet submitLists = null;
    // A null submitTables passes null, meaning all lists are accepted. An empty set passes an
    // empty set, meaning none are.
    if (submitTables != null)
    {
      submitLists = new HashSet();
      for (Iterator i=submitTables.iterator(); i.hasNext(); )
      {
        TableId tableId = (TableId) i.next();
        HHTable table = (HHTable)handheldTables.get(tableId);
        // Submit table ids with no matching handheld table are skipped without a message.
        if (table == null)
        {
          continue;
        }
        PKList l = table.getPKList();
        getLog().debugln(Log.SYNCENGINE, 5, "Adding class: "+l.getClass().toString()+" to submit list");
        submitLists.add(l.getClass());
      }
    }

    getLog().debugln(Log.CONTROL, 2, "Initializing Blackboard: " + blackBoard.getClass().getName());
    blackBoard.initialize(lists, bbType, submitLists);

    // The thread is started only after initialize returns, so bb.run never sees an uninitialized
    // blackboard.
    blackBoardThread = new BlackBoardThread(blackBoard, this);
    blackBoardThread.start();

  }

  /**
   * Return if we should use normal table sync or trim sync.
   * 
   * @return <code>true</code> normal table sync, <code>false</code> trim sync
   */
  public boolean isNormalSync()
  {
    // setWorkOrder must have been called first, because workOrder is read without a null check.
    return workOrder.isNormalSync();
  }

  /**
   * Return the list of HHTable objects that have been created for 
   * this request. If the list has not been created yet, it will return null.
   *
   * @return the list
   */
  public HashMap getHandheldTables()
  {
    return handheldTables;
  }

  /**
   * Set a list of tables (always HHTables) for this session.
   *
   * @param h - a HashMap of tables (TableId, HHTable)
   */
  public void setHandheldTables(HashMap h)
  {
    handheldTables = h;
  }

  public boolean isRelogin()
  {
    return relogin;
  }

  public void setRelogin(boolean relogin)
  {
    this.relogin = relogin;
  }

  /**
   * add a Controller to the list
   *
   * @param c - the controller
   */
  void putController(Controller c)
  {
    synchronized(controllers)
    {
      // Keyed by class, so there is at most one controller per class; putting a second one of the
      // same class replaces the first.
      controllers.put(c.getClass(), c);
    }
  }

  /**
   * remove a Controller from the list
   *
   * @param c - the controller
   */
  void removeController(Controller c)
  {
    synchronized(controllers)
    {
      if (c != null)
        controllers.remove(c.getClass());
    }
  }

  /**
   * get a controller from the list
   *
   * @param c - the class of the controller
   *
   * @return the controller
   */
  Controller getController(Class c)
  {
    synchronized(controllers)
    {
      return (Controller) controllers.get(c);
    }
  }

  /**
   * get all the controllers from the list
   *
   * @return the controllers (a hashmap, indexed by controller class)
   */
  HashMap getControllers()
  {
    synchronized(controllers)
    {
      // Returns the live map. The lock is released on return, so a caller that iterates it must
      // synchronize on the map itself.
      return controllers;
    }
  }
  /**
   * Set the current controller
   */
  void setCurrentController(Controller c)
  {
    synchronized(controllers)
    {
      currentController = c;
    }
  }

  /**
   * Get the current controller, or null if there is none.
   *
   * @return the controller
   */
  Controller getCurrentController()
  {
    synchronized(controllers)
    {
      if (currentController == null)
        return null;
      return currentController;
    }
  }

  /**
   * Abort all the controllers for this session.
   */
  void abortAllControllers() throws PelteRoException
  {
    synchronized(controllers)
    {
      for (Iterator i = controllers.values().iterator(); i.hasNext(); )
      {
        Controller c = (Controller) i.next();
        // The entry is removed through the iterator before abort is called. If an abort throws,
        // the remaining controllers stay in the map and currentController is not cleared.
        i.remove();
        c.abort();
      }
      currentController = null;
    }
  }

  void addSentPKList(PKList l)
  {
    synchronized(sentPKLists)
    {
      sentPKLists.insertList(l);
    }
  }

  PKLists getUnsentPKLists(PKLists all) throws PelteRoException
  {
    synchronized(sentPKLists)
    {
      PKLists unsent = new PKLists();
      for (Iterator i=all.iterator(); i.hasNext(); )
      {
        PKList l = (PKList) i.next();
        // A list counts as unsent only if it has not been sent yet and the blackboard has a
        // ConvertToHHTask link for its class. The blackboard must be set before this is called.
        if (sentPKLists.getList(l) == null)
          if (blackBoard.getLinkNoException(ConvertToHHTask.class,
                                            l.getClass()) != null)
            unsent.insertList(l);
      }
      return unsent;
    }
  }

  boolean getSentIndexTables()
  {
    return sentIndexTables;
  }

  void setSentIndexTables()
  {
    sentIndexTables = true;
  }

  boolean getSentPtUpdate()
  {
    return sentPtUpdate;
  }

  void setSentPtUpdate()
  {
    sentPtUpdate = true;
  }

  /**
   * Get the last response passed to the client
   *
   * @return the response
   */
  public PKResponse getLastResponse()
  {
    return lastResponse;
  }

  /**
   * Set the last response passed to the client
   *
   * @param lastResponse the last response passed to the client
   */
  public void setLastResponse(PKResponse lastResponse)
  {
    this.lastResponse = lastResponse;
  }

  PKSemaphore getContentSemaphore()
  {
    return contentSemaphore;
  }

  void setContentSemaphore(PKSemaphore cs)
  {
    contentSemaphore = cs;
  }

  PKSemaphore getUpdateSemaphore()
  {
    return updateSemaphore;
  }

  void setUpdateSemaphore(PKSemaphore us)
  {
    updateSemaphore = us;
  }

  /**
   * Used to mark time of the last handheld contact.
   * Used for syncTime
   */
  public void markLastHandheldContact()
  {
    lastHandheldContact = new PKTimestamp();
  }

  /**
   * Returns the time elapsed since markLastHandheldContact was called.
   *
   * @return number of milliseconds since mark call, 0 if no mark
   */
  public long elapsedTimeSinceLastHandheldContact()
  {
    // Returns 0 if no contact was ever marked. Example: marked at 1000 ms and read at 4500 ms
    // gives 3500.
    if (lastHandheldContact == null)
      return 0;
    long elapsed = PKTimestamp.now().getTime() - lastHandheldContact.getTime();
    return elapsed;
  }

  /**
   * Get the list of tables to submit on syncengine.
   * If null, then all are accepted.
   *
   * @return hash set of table ids
   */
  public HashSet getSubmitTables()
  {
    return submitTables;
  }

  /**
   * Set tables to submit on syncengine.
   * If null, then all tables are accepted.
   *
   * @param submitTables hash set of table ids in the format "ds_tableid"
   */
  public void setSubmitTables(HashSet submitTables)
  {
    HashSet newSet = null;
    if (submitTables != null)
    {
      // The caller's strings are converted into a new set of TableIds; the set passed in is not
      // kept.
      newSet = new HashSet(submitTables.size());

      if (submitTables.size() == 0) {
        getLog().debugln(Log.SUBMIT, 2, "Submit Tables: empty");
      }
      else {
        getLog().debugln(Log.SUBMIT, 2, "Submit Tables:");
      }

      for (Iterator i = submitTables.iterator(); i.hasNext(); )
      {
        // convert table name string to table id
        String s = (String) i.next();
        TableId tableId = TableId.fromString(s);

        newSet.add(tableId);

        getLog().debugln(Log.SUBMIT, 2, "\t" + tableId);
      }
    }
    // Null stays null (all tables accepted), while an empty set means no table is accepted.
    this.submitTables = newSet;
  }

  /**
   * Get the list of tables to send on sync.  If null, then assume all
   * The key is the table id, the value is either null (doesn't care)
   * or is a sync stamp.
   *
   * @return map of table ids to sync stamps
   */
  public Map getSyncTables()
  {
    return syncTables;
  }

  /**
   * Set tables to send on sync. If null, then all tables are accepted.
   * The key is the table id, the value is either null (doesn't care)
   * or is a sync stamp.
   *
   * @param syncTables hash set of table ids in the format "ds_tableid:syncstamp"
   */
  public void setSyncTables(HashSet syncTables)
  {

    HashMap newSet = null;
    if (syncTables != null)
    {
      newSet = new HashMap();

      if (syncTables.size() == 0) {
        getLog().debugln(Log.SUBMIT, 2, "Sync tables: empty");         
      }
      else {
        getLog().debugln(Log.SUBMIT, 2, "Sync tables:");
      }

      for (Iterator i = syncTables.iterator(); i.hasNext(); )
      {
        String syncStampString = null;
        String tableName, s = (String) i.next();
        // The entry is split at the first colon: "ds_tableid:syncstamp". With no colon the stamp
        // is null, meaning any stamp is accepted.
        int index = s.indexOf(':');
        if (index < 0)
        {
          tableName = s;
        }
        else
        {
          tableName = s.substring(0, index);
          syncStampString = s.substring(index + 1);
        }

        TableId tableId = TableId.fromString(tableName);
        Long syncStamp = null;
        if (syncStampString != null)
        {
          // A non-numeric stamp throws NumberFormatException and leaves the previous syncTables
          // unchanged.
          long l = Long.parseLong(syncStampString);
          // Example: "-1" becomes 4294967295. Only values from -2^31 to -1 land in the unsigned
          // 32-bit range; values below -2^32 stay negative.
          if (l < 0) l += 0x001L << 32;  // treat negative values as unsigned 32-bit
          syncStamp = new Long(l);
        }

        getLog().debugln(Log.SUBMIT, 2, "\t" + tableId + ":" + syncStamp);

        newSet.put(tableId, syncStamp);        
      }
    }
    this.syncTables = newSet;
  }

  /**
   * Add one table to the set.
   *
   * @param tableId
   * @param syncstamp
   */
  public void addSyncTable(TableId tableId, Long syncstamp)
  {
    // Null means all tables are sent. Adding one entry would turn that into a one-table
    // restriction, so nothing is added.
    if (syncTables == null) {      
      return;
    }

    syncTables.put(tableId, syncstamp);

    getLog().debugln(Log.SUBMIT, 2, "Added sync table " + tableId + "with sync stamp: " + syncstamp);    
  }
  

  /**
   * Get the suppress application update flag
   *
   * @return the flag
   */
  public boolean getSuppressAppUpdate()
  {
    return suppressAppUpdate;
  }

  /**
   * Set the suppress application update flag
   *
   * @param suppressAppUpdate the flag
   */
  public void setSuppressAppUpdate(boolean suppressAppUpdate)
  {
    this.suppressAppUpdate = suppressAppUpdate;
  }

  /**
   * Should we use SessionToken in preference to host/pocketpc/user info?
   * <code>true</code> if we should, else <code>false</code>
   */
  public boolean useSessionToken()
  {
    return useSessionToken;
  }
  
  public void setUseSessionToken(boolean useSessionToken)
  {
    this.useSessionToken = useSessionToken;
  }

  /**
   * If true, and the sync depends on multipart forms,
   * should we treat as for a multiuser device (e.g. wait for
   * content after forms posted) or not as multiuser
   * (e.g. abort forms sync)?
   */
  public boolean isMultiuserDevice()
  {
    return multiuserDevice;
  }

  public void setMultiuserDevice(boolean multiuserDevice)
  {
    this.multiuserDevice = multiuserDevice;
  }

  /* Get the WorkOrder for this session */
  public WorkOrder getWorkOrder()
  {
    return workOrder;
  }

  public void setWorkOrder(WorkOrder workOrder)
  {
    this.workOrder = workOrder;
  }
      
  /**
   * Return the value of the suppressLogout flag
   *
   * @return <code>true</code> supress it
   */
  public boolean getSuppressLogout()
  {
    return suppressLogout;
  }

  /**
   * Set the value of the suppressLogout flag
   *
   * @param suppressLogout Supress it if <code>true</code>
   */
  public void setSuppressLogout(boolean suppressLogout)
  {
    this.suppressLogout = suppressLogout;
  }

  /**
   * Should we require the client to have END tables (from
   * H2BIN) as SUBMIT tables, or just puke if they don't?
   *
   * @return <code>true</code> require it, else
   * <code>false</code> ignore it
   */
  public boolean getRequireEnds()
  {
    return requireEnds;
  }

  /**
   * Should we require the client to have END tables (from
   * H2BIN) as SUBMIT tables, or just puke if they don't?
   *
   * @param requireEnds <code>true</code> to require it,
   * <code>false</code> to ignore it
   */
  public void setRequireEnds(boolean requireEnds)
  {
    this.requireEnds = requireEnds;
  }
  
  /**
   * Should we accept CT64 sub request?
   * @return <code>true</code> if we should
   */
  public boolean getRealtimeWorkorder()
  {
    return realtimeWorkorder;
  }
  
  /**
   * Set if we should accept CT64 subrequest
   * @param realtimeWorkorder
   */
  public void setRealtimeWorkorder(boolean realtimeWorkorder)
  {
    this.realtimeWorkorder = realtimeWorkorder;
  }

    /**
     * Get the update state information that was saved with this session.
     *
     * @return an object of update state that needs to be merged with the
     * actual update info.
     */
  public HHUpdateState getSavedUpdateState() {
    return savedUpdateState;
  }
  
  /**
   * Set the saved update state info.
   *
   * @param state object to merge with update information.
   */
  public void setSavedUpdateState(HHUpdateState state) {
    savedUpdateState = state;
  }

    /**
     * Return if this version of the client should skip sending confirm update.
     *
   * @return  <code>true</code> to skip confirm update, otherwise
   *          <code>false</code>
     */
    public boolean getShouldSkipUpdateConfirm() {
        // True when the client speaks protocol version 1.2.1 or later.
        return isAtLeastProtocolVersion("1.2.1");
    }

  /**
   * Return if this version of the client should send a UTC cookie.
   *
   * @return  <code>true</code> to send the UTC cookie, otherwise
   * <code>false</code>
   */
  public boolean getShouldSendUTCCookie() {
    // True when the client speaks protocol version 1.2.2 or later.
    return isAtLeastProtocolVersion("1.2.2");
  }
    
    /**
     * Get the transaction used for the update operation.
     * @return the update transaction (or null, if none)
     * @throws PelteRoException
     */
    public Transaction getUpdateTransaction() throws PelteRoException {
      // After clearUpdateTransaction or killUpdateTransaction the handle is gone, so this returns
      // null for the rest of the session.
      if (updateTrans == null) {
        return null;
      }
      return updateTrans.getTransaction();
    }

    /**
     * Clear the update transaction without aborting it
     */
    public void clearUpdateTransaction() {
      // Only the reference is dropped; the transaction stays open, and the caller must finish it.
      updateTrans = null;
    }

    /**
     * Abort the update transaction
     */
    public void killUpdateTransaction() {
      // Does nothing once the handle has been cleared, so calling it twice is harmless.
      if (updateTrans != null) {
        updateTrans.abort();
        updateTrans = null;
      }
    }

    /**
     * Get the list of responses from a batch update (may be null)
     * @return the list
     */
    public LinkedList getUpdateResponses() {
        return updateResponses;
    }

    /**
     * Set the list of responses from a batch update.
     * @param updateResponses the list of responses
     */
    public void setUpdateResponses(LinkedList updateResponses) {
        this.updateResponses = updateResponses;
    }

  /**
   * Get the lock used to protect updates of the update state record for this device.
   * @return the lock
   */
  public Mutex getUpdateStateLock() {
    return updateStateLock;
  }

  /**
   * Return if we have saved the final update state for the current transaction.
   * @return <code>true</code> if we have, <code>false</code> if we haven't.
   */
  public boolean isFinalUpdateStateSaved() {
    return finalUpdateStateSaved;
  }

  /**
   * Set to indicate that we have saved the final update state for the current transaction.
   * @param val one of <code>true</code> if we have or <code>false</code> if we have not saved
   * the final update state yet.
   */
  public void setFinalUpdateStateSaved(boolean val) {
    finalUpdateStateSaved = val;
  }

    /**
     * Override Session to drop the tables that are not in the sync
     * tables or not in the user's module set.
     *
     * @param xmlHeaderFiles hashtable from TableId -> xml string
     * of files.
     */
    public void setXmlHeaderFiles(Hashtable xmlHeaderFiles) {
        boolean skipped = false;

        Hashtable hashToStore = new Hashtable();
        Set moduleSet;
        
        try
        {
          moduleSet = getUser().getModuleSet(this);
        }
        
        catch(PelteRoException e)
        {
          // A failure to read the module set is not fatal; the module filter is simply switched
          // off below.
          moduleSet = null;  // no module set available
        }
        
        for (Enumeration i = xmlHeaderFiles.keys(); i.hasMoreElements();) {
            TableId tableId = (TableId) i.nextElement();
            
            boolean skip = false;
							  
			// When syncTables is null every table passes this filter. Otherwise a table is kept if
			// it is listed itself, if the wildcard for its module is listed, or if it is the mod
			// table for this client type, so that table gets through even when the client did not
			// ask for it.
			if ((syncTables != null) && 
					(!syncTables.containsKey(tableId)) && 
					!syncTables.containsKey(TableId.makeWildcardForModule(tableId.getModuleId())) &&
					(!tableId.equals(SubmitEngine.getModTableForClient(getClientType()))))
            {
				skip = true;
				getLog().debugln(Log.SYNCENGINE, 5, "Skipping: not in restrict tables.");
            }

            // If we have a known set of modules, then remove files from the
            // other modules.
            if (!skip)
            {
              // A null module set (including when getModuleSet failed) or an empty one applies no
              // module filter, so an empty set keeps every table rather than dropping all.
              if (moduleSet != null && moduleSet.size() > 0)
              {
                if (! moduleSet.contains(tableId.getModuleId()))
                {
                  skip = true;
                  getLog().debugln(Log.SYNCENGINE, 5, "Skipping: not in module set");
                }
              }
            }
             
            if (skip)
            {
            	getLog().debugln(Log.SYNCENGINE, 2, "Skipping table: " + tableId);

                skipped = true;
                continue;
            }

            hashToStore.put(tableId, xmlHeaderFiles.get(tableId));
        }

        // The sync tables and module set are logged only when at least one table was dropped, to
        // show why it was dropped.
        if (skipped) {
            getLog().debugln(Log.SYNCENGINE, 5, "Sync tables: ");

            if (syncTables != null) {
                for (Iterator j = syncTables.keySet().iterator(); j.hasNext(); ) {
                    TableId pTableId = (TableId) j.next();
                    getLog().debugln(Log.SYNCENGINE, 5, "\t" + pTableId);
                }
            }

            getLog().debugln(Log.SYNCENGINE, 5, "Module set:");
            if (moduleSet != null) {
                for (Iterator i = moduleSet.iterator(); i.hasNext(); ) {
                    Object id = i.next();
                    getLog().debugln(Log.SYNCENGINE, 5, "\t" + id);
                }
            }
        }

        // Only the filtered table is handed to Session; files that were skipped are never stored.
        super.setXmlHeaderFiles(hashToStore);
    }

    
  public void login(String userName, String password, String domain, SemanticStack ss)
      throws PelteRoException 
  {
	// Both values are normalized before authentication and before they are passed on to
	// super.login, so every later step sees the same form.
	userName = BERepository.getInstance().getBackendFactory().normalizeUsername(userName);
	password = BERepository.getInstance().getBackendFactory().normalizePassword(password);
	
    PKPersonnelAccess acc = Accessors.getInstance().getPKPersonnelAccess(this);

    // authenticate the pkpersonnel record
    User checkUser = new User(userName, password, domain);
    MultiAuth.authenticate(checkUser);  
    
    // Use the user name as it was set by MultiAuth.
    String backendUser = checkUser.getUserName();
    PKPersonnel user = acc.findPKPersonnelByUsername(backendUser, ss);

    if (user == null)
      throw new PelteRoLoginException("Unknown user: " + backendUser );

    PreferenceList prefs = user.getMergedPreferenceList();

    int syncAttempts = prefs.getIntPreference("SyncLoginAttempts");
    int maxAttempts = prefs.getIntPreference("SyncMacLoginTries");
    
    // The lockout is checked before any login is tried, so a locked user is refused without
    // touching the backend.
    if ( syncAttempts >=  maxAttempts )
    {
    	throw new PelteRoLoginException(TOO_MANY_ATTEMPTS);
    }
    
    PelteRoException loginE = null;
    PelteRoException finallyE = null;
    
    try
    {
      super.login(userName, password, domain, ss);
      // A successful login resets the counter, which is then saved in the finally block.
      syncAttempts = 0;
    }
    catch (PelteRoException e)
    {
      loginE = e;
      // Only a wrong password counts as a failed attempt; other login errors leave the counter
      // unchanged.
      if (e instanceof PelteRoPasswordException)
        syncAttempts++;
    }
    finally
    {
      // store the number of failed attempts
      try
      {
        // Use the session's user if the login set it, otherwise look the record up again so the
        // counter can still be saved after a failed login.
        if ( getUser() != null)
        {
          user = getUser();
        }
        else
        {
          user = acc.findPKPersonnelByUsername(backendUser, ss);
        }

        // The counter is written to the user's own preference list, while the limit was read from
        // the merged list above.
        prefs = user.getPreferenceList();
        prefs.setIntPreference("SyncLoginAttempts", syncAttempts);
        final UserService service = new UserService();
        UserService.updateCachedPref(user, "SyncLoginAttempts", String.valueOf(syncAttempts));
        acc.savePKPersonnel(user);
        
      }
      catch (PelteRoException e)
      {
        finallyE = e;
      }
      finally
      {
        PelteRoException throwMe = null;
        if (loginE != null)
        {
          // If both the login and saving the counter failed, both errors are thrown together, and
          // the lockout check below is not reached.
          if (finallyE != null)
            throw new PelteRoLoginException(new Throwable[] { loginE, finallyE });
          throwMe = loginE;
        }
        else if (finallyE != null)
          throwMe = finallyE;
          
        // This check comes after the counter is saved and takes precedence over a single login or
        // save error. Example: with a limit of 3 and 2 earlier failures, a wrong password stores 3
        // and reports TOO_MANY_ATTEMPTS instead of the password error.
        if ( syncAttempts >=  maxAttempts )
        {
          throw new PelteRoLoginException(TOO_MANY_ATTEMPTS);
        }

        if (throwMe != null)
          throw throwMe;
      }
    }
  }
  
  private final String TOO_MANY_ATTEMPTS = "Too many failed sync attempts. Please see an administrator to have your account reactivated.";
    
  /**
   * Set the flag saying if we should check syncstamps at table level
   * rather than htable level.  
   * Defaults to <code>false</code>.
   *
   * @param b  <code>true</code> to use table-level syncstamps, if
   * false then use htable level syncstamps.
   */
  public void setTablelevelSyncstamps(boolean b)
  {
    this.tablelevelSyncstamps = b;
  }
  
  /**
   * Get the flag saying if we should use syncstamps at table level
   * rather than at the htable level
   * 
   * @return  <code>true</code> if we should, <code>false</code> if
   * we should use htable level
   */
  public boolean getTablelevelSyncstamps()
  {
    return tablelevelSyncstamps;
  }
  
  /**
   * Return the flag to say we use checksums for determining if data has changed,
   * or else syncstamps.
   *
   * @return <code>true</code> if we use checksums, otherwise (default)
   * false.
   */
  public boolean getUseChecksums()
  {
    return this.useChecksums;
  }
  
  /**
   * Set the flag to say we use checksums for determining if data has changed,
   * or else syncstamps.
   *
   * @param b <code>true</code> to use checksums, <code>false</code>
   * otherwise.
   */
  public void setUseChecksums(boolean b)
  {
    this.useChecksums = b;
  }

  public void addChangedXml(TableId tableId) {
      changedXml.add(tableId);
  }

  public boolean isChangedXml(TableId tableId) {
      return changedXml.contains(tableId);
  }
  
  public boolean getSuppressNativeDsheaps()
  {
    return suppressNativeDsheaps;
  }
  
  public void setSuppressNativeDsheaps(boolean suppressNativeDsheaps)
  {
    this.suppressNativeDsheaps = suppressNativeDsheaps;
  }

  /**
   * Thread which runs the blackboard
   */
  static class BlackBoardThread extends Thread
  {
    private BlackBoard bb;
    private SyncSession session;

    private BlackBoardThread(BlackBoard bb, SyncSession s)
    {
      super("BlackBoard for session: " + s.getLog().getId() + " ");
      this.bb = bb;
      this.session = s;
    }

    public void run()
    {
      try
      {
        // The cache size is logged before and after the run so its growth during one sync can be
        // read from the log.
        session.getLog().entry("Cache", "Cache Size: " + SyncEngineCache.getSize());
        bb.run();
        session.getLog().entry("Cache", "Cache Size: " + SyncEngineCache.getSize());
      } 
      catch (Throwable e)
      {
        // Any Throwable from the blackboard, including runtime errors, becomes the session error,
        // and all controllers are aborted so nothing waits on the dead thread.
        try 
        {
          if (session != null)
          {
        	session.setError(e);
            session.abortAllControllers();
          }
          else
          	System.err.println("SyncSession error 1: " + e.toString());
        } 
        catch (PelteRoException ex)
        {
        	if (session != null)
        		session.setError(ex);
        	else
        		System.err.println("SyncSession error 2: " + ex.toString());
        }
      }
      finally
      {
        // Runs even when bb.run returned normally, so an error the blackboard recorded itself
        // still reaches the session.
        if (bb.getError() != null)
        {
        	if (session != null)
            	session.setError(bb.getError());
        	else
            	System.err.println("SyncSession error 3: " + bb.getError());
        }
      }
    }
  }

}
