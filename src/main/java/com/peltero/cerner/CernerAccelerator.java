package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.DataCachePopulator;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is used to implement data caching of existing transactions.
 * Only the transactions listed in the PopulatorCachedKeyTransactions
 * configuration value are cached.
 */
public class CernerAccelerator extends DataCachePopulator {
    /**
     * Shared by every instance and built once, on first use, from the
     * PopulatorCachedKeyTransactions configuration value. It is never rebuilt, so later
     * configuration changes are not seen. Only the presence of a key matters; the stored value is
     * a placeholder.
     */
    private static HashMap cacheUpdateMap = null;
    /**
     * Maps the full request string to its CernerCacheEntry. It is guarded by this instance's lock.
     */
    private HashMap cacheEntryMap ;
    
    public CernerAccelerator() {
        cacheEntryMap = new HashMap();
    }
    
    /**
     * Lazily builds the set of cacheable transaction names.
     */
    synchronized private static void initializeCacheUpdateMap() {
        // Once the map exists, even if empty, the configuration is not read again.
        if (null != cacheUpdateMap) {
            return;
        }
        cacheUpdateMap = new HashMap();
        String [] keys = Configuration.PopulatorCachedKeyTransactions.getValue();
        // With no configured names the map stays empty, so no transaction is cacheable.
        if (null == keys || keys.length <= 0)
            return;
        // Duplicate names collapse into one entry.
        for (int i = 0; i<keys.length; i++)
            cacheUpdateMap.put(keys[i], "true");            
    }

    /**
     * Invalidate one cache entry whose key contains the transaction name.
     */
    public void invalidateCacheEntry(String transactionName) {
        // Uses the same lock as getResponseToRequest, so a removal cannot interleave with a lookup
        // and insert.
        synchronized(this) {
            // See if the map has an entry that contains the transactionName and
            // remove it from the map, but only remove one entry.
            Iterator i = cacheEntryMap.keySet().iterator();
            String removeKey = null;
            while (i.hasNext()) {
                String key = (String)i.next();
                // Matches a substring of the request string, and a match at index 0 does not
                // count. Only the first hit in HashMap iteration order is removed. A null name
                // removes nothing.
                if (null != transactionName && key.indexOf(transactionName) > 0) {
                   removeKey = key;
                   break;
                }
            }
            
            if (null != removeKey)
                cacheEntryMap.remove(removeKey);
        }
    }

    protected ArrayList getCacheEntries() {
        return super.getCacheEntries();
    }
    public boolean isTransactionCacheable(BackendRequest request) {
        // Must run before the lookup because the map is null until it is initialized.
        initializeCacheUpdateMap();
        String transactionName = request.getTransactionName();
        if (cacheUpdateMap.get(transactionName) == null)
            return false;
        return true;
    }
    /**
     * Returns the cached response for the request, registering a new cache
     * entry with the refresh thread if none exists yet.
     */
    public BackendResponse getResponseToRequest(BackendSession bsess, BackendRequest request)
    throws PelteRoException {
        try {
            Log userLog = bsess.getLog();
            CernerCacheEntry entry = null;
            // Lookup and insert happen under one lock, so two identical concurrent requests share
            // one entry and register it only once with the refresh thread.
            synchronized (this) {    
                String requestString = request.getString();  
                entry = (CernerCacheEntry) cacheEntryMap.get(requestString);
                if ( entry == null)    
                {
                    entry = new CernerCacheEntry(requestString, log,request);
                    cacheEntryMap.put(requestString, entry);    
                    refreshThread.add(entry);
                }
            }
            // Runs outside the lock, so a slow fetch for one request does not block lookups for
            // the others.
            String response = entry.getResponseToRequest(userLog);
            return new XmlMessage(request, response);
        } catch (IOException ex) {
            throw new PelteRoException (ex);
        }
    }
}
