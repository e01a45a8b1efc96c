/*
 * Assigns each distinct serialized object a long id that stays the same for a user across
 * sessions. getUniqueIdPrivate serializes the object, and getUniqueId looks up its bytes, wrapped
 * in PKDigest, in digestMap. On a miss it draws a new id from allocateId, which hands out ids from
 * blocks of 5000 reserved through a database transaction. Every lookup also records the pair in
 * dirtyMap, and save writes dirtyMap under the user and this class's name, the same key
 * getInstance(Session) reads to rebuild digestMap.
 */
package com.peltero.utils;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.persistencemodel.PSerializedListClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PUniqueId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A persistent user unique id generator. Translates serialized objects to Long unique ids.
 */
class UserUniqueIdGenerator extends UniqueIdGenerator {

    /**
     * Map key that compares byte arrays by content, since a plain byte[] uses identity for equals
     * and hashCode.
     */
    private static class PKDigest implements Serializable {
        private int hash = 0;
        private byte[] digest;

        public PKDigest(byte[] digest) {
            this.digest = digest;
        }

        /**
         * Uses the 31-multiplier hash over signed bytes, so {1, 2} gives 31*1+2 = 33, and caches
         * it in hash. A result of 0 cannot be told from "not computed" and is recomputed on each
         * call, and the bytes must not change once hashed.
         */
        public int hashCode() {
            // see if hash was already computed
            int h = hash;
            if (h == 0) {
                // no, so recompute
                int len = digest.length;
                for (int i = 0; i < len; i++)
                    h = 31 * h + digest[i];
                hash = h;
            }
            return h;
        }

        /**
         * Equal only to another PKDigest that holds the same bytes in the same order; a length
         * difference fails fast.
         */
        public boolean equals(Object obj) {
            // see if it's a digest
            if (!(obj instanceof PKDigest)) return false;
            // cast it
            PKDigest that = (PKDigest) obj;
            // see if length is same
            int len = that.digest.length;
            if (len != this.digest.length) return false;
            // see if bytes are the same
            for (int i = 0; i < len; i++)
                if (that.digest[i] != this.digest[i])
                    return false;
            // success
            return true;
        }
    }

    /**
     * The user's persisted list is stored and looked up under this class's own name.
     */
    private static final String SERIALIZED_CLASS_NAME = classForName("com.peltero.utils.UserUniqueIdGenerator").getName();

    /**
     * Shared by all instances and used only to load and save the per-user list.
     */
    private static PSerializedListClient client = new PSerializedListClient();

    private Session session = null;

    private int hitCount = 0;

    private int missCount = 0;

    /**
     * Maps digest to Long id for every object seen, including those loaded from storage.
     */
    private Map digestMap = null;

    /**
     * Holds the entries touched in this session, hits as well as misses; this is what save writes.
     */
    private Map dirtyMap = Collections.synchronizedMap(new HashMap());

    private PUniqueId pUniqueId = new PUniqueId();

    /**
     * The next id to hand out; a multiple of 5000, including the initial 0, means the current
     * block is used up.
     */
    private long count = 0;

    private UserUniqueIdGenerator(Session session, Map digestMap) throws PelteRoException {
        this.session = session;
        this.digestMap = digestMap;
    }

    /**
     * Wraps the given map so that concurrent gets and puts go through its lock.
     */
    static UserUniqueIdGenerator getInstance(Session session, Map digestMap) throws PelteRoException {
        return new UserUniqueIdGenerator(session, Collections.synchronizedMap(digestMap));
    }

    /**
     * Loads the user's saved map in its own transaction. If the stored data does not deserialize
     * to this class's layout or is not a Map, a warning is logged and an empty map is used, so ids
     * start afresh.
     */
    static UserUniqueIdGenerator getInstance(Session session) throws PelteRoException {
        Transaction trans = TransactionPool.getInstance().getTransaction();
        Map digestMap = null;
        try {
            trans.start();
            digestMap = (Map) client.getList(trans, session.getUser(), SERIALIZED_CLASS_NAME);
            trans.end();
            // Cleared so that finally aborts only when the load did not complete.
            trans = null;

        } catch (InvalidClassException ex) {
            session.getLog().debugln(Log.REPOSITORY, 1, "Warning: UserUniqueIdGenerator class changed. Recreating.");
        } catch (ClassCastException cce) {
            session.getLog().debugln(Log.REPOSITORY, 1, "Warning: UserUniqueIdGenerator class changed. Recreating.");
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }

        // Also covers the case where getList returns null.
        if (digestMap == null) digestMap = Collections.synchronizedMap(new HashMap());
        return new UserUniqueIdGenerator(session, digestMap);
    }

    /**
     * Name-based mapping is not offered; both mapping calls always throw.
     */
    public long mapToIdPrivate(Log log, String type, String mnemonic, int synch) throws PelteRoException {
        throw new PelteRoException("Mapping not supported in UserUniqueIdGenerator.");
    }

    protected String mapToStringPrivate(Log log, String type, long id) throws PelteRoException {
        throw new PelteRoException("Mapping not supported in UserUniqueIdGenerator.");
    }

    /**
     * The object must be serializable. A write failure surfaces as PelteRoException.
     */
    protected long getUniqueIdPrivate(Log log, Object obj) throws PelteRoException {
        try {
            // convert serialized object to byte array
            byte[] serialized = null;
            if (!(serialized instanceof byte[])) {
                // write stuff to a byte array stream
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bas);
                // Any IOException here, including NotSerializableException for an object that
                // cannot be serialized, becomes a PelteRoException.
                oos.writeObject(obj);
                oos.flush();
                // convert it to a byte array
                serialized = bas.toByteArray();
            }
            // get unique id
            return getUniqueId(serialized);
        } catch (IOException ex) {
            throw new PelteRoException(ex);
        }
    }

    /**
     * Synchronized so that two threads missing on the same bytes cannot both allocate an id for
     * them.
     */
    private synchronized long getUniqueId(byte[] ser) throws PelteRoException {
        PKDigest digest = new PKDigest(ser);
        Long l = (Long) digestMap.get(digest);
        if (l == null) {
            l = new Long(allocateId());
            digestMap.put(digest, l);
            // keep track of what to flush
            dirtyMap.put(digest, l);
            missCount++;
        } else {
            // keep track of what to flush
            dirtyMap.put(digest, l);
            hitCount++;
        }
        // Logs once every 500 misses after the first 5000, at 5500, 6000 and so on.
        if (missCount > 5000 && missCount % 500 == 0)
            session.getLog().debugln(Log.REPOSITORY, 2, "UniqueIdGenerator: warning: miss count is " + missCount);
        return l.longValue();
    }

    /**
     * Skips the write when no new id was allocated in this session. Otherwise it saves every
     * touched entry, not only the new ones, inside the caller's transaction.
     */
    public void save(Transaction trans) throws PelteRoException {
        if (missCount == 0) {
            session.getLog().debugln(Log.REPOSITORY, 2, "Did not persist UserUniqueIdGenerator as miss count was zero");
        } else {
            client.saveList(trans, session.getUser(), dirtyMap, SERIALIZED_CLASS_NAME);
            session.getLog().debugln(Log.REPOSITORY, 2, "Persisted UserUniqueIdGenerator: hits: " + hitCount + " misses: " + missCount);
        }
    }

    public Stats getStats() {
        return null;
    }

    /**
     * Fetches one block number in a short transaction of its own, which is aborted if getUniqueId
     * throws.
     */
    protected long allocateFromDatabase() throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            long id = pUniqueId.getUniqueId(trans);
            trans.end();
            trans = null;
            return id;
        } finally {
            if (trans != null) trans.abort();
        }
    }

    /**
     * On the first call count is 0; if the database returns 7, count becomes 35000. Ids 35000 to
     * 39999 follow, and the call that finds count at 40000 fetches a new block. Synchronized so a
     * block is not fetched twice.
     */
    protected synchronized long allocateId() throws PelteRoException {
        if (count % 5000 == 0) {
            count = allocateFromDatabase() * 5000;
            Log.rawDebugln("Unique ID block allocated, starting from " + count);
        }
        return count++;
    }

    static Class userUniqueIdGeneratorClass;
    /**
     * Caches the loaded Class in a static field, so later calls return it whatever className they
     * pass. A missing class becomes a NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return (userUniqueIdGeneratorClass == null) ? userUniqueIdGeneratorClass = Class.forName(className) : userUniqueIdGeneratorClass;
        } catch (java.lang.ClassNotFoundException notFound) {
            throw new java.lang.NoClassDefFoundError(notFound.getMessage());
        }
    }
}
