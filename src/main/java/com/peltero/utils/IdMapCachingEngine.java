package com.peltero.utils;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.persistencemodel.PIdMapClient;
import com.peltero.persistencemodel.PIdSpaceClient;
import com.peltero.repository.Database;
import com.peltero.repository.PKRecord;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.PKSyncVersionRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PIdMap;

import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Caching implementation for IdMap generation.  The primary method lookupId()
 * first attempts to get the ID out of an in-memory cache.  If the ID does not exist in the cache, then
 * an ID will be generated and stored in both the database and cache.  <P>
 * The engine is responsible for the life cycle of the database contents.  It implements a
 * pagein and pageout strategy with the database, and provides an API to control the timings along with
 * some default values.  Pagein and purge run on a shared timer and pageout runs in a separate background
 * thread; all of them contend for the database connections.
 * <P>
 * The pagein() method loads all entries from the database modified since the input timestamp into the cache.
 * The purge() method removes entries from the cache and the database that were modified before the input
 * timestamp.
 */
public class IdMapCachingEngine implements IdMapEngine
{
	/**
	 * The interval at which we will pageout a changed Cache entry
	 */
	public static final long DEFAULT_PAGEOUT_TIME_MILLIS = 1000*60;

	/**
	 * The interval at which we will pagein entries that have happened since the last pagein
	 */
	public static final long DEFAULT_PAGEIN_TIME_MILLIS = 1000*60*2;

	/**
	 * The amount of time to persist an IdMap entry
	 */
	public static final long DEFAULT_AGING_EXPIRATION_MILLIS = 1000*60*60*24*15;
	/**
	 * The interval at which we will purge entries that have expired
	 */
	public static final long DEFAULT_AGING_INTERVAL_MILLIS = 1000*60*60*24*4;	// check every four days
	private PIdMapClient idmapClient = new PIdMapClient();
	private PIdSpaceClient idspaceClient = new PIdSpaceClient();

	/**
	 * The caller threads add to this list while the write thread drains it, so it has to be a
	 * synchronized list.
	 */
	private java.util.List writepending = Collections.synchronizedList(new LinkedList());
	private Thread writethread = new WriteThread(this);
	// could be shared across multiple IdEngine's
	private static PkTimer timer = new PkTimer(true);
	private PKTimestamp      lastPagein = null;
	private boolean started = false;  // state

	// metrics
	private com.peltero.central.Log log = null;
	private long statAccess = 0;
	private long statCacheHit = 0;
	private long statClientRead = 0;
	private long statClientWrite = 0;

	// configuration and defaults
	private long pageoutInterval = DEFAULT_PAGEOUT_TIME_MILLIS;
	private long pageinInterval = DEFAULT_PAGEIN_TIME_MILLIS;
	/**
	 * The default is 15 days, 1,296,000,000 ms. The constant is multiplied as int, which only
	 * holds up to about 24.8 days, so a longer default needs a long factor.
	 */
	private long agingExpiration = DEFAULT_AGING_EXPIRATION_MILLIS;
	private long agingInterval = DEFAULT_AGING_INTERVAL_MILLIS;

	public static final long WRITE_BEHIND_SLEEP_MILLIS = 60* 1000;
	private Hashtable idmapCache = new Hashtable();

	private Hashtable reverseCache = new Hashtable();


	final String me = this.getClass().getName();

	 /**
     * Run the pageout queueing method.  Should only be called in a test case or derived classes.
     */
    public void runPageout() throws PelteRoException
    {
       doWriteBehindQueue();
    }

	/**
	 * Immediately trigger the pageout thread to write any changes in the queue to the database
	 */
	public void flush() throws PelteRoException
	{
			// WriteThread waits on its own monitor, so notifying the same object here ends its
			// pageout wait early.
			synchronized (writethread)
			{
				writethread.notifyAll();
			}
	}

	PkTimerTask purgeTask = new PkTimerTask()
	{
		public void run()
		{
			try
			{
				IdMapCachingEngine.this.log.entry("IdMap Purge Start", "Purging entries from id map");
				String p = "Purged entries: " + IdMapCachingEngine.this.purge(IdMapCachingEngine.this.getPurgeDate());
				IdMapCachingEngine.this.log.entry("IdMap Purge End", p);
			}
			catch (PelteRoException pke)
			{
				System.err.println(me + ".purge failed: " + pke + "\n" + Log.getCallStack(pke));
				IdMapCachingEngine.this.log.error(pke, me + ".purge", pke.toString());
			}
		}
	};
	PkTimerTask pageinTask = new PkTimerTask()
	{
		public void run()
		{
			try
			{
				// lastPagein advances only on success, so a failed run is retried from the same
				// time.
				lastPagein = IdMapCachingEngine.this.pagein(lastPagein);
			}
			catch (PelteRoException pke)
			{
				System.err.println(me + ".pagein failed: " + pke);
				IdMapCachingEngine.this.log.error(pke, me + ".pagein", pke.toString());
			}
		}
	};

    /**
     * Set the pageout interval
     */
	public void setPageoutInterval(long millis)
	{
		// Waking the write thread makes it wait again with the new interval.
		this.pageoutInterval = millis;
		synchronized (writethread)
		{
			writethread.notifyAll();
		}
	}

    /**
     * Set the pagein interval.  Must be called before {@link #start}
     * @throws PelteRoException if the engine has already been started
     */
	public void setPageinInterval(long millis) throws PelteRoException
	{
		// The pagein interval is read only when start() schedules the task.
		if (started)
		{
			throw new PelteRoIllegalArgumentException("IdMapCachingEngine: cannot change params after start");
		}
		this.pageinInterval = millis;
	}

    /**
     * Set the aging expiration time.   This will be the age of an entry before it is purged from the cache/db.
     */
	public void setAgingExpiration(long expireMillis)
	{
		// The expiration is read at every purge through getPurgeDate(), so a change applies from
		// the next run.
		this.agingExpiration = expireMillis;
	}

    /**
     * Set the frequency of the aging thread.
     */
	public void setAgingInterval(long checkMillis)
	{
		// This is read only when start() schedules the purge task, so a later change does not
		// alter the running schedule.
		this.agingInterval = checkMillis;
	}

	/**
	 * Provide an optional "logger"
	 */
	public void setLog(com.peltero.central.Log l)
	{
		this.log = l;
	}

    /**
     * Start the cache threads.
     */
	public void start(boolean pageinFirst) throws PelteRoException
	{
		// The log must exist before the purge task below runs, because it logs through this field.
		if (log == null)
		{
			log = new com.peltero.central.Log("IdMapCachingEngine");
		}

		if (started)
		{
			throw new PelteRoException("IdMapCachingEngine.start: threads already started");
		}

		// The first pagein loads only entries newer than the purge cutoff. Older ones would be
		// purged anyway.
		this.lastPagein = getPurgeDate();  // initialize it for the purge date
		// fetch the initial entries
		if (pageinFirst)
		{
			// Pagein returns the database clock, so the next pagein continues from database time
			// rather than local time.
			this.lastPagein = pagein(this.lastPagein);  // set to the database time at pagein
		}

		long now = System.currentTimeMillis();
		// This runs on the calling thread before scheduling. Its failures are caught and logged
		// inside the task, so start carries on.
		purgeTask.run(); // do an immediate purge during start up
		// The first run comes one interval after now; with the defaults that is 4 days for purge
		// and 2 minutes for pagein.
		timer.schedule(purgeTask, new Date(now + this.agingInterval), this.agingInterval);
		timer.schedule(pageinTask, new Date(now + this.pageinInterval), this.pageinInterval);
		writethread.start();
		// This is set only after everything above succeeds, so a failing pagein leaves the engine
		// unstarted.
		started = true;
	}

    /**
     * Get the id mapped to the given key, allocating a new one and queueing it for write-behind
     * if the key is not cached.
     */
	public long lookupId(com.peltero.central.Log log, int idspace, byte[] key) throws PelteRoException
	{
		long result = 0;
		PIdMapClient.IdMap idmap;
		PIdMapClient.IdMap current;

		idmap = idmapClient.createIdMap(idspace, key);

		String hashKey = idmap.getHashKey();

		current = (PIdMapClient.IdMap)idmapCache.get(hashKey);

		statAccess++;

		// On a miss, an id is allocated and put into both caches at once, and the database row is
		// written behind. An existing row found at write time replaces this entry.
		if (current == null)
		{
			result = idmapClient.allocateId(idspace);
			idmap.setResultId(result);

			idmapCache.put(hashKey, idmap);
			reverseCache.put(new IdHolderWithSpace(result,idspace),idmap);
			writepending.add(idmap);
		}
		else
		{
			statCacheHit++;

			// if the last access date needs refreshing, enqueue this IdMap to update it
			if (idmapClient.lastAccessNeedsUpdate(current))
			{
				writepending.add(current);
      }
			result = current.getResultId();
		}
		return result;
	}


	public long mapStringToId(
		com.peltero.central.Log log,
		int idspace,
		String key,
		int synch) throws PelteRoException
	{
		long result = 0;
		PIdMapClient.IdMap idmap;
		PIdMapClient.IdMap current;

		idmap = idmapClient.createIdMap(idspace, key);

		String hashKey = idmap.getHashKey();

		current = (PIdMapClient.IdMap)idmapCache.get(hashKey);

		Exception e = null;

		statAccess++;

		if (current == null)
		{
       // 0: write the new mapping to the database immediately
       if (synch == 0)
			{
				result = idmapClient.allocateId(idspace);

				idmap.setResultId(result);
				Transaction trans = TransactionPool.getInstance().getTransaction();
				try
				{
					trans.start();

          // Another writer may already have stored this key, and its row wins over the id
          // allocated above.
          PIdMapClient.IdMap readAttempt = idmapClient.getCurrentCopy(trans, idmap, 0, 0 );
					if (readAttempt != null)
					{
						//we were fine, end the transaction and use the returned value
						idmapCache.put(hashKey, readAttempt);
						reverseCache.put(new IdHolderWithSpace(readAttempt.getResultId(),idspace),readAttempt);
						if (idmapClient.lastAccessNeedsUpdate(readAttempt))
						{
							writepending.add(readAttempt);
						}
					}
					else
					{
						// Database didn't have it.  Insert it, re-read it, and reload the object
						long syncrepid = idmapClient.getUniqueId(trans);
						String sql = "INSERT INTO " + new PIdMap().getDefinition().getName() + Database.getInstance().getUpdateLockHint() + " (" +
							"IDSPACE" + ", " +
							"HASHKEY" + ", " +
							"RESULTID" + ", " +
							"SYNCREPOSITORYID" + ") VALUES (?, ?, ?, ?)";
						PreparedStatement stmt = trans.getConnection().prepareStatement(sql);
						try
						{
						stmt.setInt(1, idspace);
						stmt.setString(2, idmap.getHashKey());
						stmt.setLong(3, idmap.getResultId());
						stmt.setLong(4, syncrepid);

						if (Configuration.DebugDumpSql.getValue())
						{
							PKTimestamp now = new PKTimestamp();
							stmt.executeUpdate();
							System.out.println("SQL: " + (new PKTimestamp().getTime() - now.getTime()) + "\n" + sql);
						}
						else
						{
							stmt.executeUpdate();
						}
						// re-read the row just inserted
						PIdMapClient.IdMap secondAttempt = idmapClient.getCurrentCopy(trans, idmap, syncrepid, 0);
						idmapCache.put(hashKey, secondAttempt);
						reverseCache.put(new IdHolderWithSpace(secondAttempt.getResultId(),idspace),secondAttempt);

						}
						finally
						{
							stmt.close();
						}
						trans.commit();
						statClientWrite++;
					}
					trans.end();
					// Clearing the transaction marks success so the finally block does not abort
					// it.
					trans = null;
				}
				catch (SQLException ex)
				{
					e = ex;
					// try one more fetch of the data
					PIdMapClient.IdMap secondAttempt = idmapClient.getCurrentCopy(trans, idmap, 0, 0);
					idmapCache.put(hashKey, secondAttempt);
					reverseCache.put(new IdHolderWithSpace(secondAttempt.getResultId(),idspace),secondAttempt);
				}
				catch (Exception ex)
				{
					e = ex;
				}
				finally
				{
					if (trans != null)
					{
						trans.abort();
					}
					// Whatever the path, the cache must now hold the key. Otherwise this throws,
					// with the captured exception as its cause.
					current = (PIdMapClient.IdMap) idmapCache.get(hashKey);
					if (current == null)
					{
						throw new PelteRoException("Could not create entry to map " + hashKey, e);
					}
					result = current.getResultId();
				}
			}
			// 1: keep the new mapping in memory and write it behind
			if (synch == 1)
			{
				result = idmapClient.allocateId(idspace);
				idmap.setResultId(result);
				idmapCache.put(hashKey, idmap);
				reverseCache.put(new IdHolderWithSpace(result,idspace),idmap);
				writepending.add(idmap);
				// Returns here and skips the final lookup below.
				return result;
			}
		}
		else
		{
			statCacheHit++;

			// if the last access date needs refreshing, enqueue this IdMap to update it
			if (idmapClient.lastAccessNeedsUpdate(current))
			{
				writepending.add(current);
			}
		}

		result = current.getResultId();
		return result;
	}


	/**
	 * Load the entries from the database into the cache
	 *
	 * @param d the time of the previous pagein
	 * @throws PelteRoException
	 * @return The database time the pagein was run
	 */
	public PKTimestamp pagein(PKTimestamp d) throws PelteRoException
	{
		Transaction trans = null;
		Vector list = null;
		PKTimestamp databaseNow= null;
		try
		{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();

			// capture database now so we can snapshot next time we query db
			databaseNow = PKRecord.getCurrentSysdate(trans);
			list = idmapClient.getDatesBetween(trans, d, databaseNow);
			trans.end();
			trans = null;
		}
		finally
		{
			if (trans != null)
			{
				trans.abort();
			}
		}

		if (list !=  null)

		{
			Iterator iter = list.iterator();
			while (iter.hasNext())
			{
				PIdMapClient.IdMap idmap = (PIdMapClient.IdMap)iter.next();
				idmapCache.put(idmap.getHashKey(), idmap);
				reverseCache.put(new IdHolderWithSpace(idmap.getResultId(),idmap.getIdspace()),idmap);
				statClientRead++;
			}

			return databaseNow;
		}
		else // if no entries to return, then still return the database time at pagein
		{
			// An empty result still returns the database time, so the next window starts here.
			return databaseNow;
		}
	}

	/**
	 * Remove entries from the IdMap cache/database that are older than "before".
	 *
	 * @param before entries modified before this time are removed
	 * @return the number of entries purged from the database
	 */
	public int purge(PKTimestamp before) throws PelteRoException
	{
		Transaction trans = null;
		HashMap idspaces = null;
		int numPurged = 0;
		try
		{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			idspaces = idspaceClient.getAllIdSpaces(trans);

			// The returned count is for database rows only. Cache evictions are not counted.
			numPurged = idmapClient.purge(trans, before);
			trans.end();
			trans = null;
		}
		finally
		{
			if (trans != null)
			{
				trans.abort();
			}
		}

		if (idspaces != null)
		{
			Iterator iter = null;
			// forward cache
			synchronized (idmapCache)
			{
			iter = idmapCache.entrySet().iterator();

			while (iter.hasNext())
			{
				PIdMapClient.IdMap map = (PIdMapClient.IdMap)((Map.Entry)iter.next()).getValue();
				// The comparison is strict, so an entry modified exactly at the cutoff is kept.
				if (map.getSyncModifiedTime().compareTo(before) < 0)
				{
					PIdSpaceClient.IdSpace ids =
						(PIdSpaceClient.IdSpace)idspaces.get(new Integer(map.getIdspace()));

					// Only entries whose idspace is still defined are evicted.
					if (ids != null)
					{
						iter.remove();
					}
				}
			}
			}

			// reverse cache
			synchronized (reverseCache)
			{
			iter = reverseCache.entrySet().iterator();

			while (iter.hasNext())
			{
				PIdMapClient.IdMap map = (PIdMapClient.IdMap)((Map.Entry)iter.next()).getValue();
				if (map.getSyncModifiedTime().compareTo(before) < 0)
				{
					PIdSpaceClient.IdSpace ids =
						(PIdSpaceClient.IdSpace)idspaces.get(new Integer(map.getIdspace()));

					if (ids != null)
					{
						iter.remove();
					}
				}
			}
			}

		}
		return numPurged;
	}

	/**
	 * Helper method to determine the datetime to close off search of IdMaps.
	 */
	public PKTimestamp getPurgeDate()
	{
		// With the default 15 days, the cutoff is now minus 1,296,000,000 ms.
		return new PKTimestamp(System.currentTimeMillis() - this.agingExpiration);
	}

	// this is called in the thread that handles writing changes to the db
	private void doWriteBehindQueue() throws PelteRoException
	{
		// split list into objects that need to be inserted or updated
		List writeout = new LinkedList();
		List update = new LinkedList();
		// Drains the queue on every run. An entry with a sync repository id already has a database
		// row and is only touched; any other entry is inserted.
		while (writepending.size() > 0)
		{
			PIdMapClient.IdMap idmap = (PIdMapClient.IdMap) writepending.remove(0);

			if (idmap.getSyncRepositoryId() > 0)
			{
				update.add(idmap);
			}
			else
			{
				writeout.add(idmap);
			}
		}

		String tableName = new PIdMap().getDefinition().getName();

		Transaction trans = null;

		// do each chunk
		while (writeout.size() > 0)
		{
			Map chunk = new HashMap();

			while (writeout.size() > 0 && chunk.size() < 100)
			{
				PIdMapClient.IdMap idmap = (PIdMapClient.IdMap)writeout.remove(0);
				// Chunks are keyed by the raw hash key, so an IdMap queued twice is written once
				// per chunk. Each chunk holds at most 100 distinct keys.
				chunk.put(idmap.getHashKeyAsRawString(), idmap);
			}

			// read each entry from the database; insert the ones that don't exist yet and re-read them,
			// so the cache holds the copies stored in the database

			Iterator i = chunk.values().iterator();
			try
			{
				if (trans == null)
				{
					trans = TransactionPool.getInstance().getTransaction();
					trans.start();
				}

				while (i.hasNext())
				{
					PIdMapClient.IdMap idmap = (PIdMapClient.IdMap)i.next();

					// If the database already has a row for this key, the cached entry is replaced
					// by the stored copy and the allocated id is not written.
					PIdMapClient.IdMap readAttempt = idmapClient.getCurrentCopy(trans, idmap, 0,0);

					if (readAttempt != null)
					{
						idmapCache.put(readAttempt.getHashKey(), readAttempt);
						reverseCache.put(new IdHolderWithSpace(readAttempt.getResultId(),readAttempt.getIdspace()),readAttempt);
					}
					else
					{
						long syncrepid = idmapClient.getUniqueId(trans);

						String sql = "INSERT INTO " + tableName + Database.getInstance().getUpdateLockHint() + " (" +
							"IDSPACE" + ", " +
							"HASHKEY" + ", " +
							"RESULTID" + ", " +
							"SYNCREPOSITORYID" + ") " +
							" VALUES (?, ?, ?, ?)";
						PreparedStatement stmt = trans.getConnection().prepareStatement(sql);
						try
						{
							stmt.setInt(1, idmap.getIdspace());
							stmt.setString(2, idmap.getHashKey());
							stmt.setLong(3, idmap.getResultId());
							stmt.setLong(4, syncrepid);
							if (Configuration.DebugDumpSql.getValue())
							{
								PKTimestamp now = new PKTimestamp();
								stmt.executeUpdate();
								System.out.println("SQL: " + (new PKTimestamp().getTime() - now.getTime()) + "\n" + sql);
							}
							else
							{
								stmt.executeUpdate();
							}
						}
						finally
						{
							stmt.close();
						}

						// re-read the row just inserted
						readAttempt = idmapClient.getCurrentCopy(trans, idmap, syncrepid, 0);
						if (readAttempt != null)
						{
							idmapCache.put(readAttempt.getHashKey(), readAttempt);
							reverseCache.put(new IdHolderWithSpace(readAttempt.getResultId(),readAttempt.getIdspace()),readAttempt);
						}
					}
					// Commits after each entry, so a failure later in the chunk leaves the earlier
					// entries stored.
					trans.commit();
					statClientWrite++;

				}
				log.debugln(com.peltero.central.Log.UNKNOWN, 6, "IdMapCachingEngine: writebehind thread: Committed chunk of "+chunk.size()+ " IdMaps with "+ writeout.size()+" remaining");
				trans.end();
				trans = null;
			}
			catch (SQLException sqlex)
			{
				System.out.println("insert idmap SQLException: " + sqlex + "\n" + com.peltero.central.Log.getCallStack(sqlex));
			}
			catch (PKSyncVersionRepositoryException syncex)
			{
				System.out.println("insert idmap PKSyncVersionRepositoryException: " + syncex + "\n" + com.peltero.central.Log.getCallStack(syncex));
			}
			catch (PKRepositoryException repex)
			{
				System.out.println("insert idmap PKRepositoryException: " + repex + "\n" + com.peltero.central.Log.getCallStack(repex));
			}
			finally
			{
				// The finally block aborts any transaction left open and clears it, so the next
				// chunk starts a fresh transaction.
				if (trans != null)
				{
					trans.abort();
					trans = null;
				}
				while (i.hasNext())
				{
					writepending.add(i.next());
				}
			}
		}
		while (update.size() > 0)
		{
			Map chunk = new HashMap();

			while (update.size() > 0 && chunk.size() < 100)
			{
				PIdMapClient.IdMap idmap = (PIdMapClient.IdMap)update.remove(0);
				chunk.put(idmap.getHashKeyAsRawString(), idmap);
			}

			try
			{
				Iterator i = chunk.values().iterator();
				if (trans == null)
				{
					trans = TransactionPool.getInstance().getTransaction();
					trans.start();
				}

				while (i.hasNext())
				{
					PIdMapClient.IdMap idmap = (PIdMapClient.IdMap)i.next();
					idmapClient.touch(trans, idmap);
					trans.commit();
					// Purge compares the cached modified time, so refreshing it after the touch
					// commits keeps the entry from being evicted.
					idmap.setSyncModifiedTime(new PKTimestamp());
				}
				trans.end();
				trans = null;
			}
			catch (PKSyncVersionRepositoryException syncex)
			{
				// that's ok, just drop it on the floor
				System.out.println("update idmap PKSyncVersionRepositoryException: " + syncex + "\n" + com.peltero.central.Log.getCallStack(syncex));
			}
			catch (PKRepositoryException repex)
			{
				System.out.println("update idmap PKRepositoryException: " + repex + "\n" + com.peltero.central.Log.getCallStack(repex));
			}
			finally
			{
				if (trans != null)
				{
					trans.abort();
					trans = null;
				}
			}
		}
	}

	/**
	 * Background thread that writes the pending IdMaps to the database in chunks of 100,
	 * and updates the access time stamp of IdMaps that have been recently accessed.
	 * It then waits for the pageout interval or until it is notified.
	 */
	static class WriteThread extends Thread
	{
		private final IdMapCachingEngine engine;

		WriteThread(IdMapCachingEngine engine)
		{
			this.engine = engine;
			// As a daemon, this thread does not keep the JVM alive.
			setDaemon(true);
		}

		public void run()
		{
			while (true)
			{
				// do it once at the beginning to avoid a delay for the first write-behind
				try
				{
					engine.doWriteBehindQueue();
				}
				catch (Exception e)
				{
					engine.log.error(e, "IdMapCachingEngine: writebehind thread", e.toString());
					System.err.println("Writebehind thread Exception: " + e);
					/* continue */
				}

				try
				{
					// The wait must hold this thread's monitor, which is the same object that
					// flush() and setPageoutInterval() notify.
					synchronized (this)
					{
						// An interval of zero makes wait() block until flush() or
						// setPageoutInterval() notifies. A negative interval is rejected by wait()
						// with an exception that this loop does not catch.
						wait(engine.pageoutInterval);
					}
				}
				catch (InterruptedException ie)
				{
					/* pageout now */
				}
			}
		}
	}

	public long getStatAccess()
	{
		return statAccess;
	}

	public long getStatCacheHit()
	{
		return statCacheHit;
	}

	public long getStatClientRead()
	{
		return statClientRead;
	}

	public long getStatClientWrite()
	{
		return statClientWrite;
	}

	public String getStringFromId(com.peltero.central.Log log, int idspace, long id) throws PelteRoException
	{
		// Checks the reverse cache first, then reads the database by result id.
		PIdMapClient.IdMap map = (PIdMapClient.IdMap)reverseCache.get(new IdHolderWithSpace(id,idspace));
		String stringId = null;
		if (map != null)
			stringId = map.getHashKeyAsRawString();

		if (stringId == null)
		{
			PIdMapClient.IdMap match = new PIdMapClient.IdMap();
			match.setIdspace(idspace);
			match.setResultId(id);

			Transaction trans = TransactionPool.getInstance().getTransaction();
			try
			{
				trans.start();

				PIdMapClient.IdMap result = idmapClient.getCurrentCopy(trans, match, 0,id);
				if (result != null)
				{
					reverseCache.put(new IdHolderWithSpace(id,idspace),result);
					idmapCache.put(result.getHashKey(),result);

					stringId = result.getHashKeyAsRawString();
					if (idmapClient.lastAccessNeedsUpdate(result))
					{
						writepending.add(result);
					}
				}

			}
			finally
			{
				// Only reads are done here, so the transaction is always aborted rather than
				// ended.
				if (trans != null)
					trans.abort();
			}
		}

		if (stringId == null)
		{
			// Throws rather than returning null when neither the cache nor the database knows the
			// id.
			throw new PelteRoInvalidIdException("No mnemonic found associated with id " + id + " in idspace " + idspace);
		}

		return stringId;
	}

	/**
	 * The reverse cache key is the id together with its idspace, so the same id in two idspaces
	 * maps separately.
	 */
	class IdHolderWithSpace
	{
		long id;
		int idspace;

		public IdHolderWithSpace(long id, int idspace)
		{
			this.id = id;
			this.idspace = idspace;
		}

		/**
		 * @see Object#equals(Object)
		 */
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (!(o instanceof IdHolderWithSpace)) return false;

			final IdHolderWithSpace idHolderWithSpace = (IdHolderWithSpace)o;

			if (id != idHolderWithSpace.id) return false;
			if (idspace != idHolderWithSpace.idspace) return false;

			return true;
		}

		/**
		 * @see Object#hashCode()
		 */
		public int hashCode()
		{
			int result;
			// Folds the high and low 32 bits of the id; for example, id 5 in idspace 2 gives
			// 29*5+2 = 147.
			result = (int)(id ^ (id >>> 32));
			result = 29 * result + idspace;
			return result;
		}
	}



}
