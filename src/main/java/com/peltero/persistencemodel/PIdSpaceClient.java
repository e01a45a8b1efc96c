package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObjectBase;
import com.peltero.repository.PKMatcher;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.PKSyncVersionRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PIdSpace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * Client for the idspace table; hands out ids within an idspace.
 */
public class PIdSpaceClient extends PLocalClient {

    /** Number of retries */
    public static int N_RETRIES = 10;

    /** Randomize retries */
    private Random random = new Random(System.currentTimeMillis());

    /** Number of ids to allocate in a block */
    public static final int ID_BLOCK_SIZE = 100;
    /** First id handed out in a new idspace. */
    public static final int FIRST_ID_BLOCK = 10001;

    /** Simple holder class */
    public static class IdSpace extends PKSyncObjectBase {
        /**
         * nextId is where the next database block starts. Each reservation advances it by
         * ID_BLOCK_SIZE.
         */
        private long nextId = 0;
        private String name = null;
        private boolean isSynchronizedAlloc = false;
        private boolean isNeverExpired = false;

        public String getName() { return name; }
        public long getNextId() { return nextId; }

        public void setName(String newName) { name = newName; }
        public void setNextId(long newNextId) { nextId = newNextId; }
        
        public boolean getIsNeverExpired() { return isNeverExpired; }
        public void setIsNeverExpired(boolean neverExpired) { isNeverExpired = neverExpired; }
    }

    /** Memorize the next available id */
    private static java.util.HashMap currentids = new java.util.HashMap();

    /** This only grants ids in blocks */
    public long allocateId(int idspace) throws PelteRoException {
        Integer key = new Integer(idspace);
        Long id;
        long idval = 0;

        // The static map is guarded by its own lock, so all instances in the JVM share one counter
        // per idspace and no two threads get the same id.
        synchronized(currentids) {
            id = (Long)currentids.get(key);
            if (id != null) idval = id.intValue();
            // A multiple of 100, or 0 on first use, means the block is used up. Example: the
            // database returns 500, ids 500..599 come from the cache, and 600 triggers the next
            // fetch.
            if (idval % ID_BLOCK_SIZE == 0) idval = allocateIdFromDatabase(key);
            // 0 means the database had no earlier nextId, so the first id is 10001.
            if (idval == 0) idval = FIRST_ID_BLOCK;
            currentids.put(key, new Long(idval + 1));
        } 
        return idval;
    }

    /** Allocate ids from the database */
    public long allocateIdFromDatabase(Integer idspace) throws PelteRoException {
        PKMatcher matcher = new PKMatcher(this);
        Long l = new Long(idspace.intValue());
        matcher.addMatch("SYNCREPOSITORYID",l);
        boolean persisted = false;
        long nextid = 0;
        Transaction trans = null;

        try {
            // Retries start at 1 and stop below N_RETRIES, so with 10 there are at most 9
            // attempts.
            for (int retry = 1; retry < N_RETRIES && !persisted; retry++) {
                IdSpace ids = null;
                // This uses its own pooled transaction, not the caller's, so the block reservation
                // commits on its own.
                trans = TransactionPool.getInstance().getTransaction();
                Log.rawDebugln(" XXXXXXXXXXXXXXXXXXX Allocated Id Transaction starting: XXXXXXXXXXXXXXXXX");
                trans.start();
                Vector resultList = getListByMatch(trans, matcher);
                Iterator iter;

                if (resultList != null) {
                    iter = resultList.iterator();
                    if (iter.hasNext()) ids = (IdSpace)iter.next();
                }

                if (ids == null) {
                    ids = new IdSpace();
                    // A missing row is stored with nextId just past the first block while nextid
                    // stays 0, which allocateId turns into FIRST_ID_BLOCK.
                    ids.setNextId(FIRST_ID_BLOCK - 1 + ID_BLOCK_SIZE);
                } else {
                    // The old value is returned, so the caller's block starts there while the
                    // stored row moves on by 100.
                    nextid = ids.getNextId();
                    ids.setNextId(nextid + ID_BLOCK_SIZE);
                }

                try {
                    persistIt(trans, ids);
                    trans.end();
                    persisted = true;
                    // Set to null so the finally block does not abort a committed transaction.
                    trans = null;
                } catch (PKSyncVersionRepositoryException e) {
                    // A version conflict means the row changed since it was read. Abort, then
                    // reread on the next pass.
                    if (trans != null) trans.abort();
                    trans = null;
                    sleepBeforeRetry(retry);
                }
            }
        } finally {
            // Only reached with a live transaction when another exception left an attempt open.
            if (trans != null) trans.abort();
        } 
        if (!persisted) {
            throw new PelteRoException("Could not allocate an id block - too many retries");
        }

        return nextid;
    }

    /** Sleeps a period of time */
    private void sleepBeforeRetry(int retryCount) {
        try {
            // nextInt() % 2000 lies in -1999..1999, so after the sign flip the jitter is 0..1999
            // ms. Example: retry 3 sleeps 3000..4999 ms.
            int ranval = random.nextInt() % 2000;
            if (ranval < 0) ranval = -ranval;
            // An interrupt ends the wait early and the retry goes on.
            Thread.sleep((retryCount * 1000) + ranval);
        } catch (InterruptedException ie) {}
    }

    /**
     * Looks up the idspace with the given name, creating it if missing, and returns its repository id.
     */
    public int getIdspaceByName(Transaction trans, String name, boolean isNeverExpired) throws PelteRoException {
        PKMatcher matcher = new PKMatcher(this);
        matcher.addMatch("NAME", name);
        int idspaceIdx = -1;

        // This runs in the caller's transaction, with the same limit of 9 attempts.
        for (int retry = 1; retry < N_RETRIES && idspaceIdx == -1; retry++) {
            IdSpace ids = null;
            Vector resultList = getListByMatch(trans, matcher);
            Iterator iter;

            if (resultList != null) {
                iter = resultList.iterator();
                while (ids == null && iter.hasNext()) {
                    IdSpace tmp = (IdSpace)iter.next();
                    // Rows with this name are checked until one has a matching isNeverExpired. If
                    // none does, a new idspace with the same name is created.
                    if (tmp.getIsNeverExpired() == isNeverExpired) ids = tmp;    
                }
            }

            if (ids == null) {
                ids = new IdSpace();
                ids.setName(name);
                ids.setNextId(FIRST_ID_BLOCK);
                ids.setIsNeverExpired(isNeverExpired);
                try {
                    // A failed insert may mean another caller stored the name first, so the lookup
                    // is retried after the sleep.
                    persistIt(trans, ids);    
                } catch (PKRepositoryException e) {
                    // wait and try the lookup again
                    sleepBeforeRetry(retry);
                    continue;
                }
            }
            // The idspace number is the row's repository id narrowed to int; -1 marks "not found
            // yet".
            idspaceIdx = (int)ids.getSyncRepositoryId();
        }

        if (idspaceIdx == -1) {
            throw new PelteRoException("Could not allocate an idspace - too many retries looking for " + name);
        }

        return idspaceIdx;        
    }

    /**
     * Return the idspaces where the key is the syncrepositoryId (Integer) and the value is the object
     */
  public HashMap getAllIdSpaces(Transaction trans) throws PelteRoException {
       PKMatcher matcher = new PKMatcher(this);
       HashMap ret = new HashMap();
       // Match against all records in this table 
       matcher.add(new PIdSpace());
       Vector resultList = getListByMatch(trans, matcher);
       Iterator iter;
       if (resultList != null) {
           iter = resultList.iterator();
           while (iter.hasNext()) {
               IdSpace tmp = (IdSpace)iter.next();
               // Keys are Integers, so look up with an Integer, not a Long.
               ret.put(new Integer((int)tmp.getSyncRepositoryId()), tmp);
           }
       }
       return ret;
  }

    public PKPersistentObjectBase generatePersistentObject() { return new PIdSpace(); }
    public PKSyncObjectBase generatePKSyncObjectBase() { return new IdSpace(); }
}
