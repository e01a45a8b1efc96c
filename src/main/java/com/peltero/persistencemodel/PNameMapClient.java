/*
 * Keeps a cached three-way index, one per map name, linking a name to a BE id and an assigned PK
 * id, backed by PNameMap rows that share the MAPNAME column. getInstance creates one client per
 * map name and loads its stored rows under a named write lock. put then merges new entries with
 * the stored ones, assigns PK ids, rewrites every row for the map and swaps in a fresh index, all
 * in one transaction under the same lock. The map overloads only read the current in-memory index
 * and do not query the repository. PK ids at or below RESERVED_MAX are dropped on load and
 * rejected on save.
 */
package com.peltero.persistencemodel;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.WriteLock;
import com.peltero.datamodel.PKSyncObjectBase;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PNameMap;
import com.peltero.utils.Logic;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A client for a helper table for assigning PK table ids.
 */

public class
PNameMapClient
    extends PLocalClient
{
    /**
     * Upper end of the reserved PK id range: loadMap skips stored rows with a pkId at or below it,
     * and saveMap asserts that every pkId it writes is above it.
     */
    public static final int RESERVED_MAX = 10;

    private static final int STARTING_PKID = 100;

    /**
     * Index read by the lookups. init and putWithLock replace it with a fully built Entries object
     * only after their transaction has ended, so a failure leaves the previous index in place.
     */
    private Entries entries = new Entries();
    private String mapName;
    /**
     * Name of the write lock around load and save, built from the map name with non-alphanumeric
     * characters stripped plus ".L"; two map names that differ only in such characters end up
     * sharing one lock.
     */
    private String lockName;
    /**
     * One client per map name for the whole process, guarded by synchronizing on this map itself.
     */
    private static HashMap instances = new HashMap();

    private PNameMapClient (String mapName)
    {
        this.mapName = mapName;
        lockName = PKUtils.stripNonAlphaNumeric(mapName) + ".L";
    }

    public static PNameMapClient
    getInstance (String mapName) throws PelteRoException
    {
        /*
         * This mostly prevents multiple reentrant calls each creating map
         * values for different tables. Access to the maps is already serialized
         * by the write mutex.
         */

        synchronized (instances) {
            // Lookup, creation and registration all happen inside the lock, so concurrent first
            // calls for the same name create one client and run init once; if init throws, nothing
            // is registered and the next call tries again.
            PNameMapClient client = (PNameMapClient)instances.get(mapName);

            if (client == null) {
                client = new PNameMapClient(mapName);
                client.init();
                instances.put(mapName, client);
            }

            return client;
        }
    }

    /**
     * Row form of one entry: the map it belongs to, the name, and the two ids as plain longs. The
     * no-argument constructor is what generatePKSyncObjectBase returns for reading rows back.
     */
    public static class SNameMap extends PKSyncObjectBase
    {
        private String mapName;
        private String beName;
        private long beId;
        private long pkId;

        public SNameMap ()
        {
        }

        /**
         * Both the BE id and the PK id of the entry must be set, because longValue is called on
         * each of them.
         */
        public SNameMap (String mapName, Entry entry)
        {
            this.mapName = mapName;
            beName = entry.getBEName();
            beId = entry.getBEId().longValue();
            pkId = entry.getPKId().longValue();
        }

        public void setMapName(String mapName) {
            this.mapName = mapName;
        }
        
        public String getMapName () {
            return mapName;
        }
        
        public String getBEName ()
        { return beName; }

        public void setBEName (String beName)
        { this.beName = beName; }

        public long getPKId ()
        { return pkId; }

        public void setPKId (long pkId)
        { this.pkId = pkId; }

        public long getBEId ()
        { return beId; }

        public void setBEId (long beId)
        { this.beId = beId; }
    }

    /**
     * Reads every row whose MAPNAME equals this client's map name and keys the rebuilt Entry
     * objects by name. If two rows share a name, the one iterated later replaces the earlier one.
     * The result is never null, only possibly empty.
     */
    private HashMap loadMap (Transaction trans) throws PelteRoException
    {
        HashMap hashMap = new HashMap();
        PNameMap match = new PNameMap();
        
        match.setValue("MAPNAME", mapName);
        Vector matches = new Vector();
        matches.add(match);
        
        Vector results = getListByMatch(trans, matches);
        Iterator iter = results.iterator();
        
        while (iter.hasNext()) {
            SNameMap obj = (SNameMap)iter.next();
            if (obj.pkId > RESERVED_MAX) { // Skip old entries that are in the reserved range.
                Entry entry = new Entry(obj.beName,
                                        new BEId(obj.beId),
                                        new PKId(obj.pkId));
                hashMap.put (obj.beName, entry);
            }
        }
        
        return hashMap;
    }

    /**
     * Replaces the map's stored rows: it first deletes every row with this map name, then writes
     * one row per entry value. It runs inside the caller's transaction, and putWithLock aborts
     * that transaction if an insert or the pkId assertion throws.
     */
    private void
    saveMap (Transaction trans, HashMap map) throws PelteRoException
    {
        trans.getConnection();
        PNameMap match = new PNameMap();

        match.setValue("MAPNAME", mapName);
        PKPersistentObjectBase.removeMatchingPersistentObjects(trans, match);
        
        Iterator iter = map.values().iterator();
        
        while (iter.hasNext()) {
            SNameMap obj = new SNameMap(mapName, (Entry)iter.next());
            Logic.assertTrue(obj.pkId > RESERVED_MAX, "NameMap entry has bad pkId: " + obj.pkId);
            persistIt(trans, obj);
        }
    }

    public PKPersistentObjectBase generatePersistentObject()
    {
        return new PNameMap();
    }


    public PKSyncObjectBase generatePKSyncObjectBase()
    {
        return new SNameMap();
    }

    /**
     * Wraps a long id with equality and hashing based only on the number, so ids can key the index
     * maps. equals accepts any SafeId, so a PKId and a BEId with the same number compare equal;
     * they are kept in separate maps, so lookups do not mix.
     */
    private static class SafeId
    {
        private long id;

        public SafeId (long id)
        { this.id = id; }

        public final long longValue ()
        { return id; }

        /**
         * Folds the high 32 bits into the low 32. For example, id 4294967297 (2^32 + 1) becomes
         * 2^32 ^ 1 ^ 1 = 2^32, which casts to the int 0.
         */
        public final int hashCode ()
        { return (int)(id ^ (id >>> 32)); }

        public final boolean equals (Object obj)
        { 
            if (obj instanceof SafeId)
                return (id == ((SafeId)obj).id);
            else
                return false; 
        }

        public final String toString ()
        { return String.valueOf(id); }
    }

    /**
     * Separate id types let the map(PKId) and map(BEId) overloads tell the two kinds of lookup
     * apart at compile time.
     */
    public static class
    PKId extends SafeId
    {
        public PKId (long id)
        { super(id); }
    }

    public static class
    BEId extends SafeId
    {
        public BEId (long id)
        { super(id); }
    }

    /**
     * One name with its BE id and PK id. The two-argument constructor leaves the PK id null for
     * putWithLock to fill in, and putWithLock sets pkId directly on the Entry objects passed to
     * put.
     */
    public static class
    Entry
    {
        private String beName;
        private PKId pkId;
        private BEId beId;

        public Entry (String beName, BEId beId, PKId pkId)
        {
            this.beName = beName;
            this.beId = beId;
            this.pkId = pkId;
        }

        public Entry (String beName, BEId beId)
        { this(beName, beId, null); }

        public String
        getBEName ()
        { return beName; }

        public PKId
        getPKId ()
        { return pkId; }

        public BEId
        getBEId ()
        { return beId; }

        public String
        toString ()
        { return "Entry: " + beName + " pkId: " + pkId + " beId: " + beId; }
    }

    /**
     * Three indexes over the same Entry objects, keyed by name, by PK id and by BE id.
     */
    private static class
    Entries
    {
        private HashMap byName = new HashMap();
        private HashMap byPKId = new HashMap();
        private HashMap byBEId = new HashMap();

        void
        put (Entry entry) throws PelteRoException
        {
            // Throws on a second entry with the same name or PK id. By then the earlier maps
            // already hold the newcomer, but both callers let the exception escape and discard
            // this Entries. BE ids may repeat, and the last entry put wins in byBEId.
            if (byName.put(entry.beName, entry) != null)
                throw new PelteRoException("Duplicate name: " + entry);

            if (byPKId.put(entry.pkId, entry) != null)
                throw new PelteRoException("Duplicate PK id: " + entry);

            byBEId.put(entry.beId, entry);
        }
    }

    /* ***********************************************************************
     * *********************** M I S C E L L A N E O U S *******************
     * *********************************************************************** */

    public synchronized Entry
    map (String beName)
        throws PelteRoException
    { return (Entry)entries.byName.get(beName); }

    /**
     * Each lookup returns null for an absent key; being synchronized, it waits while put runs on
     * the same client.
     */
    public synchronized Entry
    map (PKId pkId)
        throws PelteRoException
    { return (Entry)entries.byPKId.get(pkId); }

    public synchronized Entry
    map (BEId beId)
        throws PelteRoException
    { return (Entry)entries.byBEId.get(beId); }

    /**
     * Builds the first index under the map's write lock, in a transaction that ends on success and
     * is aborted if loading or indexing throws. getInstance calls it once per client, before the
     * client is shared.
     */
    private void
    init ()
        throws PelteRoException
    {
        WriteLock writeLock = Mobilizer.getInstance().getWriteLock();
        writeLock.runWithLock
            (lockName,
             new WriteLock.Lockable ()
             {
                 public void
                 run ()
                     throws PelteRoException
                 {
                     Transaction trans = null;

                     try {
                         trans = TransactionPool.getInstance().getTransaction();
                         HashMap oldMap = loadMap(trans);

                         if (oldMap == null)
                             oldMap = new HashMap();

                         Entries entries = new Entries();

                         Iterator iter = oldMap.values().iterator();

                         while (iter.hasNext()) {
                             Entry entry = (Entry)iter.next();
                             entries.put(entry);
                         }

                         // Clearing trans after end stops the finally block from aborting a
                         // transaction that has already ended.
                         trans.end();
                         trans = null;
                         PNameMapClient.this.entries = entries;
                     }

                     finally {
                         if (trans != null) trans.abort();
                     }
                 }
             });
    }
    
    /**
     * Merges newEntries, a list of Entry objects, into the stored map and saves the result.
     * fixedIds may be null, and otherwise maps an upper-cased name to the Long PK id to force for
     * that name. The method lock serializes put calls and lookups on this client, and the named
     * write lock is held around the whole load, merge and save.
     */
    public synchronized void
    put (final ArrayList newEntries, final HashMap fixedIds)
        throws PelteRoException
    {
        WriteLock writeLock = Mobilizer.getInstance().getWriteLock();
        writeLock.runWithLock
            (lockName,
             new WriteLock.Lockable ()
             {
                 public void
                 run ()
                     throws PelteRoException
                 {
                     putWithLock(newEntries, fixedIds);
                 }
             });
    }

    /**
     * Each new entry's PK id comes from the fixed id for its upper-cased name if there is one,
     * otherwise from the stored entry with exactly the same name, otherwise from a new unique id.
     * Stored names absent from the new list are then carried over, so put never drops a name. For
     * example, stored {A→101}, new [A, B] and fixedIds {"B"→150} give A→101 and B→150. If an id
     * collides with another entry's PK id, Entries.put throws before saveMap runs.
     */
    private void
    putWithLock (ArrayList newEntries, HashMap fixedIds)
        throws PelteRoException
    {
        Transaction trans = null;
        
        try {
            trans = TransactionPool.getInstance().getTransaction();
            HashMap oldMap = loadMap (trans);
            
            if (oldMap == null)
                oldMap = new HashMap();
            
            Entries entries = new Entries();
            
            Iterator iter = newEntries.iterator();
            
            while (iter.hasNext()) {
                Entry newEntry = (Entry)iter.next();
                Long fixId = (fixedIds == null)
                    ? null
                    : (Long)fixedIds.get(newEntry.beName.toUpperCase());

                if (fixId != null) {
                    newEntry.pkId = new PKId(fixId.longValue());
                } else {
                    Entry oldEntry = (Entry)oldMap.get(newEntry.beName);
                    
                    if (oldEntry == null) {
                        long pkId;
    
                        // Draws again until an id of at least 100 comes back, so no id in the
                        // reserved range up to RESERVED_MAX is ever assigned; each rejected id is
                        // thrown away.
                        while ((pkId = getUniqueId(trans)) < 100)
                            ;
    
                        newEntry.pkId = new PKId(pkId);
                    } else {
                        newEntry.pkId = oldEntry.pkId;
                    }
                }

                entries.put(newEntry);
            }
            
            iter = oldMap.values().iterator();

            while (iter.hasNext()) {
                Entry entry = (Entry)iter.next();
                
                // A stored entry is added only when its name is not in the new list, so a new
                // entry replaces a stored one of the same name instead of causing a duplicate-name
                // error.
                if (entries.byName.get(entry.beName) == null)
                    entries.put(entry);
            }
            
            // byName holds exactly one merged entry per name, and that is the set of rows written
            // back.
            saveMap (trans, entries.byName);
            
            trans.end();
            trans = null;
            // The new index is published only after the transaction has ended successfully.
            this.entries = entries;
        }
        
        finally {
            if (trans != null) trans.abort();
        }
    }
}
