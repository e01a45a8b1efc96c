package com.peltero.codigent;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.persistencemodel.PNameMapClient;
import com.peltero.repository.PKRecord;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PCacheEngineEntry;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.PkTimer;
import com.peltero.utils.PkTimerTask;
import com.peltero.utils.UniqueIdGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * CacheEngine is designed to look at the contents of the 
 * Caching directories, pull out and record key pieces
 * of information into the database, and then move those
 * files into the historic directories.
 * 
 * Specifically:
 * <ul>
 *   <li>It looks through files in the Caching directory</li>
 *   <li>Parses the filenames</li>
 *   <li>Saves the filenames and key pieces to a database table</li>
 *   <li>Moves the file to the Historic directory</li>
 * </ul>
 * 
 * <p>Files are moved into a dated subdirectory of the historic
 * directory.</p>
 * 
 * <p>This class also sets up a timer that automatically
 * removes items older than the expiration date (defaulted to
 * 15 days).</p>
 * 
 * <p>It can be run as a servlet or from main().</p>
 * 
 */
public class CacheEngine extends HttpServlet {

  /**
   * How often to run pagein, in milliseconds.  Default is 30 seconds.
   */
  public static final long DEFAULT_PAGEIN_TIME_MILLIS = 30000L;

  /**
   * How old items have to be before we delete them, in milliseconds.
   * Default is 15 days
   */
  public static final long DEFAULT_AGING_EXPIRATION_MILLIS = 1296000000L;

  
  /**
   * How often to run aging, in milliseconds.  Default is 24 hours.
   */
  public static final long DEFAULT_AGING_INTERVAL_MILLIS = 86400000L;

  /**
   * Timer that runs the purge and pagein tasks
   */
  private static PkTimer timer = new PkTimer(false);

  /**
   * Database time of the last pagein
   */
  private PKTimestamp lastPagein = null;

  /**
   * Have threads been started yet?
   */
  private boolean started = false;

  /**
   * Where our logging goes
   */
  private Log log = null;

  /**
   * How often new files are checked, in milliseconds.  Default is 30 seconds.
   */
  private long pageinInterval = DEFAULT_PAGEIN_TIME_MILLIS;

  /**
   * How old items have to be before we delete them, in milliseconds.
   * Default is 15 days
   */
  private long agingExpiration = DEFAULT_AGING_EXPIRATION_MILLIS;

  /**
   * How often to run aging, in milliseconds.  Default is 24 hours.
   */
  private long agingInterval = DEFAULT_AGING_INTERVAL_MILLIS;
  
  /**
   * Standard constructor.  Make one and call start()
   */
  public CacheEngine() throws PelteRoException {
    
    // The log is created first because UniqueIdGenerator.initialize takes it.
    this.log = new Log("CacheEngine");
    UniqueIdGenerator.initialize(this.log);

  }

  /**
   * Sets how often CacheEngine checks for new files.
   * Default is every 30 seconds.
   * 
   * @param millis time between pageins, in milliseconds
   */
  public void setPageinInterval(long millis) throws PelteRoException {

    // Only the pagein interval is guarded here; the aging setters below do not check started.
    if (started)
      throw new PelteRoIllegalArgumentException("CacheEngine: cannot change params after start");

    this.pageinInterval = millis;
    
  }

  /**
   * Sets the expiration age for aging cache entries.
   * 
   * @param expireMillis maximum age of entries, in milliseconds
   */
  public void setAgingExpiration(long expireMillis) {
    this.agingExpiration = expireMillis;
  }

  /**
   * Sets the interval for aging cache entries.
   * 
   * @param checkMillis Milliseconds between aging checks
   */
  public void setAgingInterval(long checkMillis) {
    this.agingInterval = checkMillis;
  }

  /**
   * Sets the Log used by the CacheEngine.
   * 
   * @param log the Log for logging to go.
   */
  public void setLog(Log log) {
    this.log = log;
  }

  /**
   * Starts the CacheEngine: runs a purge right away and schedules
   * the purge and pagein tasks.
   * 
   * @param pageinFirst Determines if a pagein should be done immediately
   */
  public void start(boolean pageinFirst) throws PelteRoException {
    
    if (started) {
      throw new PelteRoException("CacheEngine.start: threads already started");
    }
    
    // With pageinFirst, a pagein runs here, before the timers exist, and lastPagein starts from
    // its result.
    if (pageinFirst)
      this.lastPagein = pagein(this.lastPagein);
    
    long now = System.currentTimeMillis();
	// Class name used to prefix the error lines the tasks print.
	final String me = this.getClass().getName();


    
    PkTimerTask purgeTask = new PkTimerTask() {
      public void run() {
        try {
        	log.entry("IdMap Purge Start", "Purging Cache Engine Entries from database");
        	String p = "Purged entries: " + purge(getPurgeDate());
        	log.entry("IdMap Purge End", p);
        } catch (PelteRoException pke) {
          System.err.println(me + ".purge failed: " + pke);
          log.error(pke, me + ".purge", pke.toString());
        }
      }
    };

    PkTimerTask pageinTask = new PkTimerTask() {
      public void run() {
        try {
          System.out.println(PKTimestamp.now() + " Started pagein");
          lastPagein = pagein(lastPagein);
          System.out.println(PKTimestamp.now() + " Finished pagein");
        } catch (PelteRoException pke) {
          System.err.println(me + ".pagein failed: " + pke);
          log.error(pke, me + ".pagein", pke.toString());
        }
      }
    };

    
    // Purge always runs once, on the calling thread, before anything is scheduled.
    purgeTask.run();
    if (pageinFirst) {
      pageinTask.run();
    }

    // The first scheduled run is one interval after now because an immediate run was just done.
    // With the default of 86400000 ms, the next purge is 24 hours later.
    timer.schedule(purgeTask, new Date(now + agingInterval), agingInterval);

    timer.schedule(pageinTask, new Date(now + pageinInterval), pageinInterval);

    // Set only after both schedules succeed, so a start that throws can be called again.
    this.started = true;

  }

  /**
   * Do pagein of all Files in the Caching directory.
   * 
   * @return the database time after the pagein
   */
  public PKTimestamp pagein(PKTimestamp lastPagein) throws PelteRoException {

    Transaction trans = null;
    Vector list = null;
    PKTimestamp databaseNow = null;

    try {

      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      persistNewFiles();
      
      // Database time is read in the same transaction after the files are persisted. The caller
      // stores it as lastPagein.
      databaseNow = PKRecord.getCurrentSysdate(trans);
      
      trans.end();
      trans = null;
      
    } finally {
      // Reached only when end() was not, so a failed pagein rolls back.
      if (trans != null)
	trans.abort();
    }
    
    return databaseNow;
	
  }   
  
  /**
   * Do purge, removing any entries older than agingExpiration
   */
  public int purge(PKTimestamp before) throws PelteRoException {

    Transaction trans = null;
    int numPurged = 0;

    try {

      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      // Each type is purged separately inside one transaction, so either every delete is kept or
      // none is.
      numPurged += deleteFromCache(trans, getPurgeDate(), "LABDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "MICDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "PHADATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "RADDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "NOTEDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "ALLERGYDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "ORDERDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "VSDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "IODATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "BBKDATA");
      numPurged += deleteFromCache(trans, getPurgeDate(), "PATHDATA");
      
      trans.end();
      trans = null;
  
    } finally {
      if (trans != null)
	trans.abort();
    }
    
    return numPurged;
  }

  public PKTimestamp getPurgeDate() {
    // Example: with the default agingExpiration of 1296000000 ms (15 days), rows older than now
    // minus 15 days are purged.
    return new PKTimestamp(System.currentTimeMillis() - agingExpiration);
    
  }

  private int deleteFromCache(Transaction trans, PKTimestamp purge, String type) 
    throws PelteRoException {
    
    PCacheEngineEntry pcce = new PCacheEngineEntry();
    
    // The table name comes from the entry's definition, so the SQL follows that definition.
    String tableName = pcce.getDefinition().getName();
    // A row is removed only when its SYNCMODIFIEDTIME is before the purge date and its TYPE
    // matches. Type values come from the fixed literals in purge.
    String sql = "delete from " + tableName +
      " where " + "SYNCMODIFIEDTIME" + "<" + purge.toSqlLocalString() +
      " and " + "TYPE" + " = " + "'" + type + "'";

    int purges = 0;

    try {
      purges = trans.getStatement().executeUpdate(sql);
    } catch (SQLException e) {
      throw new PelteRoException("Trouble purging with SQL: " + sql, e);
    }

    return purges;
    
  }

  /**
   * Persists any new files to the database.
   */
  private void persistNewFiles() throws PelteRoException {

    File cachingDir = new File(CodigentBackend2.CodigentCachingDirectory.getValue());
    File[] fileArray = null;
    Transaction trans = null;
    
    if (!cachingDir.exists() || !cachingDir.isDirectory()) {
      
      throw new PelteRoCriticalException("Caching directory not valid: " + 
					       CodigentBackend2.CodigentCachingDirectory.getValue());
      
    } else {
      fileArray = cachingDir.listFiles(new FNF_IncludeAllXmlFiles());
      // Sorting gives a fixed, name-ordered processing order on every run.
      Arrays.sort(fileArray);
    }
    
    String newName = null;

    try { //finally

      for (int i = 0; i < fileArray.length; i++) {

	// Every 1000 files, the current transaction is ended and a new one started, so a batch never
	// spans more than 1000 files. At i == 0 this opens the first one.
	if (i % 1000 == 0) { 
	  if (trans != null) { 
	    trans.end();
	  }

	  PCacheEngineEntry pcce = new PCacheEngineEntry();
          trans = new Transaction(pcce);
	  trans.start();
	  
	}

	try {
	
	  // A non-null name is also returned for expired and identical files. Nothing is written for
	  // those, but they are still committed and moved.
	  newName = persistFile(trans, fileArray[i]);

	  if (newName != null) {
          // The row is committed before the file leaves the caching directory. If the move fails,
          // the file stays and is read again on the next pagein.
          trans.commit();

	  try { 
	    moveFile(fileArray[i], newName);
	  } catch (PelteRoException e) {
	    System.err.println(PKTimestamp.now() + " Trouble moving " +
			       fileArray[i].getName() + " to " + newName +
			       "\n\n" + e.toString());
	    // A failing file is logged and skipped so the rest of the batch continues.
	    continue;
	  } 

	  } else {
	    // Unreadable files stay in the caching directory and are retried on every pagein.
	    System.err.println(PKTimestamp.now() + " Trouble persisting " +
			       fileArray[i].getName());
	    continue;
	  }
	} catch (IOException e) {
	  System.err.println(PKTimestamp.now() + " Trouble with " +
			     fileArray[i].getName());
	  continue;
	}
	
      }
      
      // Ends the last partial batch.
      if (trans != null) { 
	trans.end(); 
      }
      
      // Cleared so the finally block does not abort a transaction that has already ended.
      trans = null;

    } finally {

      if (trans != null) { 
	trans.abort(); 
      }
      
    }
    
  }

  /**
   * Persist a single file to the database.
   * 
   * @return the file name to move it to (null if the file can't be read or its name can't be parsed)
   */
  private String persistFile(Transaction trans, File file) 
    throws IOException, PelteRoException {
    
    // An unreadable file yields null, which the caller logs and leaves in place.
    if (!file.canRead())
      return null;

    int length = (int)file.length();
    byte[] xml = new byte[length];
    FileInputStream fis = new FileInputStream(file);

    try {
      PKUtils.readStreamFully(fis, xml, 0, length);
    } finally {
      fis.close();
    }

    String name = file.getName().toUpperCase();
    String type = null;
    long id = 0;
    long patientId = 0;
    long encounterId = 0;
    PKTimestamp eventTime = null;
    PKTimestamp now = new PKTimestamp();
    
    // Names beginning with UCRPTS-TEST also begin with UCRPTS, so both get type UCRPTS.
    if (name.startsWith("UCRPTS") || name.startsWith("UCRPTS-TEST")) {
      
      type = "UCRPTS";

    } else if (name.startsWith("PRSNL")) {
      
      type = "PRSNL";
      
    } else if (name.startsWith("LABDICT")) {
      
      type = "LABDICT";
      
    } else if (name.startsWith("MICDICT")) {
      
      type = "MICDICT";
      
    } else if (name.startsWith("RADDICT")) {
      
      type = "RADDICT";
      
    } else if (name.startsWith("PADICT")) {
      
      type = "PADICT";

    } else if (name.startsWith("BBKDICT")) {
      
      type = "BBKDICT";
      
    } else if (name.startsWith("NOTESDICT")) {
      
      type = "NOTESDICT";
      
    } else if (name.startsWith("QUERYDICT")) {
      
      type = "QUERYDICT";
      
    } else if (name.startsWith("CODESETS")) {
      
      type = "CODESETS";
      
    } else if (name.startsWith("LABDATA")  ||
	       name.startsWith("MICDATA")   ||
	       name.startsWith("PHADATA")   ||
	       name.startsWith("RADDATA")   ||
               name.startsWith("PATHDATA")  ||
               name.startsWith("BBKDATA")   ||
	       name.startsWith("ALLERGYDATA") ||
	       name.startsWith("NOTEDATA") ||
               name.startsWith("VSDATA") ||
               name.startsWith("IODATA") ||
               name.startsWith("ORDERDATA")) {
      
      // the above entities include patientId, encounterId, and eventTime

      try {
      patientId = parsePatientId(name);
      // Name layout, e.g. LABDATA_123_456_789.XML: patient 123 (first to second '_'), encounter
      // 456 (second to last '_'), id 789 (last '_' to last '.').
      encounterId = parseEncounterId(name);
      eventTime = parseEventTime(xml);

      // A file whose event time is over 15 days old is not stored and is moved with an .expired
      // suffix. This uses the fixed default, not agingExpiration. ALLERGYDATA is stored at any
      // age, as is any file with no event time.
      if (eventTime != null &&
	  !name.startsWith("ALLERGYDATA") &&
	  now.getTime() - DEFAULT_AGING_EXPIRATION_MILLIS > eventTime.getTime()) {
	// Return non-null to exclude processing this file
	return generateNewFileName(file) + ".expired";
      }
      
      if (name.startsWith("LABDATA"))  {
	
	type = "LABDATA";
	// LABDATA, PHADATA and ORDERDATA take their id from the file name; the other data types get
	// one from UniqueIdGenerator.
	id = parseId(xml, name);

      } else if (name.startsWith("MICDATA")) {

	type = "MICDATA";
	id = generateId(xml, name);

      } else if (name.startsWith("PHADATA")) {

	type = "PHADATA";
	id = parseId(xml, name);
	
      } else if (name.startsWith("ALLERGYDATA")) {

	type = "ALLERGYDATA";
	id = generateId(xml, name); 

      } else if (name.startsWith("NOTEDATA")) {

	type = "NOTEDATA";
	id = generateId(xml, name);

      } else if (name.startsWith("RADDATA")) {

	type = "RADDATA";
        id = generateId(xml, name);

      } else if (name.startsWith("PATHDATA")) {

	type = "PATHDATA";
        id = generateId(xml, name);

      } else if (name.startsWith("BBKDATA")) {
	
	type = "BBKDATA";
        id = generateId(xml, name);

      } else if (name.startsWith("VSDATA")) {

	type = "VSDATA";
        id = generateId(xml, name);

      } else if (name.startsWith("IODATA")) {

	type = "IODATA";
        id = generateId(xml, name);
	
      } else if (name.startsWith("ORDERDATA")) {
	type = "ORDERDATA";
	id = parseId(xml, name);
      }
      } catch (PelteRoCriticalException e) {
        return null;
      }
      
    } else {
        // any other file: the type is the file name up to the first '.',
        // mapped through the CodigentMnemonics name map

        type = name.substring(0, name.indexOf('.'));
        
        // The file filter accepts only names ending in .xml or .XML, so a '.' is always present
        // for the substring above. An unknown mnemonic is added with BEId 0 and then mapped again,
        // so e holds the id the map assigned.
        PNameMapClient pnmc = PNameMapClient.getInstance("CodigentMnemonics");
        PNameMapClient.Entry e = pnmc.map(type);
        if (e == null) {
            // if not found in the map, add it
            PNameMapClient.Entry entry = new PNameMapClient.Entry(type, new PNameMapClient.BEId(0L));
            ArrayList entries = new ArrayList();
            entries.add(entry);
            pnmc.put(entries, null);
            e = pnmc.map(type);
        }
        
        // lookup the mnemonic and pass the mapped id as synchronize id to cacheEngine
        id = e.getPKId().longValue();
    }

    PCacheEngineEntry entry = new PCacheEngineEntry();

    try {

        entry.setValue("TYPE", type);
        entry.setValue("PATIENTID", patientId);
        entry.setValue("ENCOUNTERID", encounterId);
        entry.setSyncId(id);
        
        // Matching is on TYPE, PATIENTID, ENCOUNTERID and sync id together.
        Vector matches = PKPersistentObject.getMatchingPersistentObjects(trans, entry, null);
        
        if (matches.size() > 0) {

            if (matches.size() > 1) {
                // More than one match is treated as critical and stops the pagein.
                throw new PelteRoCriticalException("Should NOT be able to find more than one match for " + entry);
            }
        
            // if this object is already cached with identical xml, skip the write

            entry = (PCacheEngineEntry)matches.get(0);

            // Byte-for-byte identical content skips the write; the file is still moved, with an
            // .identical suffix.
            byte[] oldXml = entry.getXmlData();
            if (oldXml != null && xml != null && 
                oldXml.length == xml.length && Arrays.equals(oldXml, xml)) {

                return generateNewFileName(file) + ".identical";
            
            }
        
        }

        // When a match was found, entry is now that stored object and is updated in place;
        // otherwise a new row is persisted.
        entry.setValue("FILENAME", name);
        entry.setValue("EVENTTIME", eventTime);
        entry.setXmlData(xml);
        entry.persist(trans);

    } catch (PKRepositoryException e) {
      throw new PelteRoCriticalException(PKTimestamp.now() + 
					       " Trouble with persisting " +
					       name, e);
    } 
    
    return generateNewFileName(file);

  }

  /**
   * Generates a unique id for entries whose file name carries no id.
   */
  private long generateId(byte[] xml, String name)
    throws PelteRoException {

    return UniqueIdGenerator.getGlobalInstance().getUniqueId(log, name);

  }

  /**
   * Parses an id from the file name, between the last '_' and the last '.'
   */
  private long parseId(byte[] xml, String name)
    throws PelteRoException {

    long ret = 0;
    int start = name.lastIndexOf('_');
    int end = name.lastIndexOf('.');

    try {
      // No '_' gives start -1, so parsing begins at the start of the name and normally fails.
      ret = Long.parseLong(name.substring(start + 1, end));

      // The exception for an id of zero is caught below and rethrown wrapped, so callers always
      // see PelteRoCriticalException.
      if (ret == 0) {
        throw new PelteRoCriticalException("Cannot parse Id/URN from " +
                                                 name);
      }

      return ret;   
    } catch (Exception e) {
      throw new PelteRoCriticalException("Cannot parse Id/URN from " +
                                               name, e);
    }
    
  }

  /**
   * Parse eventTime from the XML file, assumes ISO8601 format
   */
  private PKTimestamp parseEventTime(byte[] xml)
    throws PelteRoException {

    String data = new String(xml);
    String eventString = null;
    PKTimestamp event = new PKTimestamp();

    // Tags are tried in order: UpdateDateTime, EventEndDateTime, OriginalOrderDateTime. If none is
    // found, null is returned and the age check is skipped.
    eventString = PKUtils.findInXml(data, "UpdateDateTime");
    if (null == eventString) {
      eventString = PKUtils.findInXml(data, "EventEndDateTime");
    }
    if (null == eventString) {
      eventString = PKUtils.findInXml(data, "OriginalOrderDateTime");
    }

    if (eventString != null) {
      event.parseISO8601String(eventString);
      return event;
    } else {
      return null;
    }

  } 
  
  /**
   * Parse the patientId from the file name
   */
  private long parsePatientId(String name) throws PelteRoCriticalException {

    int start = name.indexOf('_');
    int end = name.indexOf('_', start + 1);
    long ret = 0;

    try {
      // Zero and non-numeric values both end up as PelteRoCriticalException.
      ret = Long.parseLong(name.substring(start + 1, end));

      if (ret == 0) {
        throw new PelteRoCriticalException("Cannot parse patient id from " + name +
					         " start " + start +
					         " end " + end);
      }

      return ret;
    } catch (Exception e) {
      throw new PelteRoCriticalException("Cannot parse patient id from " + name + 
					       " start " + start +
					       " end " + end,
					       e);
    }
  }

  /**
   * Parse the encounterId from the file name
   */
  private long parseEncounterId(String name) throws PelteRoCriticalException {

    int start = name.indexOf('_');
    // With only two underscores, start passes end and substring throws, which is reported as a
    // parse failure.
    start = name.indexOf('_', start + 1) + 1;
    int end = name.lastIndexOf('_');
    long ret = 0;

    try {
      ret = Long.parseLong(name.substring(start, end));

      if (ret == 0) {
        throw new PelteRoCriticalException("Cannot parse encounter id from " + name);
      }

      return ret;
    } catch (Exception e) {
      throw new PelteRoCriticalException("Cannot parse encounter id from " + name, e);
    }
  }

  /**
   * Generates the name the file is moved to, inside the dated
   * history directory.
   * 
   * @param file
   *          the File to which we are generating a name
   * @return the new name to which to move the file
   */
  private String generateNewFileName(File file) throws PelteRoException {


    // The returned directory is used directly as a prefix to the file name.
    String history = PKUtils.createDatedDirectory(CodigentBackend2.CodigentHistoricCachingDirectory.getValue());
    
    return history + file.getName();

  }

  /**
   * Moves a file by copying it and deleting the original.
   * 
   * @param file
   *          File to move
   * @param newName
   *          the name to which we move file
   */
  private void moveFile(File file, String newName) throws PelteRoException {

    // Copy, then delete. If the delete fails, the copy stays in history and the original stays in
    // the caching directory.
    PKUtils.copyFile(file.getAbsolutePath(), newName);

    if (!file.delete()) {

        throw new PelteRoException(PKTimestamp.now() + 
                                         " Trouble deleting " +
                                         file.getAbsoluteFile());

    }

  }

  /**
   * Main routine, command-line version
   */
  public static void main(String args[]) {

    try {

      // From the command line, a pagein runs immediately at start.
      Mobilizer.getInstance().initialize(args, 1L);
      CacheEngine ce = new CacheEngine();
      ce.start(true);
    } catch (PelteRoException e) {
      e.printStackTrace();
    }
  }

  /**
   * FilenameFilter object that accepts filenames ending in ".xml" or ".XML"
   */
  private static class FNF_IncludeAllXmlFiles implements FilenameFilter {
    public boolean accept(File dir, String name) {
      // Only these two exact case forms are accepted; for example .Xml is ignored.
      return
	name.endsWith(".xml") ||
	name.endsWith(".XML");
    }
  }

        
    public void init() throws ServletException {
        try {
            // The engine starts only when the configured backend handler is assignable from
            // CodigentBackend2; otherwise init does nothing.
            if (Configuration.BackendHandler.getValue().isAssignableFrom(CodigentBackend2.class)) {
                Mobilizer.getInstance().initialize(getServletConfig());
                CacheEngine ce = new CacheEngine();
                // No immediate pagein here; the first one runs after pageinInterval.
                ce.start(false);
            }

      
        } catch (PelteRoException ex) {
            throw new ServletException(ex);
        }
    }
}
