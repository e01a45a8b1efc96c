/*
 * Caches sync objects in one static store keyed by each object's cache key, so every instance that
 * getInstance returns shares the same data. cacheNewData groups a list's objects by key into
 * time-stamped records and inserts them. findCached looks up each requested object's key, puts
 * every object of a found record into a hit list and the rest into a miss list, then replaces the
 * caller's lists with the misses. Past the configured size, half the store is dropped in
 * DSRecord's sort order, and account ids are mapped to keys so invalidateAccount can drop an
 * account's entry.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.utils.ConfigFile;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SyncEngineCache {

	protected Log log;
	protected User user;

	/**
	 * Static, so all instances and all users share one store; insertIntoCache and
	 * invalidateAccount both change it.
	 */
	private static StandardMap theStore = new StandardMap();
	/**
	 * Maps account id (Long) to cache key. cacheNewDataAux and insertIntoCache(PKSyncObject) fill
	 * it, for Account objects, and invalidateAccount reads it.
	 */
	private static HashMap accountIdKeyHash = new HashMap();

	/**
	 * Read once when the class is initialised; later configuration changes do not move the purge
	 * threshold.
	 */
	private final static int MAX_SIZE = Configuration.FrameworkCacheSize.getValue();

	private static ConfigFile storePersistFile ;
	private static ConfigFile accountIDKeyPersistFile ;

	private static String storePersistFilename = "syncengine.cache" ;

	protected SyncEngineCache(Log log, User user, boolean ignore) {
		this.log = log;
		this.user = user;
	} 


	protected SyncEngineCache(Log log, User user) {
		this(log ,user, true) ;
	}


	/**
	 * Each call builds a new instance holding only the log and user; the cached data itself lives
	 * in static fields.
	 */
	public static SyncEngineCache getInstance(Log log , User user) {
		return new SyncEngineCache(log ,user) ;
	}
	
	public static int getSize() {
		return theStore.size();
	}

	//CACHE PACKAGE CALLS
	protected void cacheNewDataAux(PKList cacheableList) throws PelteRoException {
		// With caching switched off nothing is stored and nothing is logged.
		if (!Configuration.FrameworkCacheActive.getValue()) return;

		SemanticStack ss = log.getStack();

		if (!cacheableList.getCacheable()) {
			ss.message(cacheableList.toString()+" is not cacheable.");
			return;
		}
		SemanticStack ssPointer = ss.start("Saving into cache "+cacheableList);
		int cachedCount =0; 
		int noKeysCount =0;

		HashMap buckets = new HashMap();
		String key = null;

		Iterator iter = cacheableList.iterator();
		while (iter.hasNext()) {
			PKSyncObject obj = (PKSyncObject)iter.next();
			// Objects without a key are counted as bad keys and never stored.
			if ((key = obj.getCacheKey()) == null) {
				noKeysCount ++;
				continue;
			}

			// Objects sharing a key go into one bucket: keys A, A, B give two records, A holding
			// two objects and B one.
			ArrayList array = (ArrayList) buckets.get(key);
			if (array == null) {
				array = new ArrayList();
				buckets.put(key, array);
			}
			array.add(obj);
			if (obj instanceof Account) {
				// Locks the class object, the same lock invalidateAccount takes before reading and
				// removing mappings.
				synchronized(this.getClass()) {
					accountIdKeyHash.put(new Long(obj.getId()), key);
				}
			}
			cachedCount ++;
		}

		// All records from one call share a single timestamp.
		long timeNow = System.currentTimeMillis();
		Map.Entry entry = null;
		DSRecord dsRecord = null;
		Iterator entryIter = buckets.entrySet().iterator();

		while(entryIter.hasNext()) {
			entry = (Map.Entry)entryIter.next();
			key = (String)entry.getKey();
			ArrayList array = (ArrayList)entry.getValue();
			// Even a single object is stored as an ArrayList here, which sends addToList down its
			// list branch.
			dsRecord = new DSRecord(timeNow, key, array);			
			// If a record with this key is already cached, that record is kept and this bucket is
			// discarded.
			insertIntoCache(dsRecord);
		}

		ssPointer.end(cachedCount+" objects cached into "+buckets.size()+" buckets with "+noKeysCount+" bad keys");
	}

	protected void findCachedAux(PKList idList, PKList cacheHitList, PKList cacheMissList) throws PelteRoException {	
		// With caching off every requested object counts as a miss and the hit list is emptied.
		if (!Configuration.FrameworkCacheActive.getValue()) {
			cacheMissList.addAll(idList);
			cacheHitList.removeAll();
			return;
		}
		
		// Stays 0 without a user, and addToList then leaves each object's sync user id as it is.
		long userid = 0L;
		if(null != user)
		{
			userid = user.getId();
		}
		
		SemanticStack ss = log.getStack();

		if (!idList.getCacheable()) {
			ss.message(idList.toString()+" is not cacheable.");
			cacheMissList.addAll(idList);
			cacheMissList.setCacheable(false);
			return;
		}	

		SemanticStack ssPointer = null;
		ssPointer = ss.start("Checking cache for "+idList);

		PKSyncObject obj = null;
		DSRecord dsRecord = null;
		String key = null;

		Iterator iter = idList.iterator();
		while(iter.hasNext()) {
			obj = (PKSyncObject)iter.next();
			key = obj.getCacheKey();

			// A null key yields no record, so keyless objects always count as misses.
			dsRecord = getDSRecord(key);
			if (dsRecord != null) {
				// Every object stored under the key is added, so one requested object can produce
				// several hits.
				addToList(cacheHitList, dsRecord,userid);
				dsRecord.resetTime();
				continue;
			}
			cacheMissList.add(obj);
		}

		ssPointer.end("Found "+cacheHitList.size() + ", missed on "+ cacheMissList.size());
	}

	/**
	 * The record holds either an ArrayList, as built by cacheNewDataAux, or one PKSyncObject, as
	 * built by insertIntoCache(PKSyncObject); both branches stamp the user id only when it is
	 * non-zero.
	 */
	private void addToList(PKList list, DSRecord record, long userId) throws PelteRoException{
		Object thing = record.getThing();
		PKSyncObject obj;
		if (thing instanceof ArrayList) { // more than one object to add
			ArrayList array = (ArrayList)thing;
			Iterator iter = array.iterator();
			while (iter.hasNext()) {
				obj = (PKSyncObject)iter.next();
				//if caching with respect to user, update multi-user field
				if(userId != 0L)
					obj.setSyncUserId(userId);
				list.add(obj);
			}
		} else {  //just add the one object
			obj = (PKSyncObject)thing;
			//if caching with respect to user, update multi-user field
			if(userId != 0L)
				obj.setSyncUserId(userId);
			list.add(obj);
		}		
	}

	/*************************************************/
	/***        CACHE CALLS          ***/
	/*************************************************/


	public void cacheNewData(PKLists pkLists) throws PelteRoException {
		PKList cacheableList = null;
		Iterator i = pkLists.iterator();
		while(i.hasNext()) {
			cacheableList = (PKList)i.next();
			cacheNewData(cacheableList);
		}
	}

	public void cacheNewData(PKList cacheableList) throws PelteRoException {
		if (cacheableList.getCacheable()) 
			cacheNewDataAux(cacheableList);
	}

	public PKLists findCached(PKLists pkLists) throws PelteRoException {
		PKLists cacheHits = new PKLists("CacheHit");
		PKLists cacheMiss = new PKLists("CacheMiss");

		// Returns the empty hit set without touching pkLists, so the caller's lists still hold
		// every requested object.
		if (!Configuration.FrameworkCacheActive.getValue()) {
			return cacheHits ;
		}

		PKList idList = null;
		PKList cacheMissList = null;
		PKList cacheHitList = null;

		Iterator i = pkLists.iterator();
		while(i.hasNext()) {
			idList = (PKList)i.next();

			// An existing hit list matching idList is reused; otherwise one made by generatePKList
			// is added, and the miss list below works the same way.
			cacheHitList = cacheHits.getList(idList);
			if (cacheHitList == null) {
				cacheHitList = PKUtils.generatePKList(idList);
				cacheHits.insertList(cacheHitList);
			}

			cacheMissList = cacheMiss.getList(idList);
			if (cacheMissList == null) {
				cacheMissList = PKUtils.generatePKList(idList);
				cacheMiss.insertList(cacheMissList);
			}

			// Empty or non-cacheable lists skip the lookup and pass whole to the misses, marked
			// non-cacheable.
			if (idList.getCacheable() && (idList.size() > 0)) {
				findCached(idList, cacheHitList, cacheMissList);
			} else {
				cacheMissList.addAll(idList);
				cacheMissList.setCacheable(false);
			}

		}

		// From here the caller's lists hold only the misses, while the hits go back as the return
		// value.
		pkLists.replaceLists(cacheMiss) ;

		return cacheHits;
	}



	public void findCached(PKList idList, PKList cacheHitList, PKList cacheMissList) throws PelteRoException {

		// Repeats the guard of findCached(PKLists) so direct callers of this overload get the same
		// handling.
		if (idList.getCacheable() && (idList.size() > 0)) {
			findCachedAux(idList,cacheHitList,cacheMissList);
		} else {
			cacheMissList.addAll(idList);
			cacheMissList.setCacheable(false);
		}	
	}

	private  boolean insertIntoCache(PKSyncObject pk) throws PelteRoException {		
		long now = System.currentTimeMillis();
		String key = pk.getCacheKey() ;
		if(pk instanceof Account)
		{
			accountIdKeyHash.put(new Long(pk.getId()), key);
		}
		DSRecord rec = new DSRecord(now, key, pk);
		return insertIntoCache(rec);
	}
	
	
	/**
	 * Removes only entries whose key was recorded for the account when it was cached.
	 */
	public void invalidateAccount(Account account) throws PelteRoException
	{
		// If no key was recorded for the account nothing happens; otherwise both the store entry
		// and the id mapping are removed.
		synchronized(this.getClass())
		{
			Long id = new Long(account.getId());
			String key = (String)accountIdKeyHash.get(id);
			if(null != key)
			{
				theStore.remove(key);
				accountIdKeyHash.remove(id);
			}
		}
	}

	/** 
	 * Inserts the record unless its key is already present;
	 * purges half of the entries once the cache grows past MAX_SIZE
	 */
	protected boolean insertIntoCache(DSRecord ds) throws PelteRoException {
		long timeNow = System.currentTimeMillis();

		// An existing key wins: the call returns false and the stored record is left as it was.
		if (theStore.get(ds.getKey()) != null) {
			return false;
		} else {
			theStore.put(ds.getKey(), ds);
		}

		synchronized(theStore) {
			// Worked case: with MAX_SIZE 100, the 101st insert sorts all 101 records and removes
			// the first 50 in sort order, leaving 51.
			if (theStore.size() > MAX_SIZE) {
				log.entry("Cache Purge", "Removing "+ (theStore.size() / 2)+ " entries from cache");
				DSRecord[] ds_arr = theStore.toArray();
				Arrays.sort(ds_arr);
				for (int i =0; i < ds_arr.length / 2; i++) {
					DSRecord rec = ds_arr[i]; //arrays are zero indexed
					if (rec != null) {
						theStore.remove(rec.getKey());
					}
				}
			}
		}
		return true;
	}

	protected DSRecord getDSRecord(String key) throws PelteRoException {
		if (key == null) return null;

		return theStore.get(key);
	}

	
	/**
	 * Overwrites the persisted file without removing from memory
	 */
	public static void persistToFile() {
		// Does nothing unless disk persistence is configured; the file object is made once and
		// then reused by both persist and restore.
		if (!Configuration.FrameworkCachePersistToDisk.getValue()) return;
		if (storePersistFile == null) storePersistFile = new ConfigFile(storePersistFilename);
		theStore.persistToFile(storePersistFile) ;
	}

	/**
	 * Restores from the persisted file and overwrite memory
	 */
	public static void restoreFromFile() {
		if (!Configuration.FrameworkCachePersistToDisk.getValue()) return;
		if (storePersistFile == null) storePersistFile = new ConfigFile(storePersistFilename);
		// Without a saved file the in-memory store is left as it is.
		if (!storePersistFile.exists()) return;
		theStore.restoreFromFile(storePersistFile) ;
	}

}
