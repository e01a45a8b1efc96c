/*
 * Maps objects and strings to long ids through one shared id-mapping engine, held by a
 * process-wide singleton with static state. initialize must run before getInstance: it stores the
 * log, hands it to the engine and starts the engine. Each mapping turns the type into an idspace
 * name and resolves that name to an idspace number from the server inside a pooled transaction.
 * The number is cached in a static synchronized map. Objects are then serialized and SHA-1 hashed
 * before lookup, while strings are mapped directly and can be mapped back.
 */
package com.peltero.utils;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.persistencemodel.PIdSpaceClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class GlobalUniqueIdGenerator extends UniqueIdGenerator 
{

    private PIdSpaceClient 	 idspaceClient = new PIdSpaceClient();
    
    /**
     * Static; the private constructor assigns it when the singleton is created at class load, so
     * all mapping calls share one engine.
     */
    static IdMapEngine				 idmapper;
    private Stats stats;

    private static PelteRoException   badConstructor;
    
    private boolean started = false;
    /**
     * Maps an idspace name to its Integer idspace number, shared by all callers; this class never
     * removes entries.
     */
    private static Map         idspaceCache = Collections.synchronizedMap(new HashMap());
    public static Log			log;

    private static GlobalUniqueIdGenerator instance = new GlobalUniqueIdGenerator();

    //////////////////// implementation /////////////////////////

    private GlobalUniqueIdGenerator() 
    {

       idmapper = new IdMapCachingEngine();
    }
    
    
    public static GlobalUniqueIdGenerator getInstance() throws PelteRoException 
    {
	// Throws unless initialize has set log, and rethrows badConstructor whenever that is set.
	if (log == null) throw new PelteRoException("Need to initialize before calling getInstance()");
	if (badConstructor != null) throw badConstructor;
	return instance;
    }
    
    public static void initialize(Log logger) throws PelteRoException
    {
	// The log is set before start so the engine has it from its first use; a second call replaces
	// the log, but start then returns at once.
	log = logger;
	idmapper.setLog(log);
	instance.start();
    }
    
    
    //////////////////////////////////////implementation/////////////////////
    
    
    private void start() throws PelteRoException
    {
        // The unlocked check skips the lock once started. The second check inside the lock keeps
        // two concurrent callers from starting the engine twice, and started is set only after
        // idmapper.start returns, so a failed start can be retried.
        if (started) return;
        
        
        synchronized (this) {
            if (!started) {

		idmapper.start(true);
                started = true;
    	    }
	}
	
    }

    
    public Stats getStats()
    {
	Stats stats = new Stats();
	// Returns null as soon as any engine counter is negative, so a caller gets all four counters
	// or none.
	if ((stats.naccess = idmapper.getStatAccess()) < 0) return null;
	if ((stats.ncachehit = idmapper.getStatCacheHit()) < 0) return null;
	if ((stats.nclientread = idmapper.getStatClientRead()) < 0) return null;
	if ((stats.nclientwrite = idmapper.getStatClientWrite()) < 0) return null;
	return stats;
    }
    
    // the application can come in with a serializable object or any descr for the id
    protected long getUniqueIdPrivate(Log ignoredlog, Object obj) throws PelteRoException
    {

        if (obj == null) throw new PelteRoIllegalArgumentException("GlobalUniqueIdGenerator.getUniqueId requires non-null arg");

        // The object serves as both type and value, so a String argument becomes its own idspace
        // name, while any other object uses its class name: a java.lang.Integer resolves to
        // idspace "java.lang.Integer", with no prefix because the permanent flag is false.
        String key = generateIdSpaceKey(obj, obj, false);
        Integer idspace = (Integer)idspaceCache.get(key);
        if (idspace == null) {
            System.out.println("Misses the idspace for " + key);
            // idspace is not cached; go to server for idspace
            Transaction trans = TransactionPool.getInstance().getTransaction();
            try {
                trans.start();
                idspace = new Integer(idspaceClient.getIdspaceByName(trans, key, false));
                trans.end();
                // trans is cleared only after end succeeds, so the finally block aborts only when
                // start, the lookup or end threw.
                trans = null;
            } finally {
                if (trans != null) trans.abort();
            }
            idspaceCache.put(key, idspace);
        }
        try {
            // object case
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                // The object must be serializable, or writeObject throws an IOException that is
                // rethrown as PelteRoException; identical serialized bytes give the same SHA-1
                // digest, which is the key passed to lookupId.
                ObjectOutputStream oos = new ObjectOutputStream(bas);
                oos.writeObject(obj);
                oos.flush();
            
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                byte[] hash = messageDigest.digest(bas.toByteArray());
                long id = idmapper.lookupId(log, idspace, hash);
                return id;
            
        } catch (NoSuchAlgorithmException ex) {
            // this should not happen
            throw new PelteRoException(ex);
        } catch (IOException ex) {
            throw new PelteRoException(ex);
        }
    }

    public void save(Transaction trans) throws PelteRoException
    {
        // Writes out engine state through idmapper.flush.
        idmapper.flush();
    } 
    
    public long mapToIdPrivate(Log log, String type, String mnemonic, int synch) throws PelteRoException
    {
        if (mnemonic == null) throw new PelteRoIllegalArgumentException("GlobalUniqueIdGenerator.mapToId requires non-null arg");


        // The name gets the "Permanent: " prefix, so type "AsyncTest" resolves idspace "Permanent:
        // AsyncTest" and the server lookup passes true to match; string idspaces stay apart from
        // object idspaces of the same type name.
        String key = generateIdSpaceKey(type, mnemonic, true);
        Integer idspace = (Integer)idspaceCache.get(key);
        if (idspace == null) {
            // idspace is not cached; go to server for idspace
            Transaction trans = TransactionPool.getInstance().getTransaction();
            try {
                trans.start();
                idspace = new Integer(idspaceClient.getIdspaceByName(trans, key, true));
                trans.end();
                trans = null;
            } finally {
                if (trans != null) trans.abort();
            }
            idspaceCache.put(key, idspace);
        }
        long id = idmapper.mapStringToId(log,idspace,mnemonic,synch);
        return id;
    }
    
    
    private String generateIdSpaceKey(Object type, Object object, boolean isNeverExpired) {
	// A type that is not a String must be non-null, or getClass throws NullPointerException;
	// object is never read, so callers may pass null for it, as mapToStringPrivate does.
	String t = (type instanceof String) ? (String)type : ((type.getClass().getName()));
	return (isNeverExpired ? "Permanent: " + t : t);

    }
    
    public String mapToStringPrivate(Log log, String type, long id) throws PelteRoException
    {
        // Builds the same permanent key as mapToIdPrivate, so the reverse lookup reaches the
        // idspace the string was stored in.
        String key = generateIdSpaceKey(type, null, true);
        Integer idspace = (Integer)idspaceCache.get(key);
        if (idspace == null) {
            // idspace is not cached; go to server for idspace
            Transaction trans = TransactionPool.getInstance().getTransaction();
            try {
                trans.start();
                idspace = new Integer(idspaceClient.getIdspaceByName(trans, key, true));
                trans.end();
                trans = null;
            } finally {
                if (trans != null) trans.abort();
            }
            idspaceCache.put(key, idspace);
        }
        return idmapper.getStringFromId(log,idspace,id);
    }
    
    
    /**
     * Benchmarks the global generator in an async pass and a sync pass, passing synch 1 and then
     * 0. Each pass maps 1000 strings, maps every returned id back, and prints total and average
     * milliseconds, the average by integer division.
     */
    public static void main(String args[])
    {
		try {
            Mobilizer.getInstance().initialize(args, 33L);
			Log log = new Log("GlobalUniqueIdGeneratorTest");
			UniqueIdGenerator.initialize(log);
			ArrayList arr = new ArrayList();
			UniqueIdGenerator globalInstance = UniqueIdGenerator.getGlobalInstance();
			int entries = 1000;
			long totalTime = 0;
			ArrayList ids = new ArrayList();
			for (int i = 0; i < entries; i++) {
				String t =  ("XXAsyncTest " + i);
				arr.add(t);
				long startT = System.currentTimeMillis();
				long l = globalInstance.mapToId(log, "AsyncTest", t, 1);  // async mode
				long endT = System.currentTimeMillis();
				ids.add(new Long(l));
				totalTime += (endT - startT);
				// Runs the engine's pageout between mappings through the static idmapper field,
				// after endT is taken, so it falls outside the timed span.
				idmapper.runPageout();
			}
			System.out.println("Total Async Mapping Time for " + entries + ": " + totalTime  + " Avg Time " + (totalTime/entries));
			totalTime = 0;
			for (int i = 0; i < ids.size(); i++) {
				long startT = System.currentTimeMillis();
				globalInstance.mapToString(log, "AsyncTest", ((Long)ids.get(i)).longValue());
				long endT = System.currentTimeMillis();
				totalTime += (endT - startT);
			}
			System.out.println("Total Unmapping Time for " + entries + ": " + totalTime + " Avg Time " + (totalTime/ids.size()));
			
			entries = 1000;
			totalTime = 0;
			ids = new ArrayList();
			for (int i = 0; i < entries; i++) {
				String t =  ("XXSyncTest " + i);
				arr.add(t);
				long startT = System.currentTimeMillis();
				long l = globalInstance.mapToId(log, "SyncTest", t, 0);	 // sync mode
				long endT = System.currentTimeMillis();
				ids.add(new Long(l));
				totalTime += (endT - startT);
				idmapper.runPageout();
			}
			System.out.println("Total Sync Mapping Time for " + entries + ": " + totalTime + " Avg Time " + (totalTime/entries));
			totalTime = 0;
			for (int i = 0; i < ids.size(); i++) {
				long startT = System.currentTimeMillis();
				globalInstance.mapToString(log, "SyncTest", ((Long)ids.get(i)).longValue());
				long endT = System.currentTimeMillis();
				totalTime += (endT - startT);
			}
			System.out.println("Total Unmapping Time for " + entries + ": " + totalTime + " Avg Time " + (totalTime/ids.size()));

			
			
		} catch (PelteRoException e) {
			System.out.println("oh no: " + Log.getCallStack(e));
		}
	}

}
