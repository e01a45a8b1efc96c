package com.peltero.siemens;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.CachePopulator;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.utils.Configuration;

import java.io.IOException;
import java.util.Date;

/**
 * An entry in the cache.  Each transactionName corresponds to an entry in
 * the cache.  This class works with the CachePopulator.CacheRefreshThread class
 * to refresh entries in the cache asynchronously.
 * Each entry has an interval at which it needs to be refreshed, and
 * is responsible for refreshing itself.  This just calls the
 * transport's getResponseToRequest() function to grab the
 * new data.
 *
 */

class SiemensCacheEntry implements com.peltero.backenddatahandler.CachePopulator.CacheRefreshThread.CacheEntry
{
    public static final String LOG_PREFIX = "SiemensAccelerator";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int; the constructor replaces it
     * with the configured interval.
     */
    public static int DEFAULT_REFRESH_INTERVAL = 24 * 3600 * 1000;

    private String transactionName;
    private BackendRequest request;

    private String currentResponse = null;
    private String runResponse = null;
    /**
     * Starts at Long.MAX_VALUE so needsRefreshing() stays false until a first accepted response
     * sets a real expiry; an entry that has never succeeded is never picked for background
     * refresh.
     */
    private long cacheExpireTime = Long.MAX_VALUE;

    private BackendRequest securityLoginRequest;
    private BackendRequest securityLogoutRequest;
    private int cacheRefreshInterval = DEFAULT_REFRESH_INTERVAL;

    SiemensCacheEntry(String transactionName, Log log,
                      BackendRequest request) throws PelteRoException
    {
        this.transactionName = transactionName;
        this.request = request;
        log.getUser().getUserName();
        log.getUser().getPassword();
        Mobilizer.getInstance().getDomain();
        this.cacheRefreshInterval =
            Configuration.PopulatorRefreshInterval.getValue();

        securityLoginRequest = new SiemensMessage("SecurityLogin",0L,"");
        securityLoginRequest.setUrl(BERepository.getInstance().getBEUrl());

        securityLogoutRequest = new SiemensMessage("SecurityLogout",0L,"");
        securityLogoutRequest.setUrl(BERepository.getInstance().getBEUrl());

    }

    public boolean needsRefreshing()
    {
        return System.currentTimeMillis() > cacheExpireTime;
    }

    public synchronized void refresh(
        CachePopulator.CacheRefreshThread thread, SemanticStack ss)
        throws PelteRoException
    {
        Log log = thread.getLog();
        try
        {
            // Clearing runResponse makes getResponseToRequestAux go to the backend instead of
            // returning this run's earlier result; currentResponse is kept so readers keep getting
            // data and a failed fetch can fall back to it.
            runResponse = null;
            getResponseToRequestAux(log);
        }
        catch(Exception e)
        {
            // Any failure, including runtime exceptions, reaches the refresh thread as a
            // PelteRoException.
            throw new PelteRoException(e);
        }
    }

    /**
     * One transport is shared by every entry.
     */
    static private OpenLinkTransport transport = new OpenLinkTransport();

    public String getResponseToRequest(Log userLog)
        throws PelteRoException, IOException
    {
        // Read without the lock; this class never sets currentResponse back to null, so once
        // filled only the background refresh contacts the backend.
        String response = currentResponse;
        if (response == null)
        {
            response = getResponseToRequestAux(userLog);
        }
        else
        {
            userLog.debugln(Log.BACKEND, 3,
                LOG_PREFIX
                + ": using cached: "
                + transactionName
                + ": next refresh: "
                + new Date(cacheExpireTime));
        }
        return response;
    }

    /**
     * Get the data from Siemens for storing in the cache
     *
     * @param log the log file used
     * @return String response of the request
     */
    private synchronized String getResponseToRequestAux(Log log)
        throws PelteRoException
    {
        // A non-null runResponse means this run already fetched; it is returned with no backend
        // call.
        String response = runResponse;

        if (response == null)
        {
            BackendCookie httpCookie = transport.createCookie();
            SiemensMessage beResponse = null;
            // Call BackendRequest and get response
            log.debugln(Log.BACKEND, 5,"Calling "+request);
            // A failure here is outside the try below, so it reaches the caller without falling
            // back to currentResponse.
            beResponse = (SiemensMessage)transport.getResponseToRequest(
                LOG_PREFIX,
                log,httpCookie, request);

            log.debugln(Log.BACKEND, 5,"Got Response "+beResponse);
            try
            {
                if ((beResponse == null) || (beResponse.getMessage()==null))
                {
                    throw new PelteRoException(
                                "Unexpected null response for request "+
                                request.toString());
                }
                System.out.println("beResponse "+beResponse.getString());

                String errCode = beResponse.getMessageErrorCode();
                response = beResponse.getString();

                // Only "AA" and "AE" are accepted and cached; any other code goes to the catch
                // below, which keeps the earlier data and expiry.
                if (!"AA".equals(errCode) && !"AE".equals(errCode))
                {
                    throw new PelteRoException("Bad status from Siemens :"+errCode
                                                     +":");
                }

                // The expiry moves only on an accepted response; with the one-day default, a
                // response at time t expires at t + 86,400,000.
                cacheExpireTime = System.currentTimeMillis() + cacheRefreshInterval;
                log.debugln(
                    Log.BACKEND, 5,
                    "SiemensCachePopulator: caching "
                    + transactionName + ": next refresh: "
                    + new Date(cacheExpireTime));
                // runResponse serves later calls in the same run; currentResponse serves readers
                // between runs.
                runResponse = response;
                currentResponse = response;
            }
            catch (PelteRoException e)
            {
                e.printStackTrace();
                log.entry(LOG_PREFIX,
                    "SiemensCachePopulator: "
                    + "invalid response not cached: " + transactionName);
                // fall back to the last cached response, if any
                if (currentResponse != null)
                {
                    response = currentResponse;
                }
                else
                {
                    // With no earlier cache, the failure is passed on to the caller.
                    throw e;
                }
            }
        }

        return response;
    }

    @Override
    public String toString()
    {
        return "SiemensCacheEntry " + transactionName;
    }
}
