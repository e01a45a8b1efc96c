/*
 * Serves cacheable backend requests from one SiemensCacheEntry per transaction name, creating the
 * entry on the first request and handing it to the refresh thread, then wrapping its response
 * string in a SiemensMessage. A static name set, filled on first use, decides which transactions
 * are cacheable. Entries live in a per-instance map guarded by the instance lock, and
 * invalidateCacheEntry drops one by substring match on its key.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.DataCachePopulator;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SiemensCachePopulator extends DataCachePopulator
{
    /**
     * Shared by all instances and left null until isTransactionCacheable first calls
     * initializeCacheUpdateMap.
     */
    private static HashMap cacheUpdateMap = null;

    private HashMap cacheEntryMap = new HashMap();

    // Initialize the hash map needed for transaction caching.
    
    private synchronized static void initializeCacheUpdateMap() {
        // Checked inside the synchronized static method, so concurrent first callers fill the map
        // only once.
        if ( null == cacheUpdateMap ) {
            cacheUpdateMap = new HashMap();

            cacheUpdateMap.put("PROFILE-UNLOAD-PROVIDER", "true");
            cacheUpdateMap.put("SUPER-CENSUS-INQUIRY-DISCHARGED", "true");
            cacheUpdateMap.put("SUPER-CENSUS-INQUIRY-IA", "true");
            cacheUpdateMap.put("PATIENT-PIDX-UNLOAD", "true");
        }
    };
    
	protected ArrayList getCacheEntries()
	{
		return new ArrayList();
	}
   /* this function is used to invalidate the first entry in the cache whose
    * key contains the given transaction name.*/
    public void invalidateCacheEntry(String transactionName)
    {
        synchronized (this)
        {
            String removeKey=null;
            // HashMap order is unspecified, so when several keys contain the name, which one is
            // removed is not fixed.
            for (Iterator i = cacheEntryMap.keySet().iterator(); i.hasNext();) {
                String key = (String)i.next();
                // A null name matches no key, so nothing is removed.
                if(null != transactionName && key.indexOf(transactionName) >= 0)
                {
                    removeKey = key;
                    break;
                }
                
            }
            if(null != removeKey)
                cacheEntryMap.remove(removeKey);
        }
    }
    /**
     * Whether the transaction is cacheable or not
     *
     * @param request is the backendRequest
     */
        
    public boolean isTransactionCacheable(BackendRequest request)
    {
        
        initializeCacheUpdateMap();

        String transactionName = request.getTransactionName();
        boolean bol = false;
        // A prefix match, so a name such as PATIENT-PIDX-UNLOAD-2 is cacheable even though only
        // the exact name is in the map.
        if ( transactionName.startsWith("PATIENT-PIDX-UNLOAD")) {
            bol = true;
        } else {
            bol = (cacheUpdateMap.get(transactionName) != null );
        }
        
        System.out.println("transactionName "+transactionName+" isCacheable "+bol);

        return bol;
    }


    public BackendResponse getResponseToRequest(
        BackendSession bsess, BackendRequest request)
        throws PelteRoException
    {
        try
        {
            System.out.println("SiemensCachePopulator getResponseToRequest start");
            Log userLog = bsess.getLog();
            SiemensCacheEntry entry = null;

            // Lookup and insert share one lock, so two concurrent first requests for a transaction
            // create and register a single entry.
            synchronized (this)
            {
                String requestString = request.getString();
                entry = (SiemensCacheEntry)
                    cacheEntryMap.get(request.getTransactionName());
                System.out.println("SiemensCachePopulator getResponseToRequest entry "+entry
						  +" RequestString "+requestString);
                if (entry == null)
                {
                    // The entry is labelled with the full request string, while the map key is the
                    // transaction name.
                    entry = new SiemensCacheEntry(
                        requestString, log, request);
                    cacheEntryMap.put(request.getTransactionName(), entry);
                    refreshThread.add(entry);
                }
            }
            System.out.println(""+new Date()+"Making the actual Call!!!");
            // Runs outside the populator lock, so a slow backend fetch for one transaction does
            // not block lookups for others.
            String response = entry.getResponseToRequest(userLog);
			System.out.println(""+new Date()+"Done Call !!"
							   +response.substring(0,response.length()>256 ?256 :response.length()));
            return new SiemensMessage(request, response);
        }
        catch (IOException ex)
        {
            // Callers see IOException from the entry only as a PelteRoException.
            throw new PelteRoException(ex);
        }
    }

}
