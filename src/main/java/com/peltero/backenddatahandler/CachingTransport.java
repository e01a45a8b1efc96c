/*
 * Routes backend requests either to a caching populator or to a transport of record, both classes
 * named in configuration and created reflectively through their no-argument constructors when this
 * transport is built. Each request is first offered to the populator's cacheability test:
 * cacheable ones are answered by the populator, and the rest, along with every cookie creation, go
 * to the transport. Cache loading and single-entry invalidation are passed straight to the
 * populator.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

/**
 * I accelerate Backend requests using a caching strategy.
 */
public class CachingTransport implements BECommunication
{
    /**
     * Transport of record
     */
    private BECommunication beTransport;

    /**
     * {@link CachePopulator} for cacheable transactions
     */
    private CachePopulator accelerator;

    CachingTransport() throws PelteRoException
    {
        try
        {
            beTransport = (BECommunication) Configuration.BackendTctTransport.getValue().newInstance();
            // Creating the populator runs its constructor, which starts its daemon refresh thread
            // right away.
            accelerator = (CachePopulator) Configuration.BackendTctCachePopulator.getValue().newInstance();
        }
        catch (InstantiationException ex)
        {
            throw new PelteRoException(ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new PelteRoException(ex);
        }
    }

    /**
     * @see BECommunication#loadCache()
     */
    public void loadCache() throws PelteRoException
    {
        // The populator's boolean result is dropped, so a failed refresh does not reach the caller
        // as an error.
        accelerator.loadCache();
    }

    /**
     * @see BECommunication#invalidateCacheEntry(String)
     */
    public void invalidateCacheEntry(String transactionName) throws PelteRoException
    {
        accelerator.invalidateCacheEntry(transactionName);
    }

    /**
     * @see BECommunication#invalidateAllCacheEntries()
     */
    public void invalidateAllCacheEntries() throws PelteRoException
    {

    }

    /**
     * @see BECommunication#getResponseToRequest(BackendSession, BackendRequest)
     */
    public BackendResponse getResponseToRequest(BackendSession bsess,
                                                BackendRequest request)
            throws PelteRoException
    {
        if (accelerator.isTransactionCacheable(request))
        {
            return accelerator.getResponseToRequest(bsess, request);
        }
        else
        {
            return beTransport.getResponseToRequest(bsess, request);
        }
    }

    /**
     * @see BECommunication#createCookie()
     */
    public BackendCookie createCookie()
    {
        return beTransport.createCookie();
    }
}
