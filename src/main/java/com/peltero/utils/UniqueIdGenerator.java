/*
 * Abstract base for generators of long ids, with a global instance and per-session user instances.
 * The static factories pass on to GlobalUniqueIdGenerator and UserUniqueIdGenerator. Each public
 * method wraps an abstract protected hook and, when it is given a non-null Log, adds the elapsed
 * milliseconds to that log's uniqueIdGenerationWait. If a hook throws, nothing is recorded.
 * Subclasses supply the id logic, persistence through save(Transaction), and their own Stats.
 * initialize sets up the global generator and keeps the Log in the static field.
 */
package com.peltero.utils;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.repository.Transaction;

import java.io.Serializable;
import java.util.Map;

/**
 * Generates unique long ids, with a global instance and per-user instances.
 */

public abstract class UniqueIdGenerator implements Serializable {
    /*========================================
     * Constants
     * ========================================
     */
    public final static int GENERATE_SYNCHRONOUSLY = 0;
    public final static int GENERATE_ASYNCHRONOUSLY = 1;
    public final static int BLOCK_SIZE = 5000;
    
    /**
     * Set only by initialize, after the global generator has initialized; if that step throws, the
     * field keeps its earlier value.
     */
    public static Log log;

    /*========================================
     * Methods
     * ========================================
     */
    public static void initialize(Log nlog) throws PelteRoException {
        // The global generator is initialized first, so log is assigned only once that succeeds.
        GlobalUniqueIdGenerator.initialize(nlog);
        log = nlog;
    }

    public static UniqueIdGenerator getGlobalInstance()
            throws PelteRoException {
        return GlobalUniqueIdGenerator.getInstance();
    }

    public static UniqueIdGenerator getUserInstance(Session session)
            throws PelteRoException {
        return UserUniqueIdGenerator.getInstance(session);
    }

    public static UniqueIdGenerator getUserInstance(Session session, Map map)
            throws PelteRoException {
        return UserUniqueIdGenerator.getInstance(session, map);
    }

    /**
     * The log parameter hides the static field, so timing goes only to the Log the caller passes,
     * and passing null skips it.
     */
    public long getUniqueId(Log log, Object obj) throws PelteRoException {
        long sTime = System.currentTimeMillis();
        long id = getUniqueIdPrivate(log, obj);
        if (log != null)
            log.uniqueIdGenerationWait.add(System.currentTimeMillis() - sTime);
        return id;
    }
    
    // Convenience method that maps the mnemonic to an id synchronously.
    public long mapToId(Log log, String type, String mnemonic) throws PelteRoException {
    	// Passes GENERATE_SYNCHRONOUSLY, 0; what the synch value changes is decided by the
    	// subclass hook.
    	return mapToId(log, type, mnemonic, GENERATE_SYNCHRONOUSLY);
    }
    
    public long mapToId(Log log, String type, String mnemonic, int synch) throws PelteRoException {
        long sTime = System.currentTimeMillis();
        long id = mapToIdPrivate(log, type, mnemonic, synch);
        if (log != null)
            log.uniqueIdGenerationWait.add(System.currentTimeMillis() - sTime);
        return id;
    }

    /**
     * Runs the lookup in the opposite direction to mapToId, from an id back to a mnemonic for the
     * given type, timed the same way.
     */
    public String mapToString(Log log, String type, long id)
            throws PelteRoException {
        long sTime = System.currentTimeMillis();
        String mnemonic = mapToStringPrivate(log, type, id);
        if (log != null)
            log.uniqueIdGenerationWait.add(System.currentTimeMillis() - sTime);
        return mnemonic;
    }

    /*========================================
     * Abstract Methods
     * ========================================
     */
    abstract protected long getUniqueIdPrivate(Log log, Object obj)
            throws PelteRoException;

    abstract protected long mapToIdPrivate(Log log, String type, String mnemonic, int synch)
            throws PelteRoException;

    abstract protected String mapToStringPrivate(Log log, String type, long id)
            throws PelteRoException;

    /**
     * Works inside the caller's transaction; the caller still owns it and must end it, as the test
     * does in its finally block.
     */
    abstract public void save(Transaction trans) throws PelteRoException;

    /*========================================
     * Auxiliary Classes
     * ========================================
     */
    static public class Stats {
        public long naccess;

        public long nclientwrite;

        public long nclientread;

        public long ncachehit;
    }

    abstract public Stats getStats();

    /**
     * getInstance is called only for its side effect, so the static idmapper field is read after
     * the global generator exists.
     */
    public static IdMapEngine getGlobalIdMapper() throws PelteRoException
    {
        // ensures the global generator, and with it the id mapper, is set up
        GlobalUniqueIdGenerator.getInstance();
        return GlobalUniqueIdGenerator.idmapper;
    }
}
