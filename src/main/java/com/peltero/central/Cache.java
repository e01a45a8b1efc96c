/*
 * Each getInstance call returns a new Cache around the SyncEngineCache for the given log and user.
 * withCachingRetrieve splits the requested ids into cache hits and misses and asks the
 * RetrieveData callback only for the misses. It then stores what the callback returns and adds it
 * to the hits.
 */
package com.peltero.central;

import com.peltero.datamodel.PKList;
import com.peltero.datamodel.User;
import com.peltero.syncengine.SyncEngineCache;
import com.peltero.utils.PKUtils;

/**
 * Retrieve of data that is allowed to be cached locally.
 */
public class Cache {

    private SyncEngineCache syncEngineCache;

    private Cache(Log log, User user) {
        this.syncEngineCache = SyncEngineCache.getInstance(log, user);
    }

    public static Cache getInstance(Log log, User user) {
        return new Cache(log, user);
    }

    public static Cache getInstance(Session session) {
        return new Cache(session.getLog(), session.getUser());
    }


    public static interface RetrieveData {
        public abstract PKList getData(PKList cacheMiss) throws PelteRoException;
    }

    public PKList withCachingRetrieve(PKList idList, RetrieveData data) throws PelteRoException {
        PKList cacheHits = PKUtils.generatePKList(idList);
        PKList cacheMiss = PKUtils.generatePKList(idList);

        //Check current cache
        syncEngineCache.findCached(idList, cacheHits, cacheMiss);

        //Retrieve cache misses
        if (cacheMiss.size() > 0) {
            // The callback is not called when every id was found in the cache.
            PKList newData = data.getData(cacheMiss);

            //Synchronize with the cache
            if (newData.size() > 0) {
                syncEngineCache.cacheNewData(newData);
                // The result is the cached hits followed by the fetched items; any id the callback
                // does not return is absent from it.
                cacheHits.addAll(newData);
            }
        }

        return cacheHits;
    }

}
