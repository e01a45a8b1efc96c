package com.peltero.backenddatahandler;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.syncengine.SyncEngineCache;
import com.peltero.utils.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class that gets started by the Mobilizer to populate caches at regular
 * intervals.
 */
public abstract class CachePopulator
{

    protected User user;

    protected Log log;

    /**
     * The main data caching thread.
     */
    protected CacheRefreshThread refreshThread;

    /**
     * Get the list of cache entries for the refresh thread, which
     * will actually perform the cache refreshes.
     */
    protected abstract ArrayList getCacheEntries();

    /**
     * Constructor so we can set this up in the mobilizer. Creates
     * and starts the refresh thread.
     */
    protected CachePopulator()
    {
        // The constructor calls the overridable createUser and getCacheEntries before any subclass
        // field initializers have run. Overrides must not rely on the subclass's own instance
        // fields.
        try
        {
            // Create the "user" we'll pretend to be to do the cache refreshes

            user = createUser();
            // The log is tied to the populator user's name, so createUser must succeed before any
            // logging is possible.
            log = new Log(true, user.getUserName());
            log.setUser(user);

            // Create the refresh thread

            refreshThread = new CacheRefreshThread(log, log.getStack());
            // As a daemon, the refresh thread never keeps the JVM running on its own.
            refreshThread.setDaemon(true);

            // Every entry is queued before the thread starts, so the first pass of run sees the
            // full list.
            Iterator iter = getCacheEntries().iterator();
            while (iter.hasNext())
            {
                CacheRefreshThread.CacheEntry entry = (CacheRefreshThread.CacheEntry) iter.next();
                refreshThread.add(entry);
            }

            refreshThread.start();
        }
        catch (PelteRoException e)
        {
            // log is still null here when createUser or the Log constructor threw. A failure is
            // only reported, so the object can exist without a refresh thread.
            if (null != log)
            {
                log.error(e, "Error", "Error starting CachePopulator");
            }
            else
            {
                System.err.println("Error starting CachePopulator: " + e);
            }
        }
    }


    /**
     * Runs the initial cache load through the refresh thread.
     *
     * @return the result of the refresh
     */
    public boolean loadCache() throws PelteRoException
    {
        try
        {
            // This runs refresh on the caller's thread, not the refresh thread. It processes only
            // the next entry in the cycle. It returns false when that refresh threw a
            // PelteRoException.
            if (null == refreshThread)
            {
                throw new PelteRoException("CachePopulator refresh thread was not started.");
            }
            return refreshThread.load();
        }
        catch (InterruptedException e)
        {
            throw new PelteRoException("Trouble loading CachePopulator thread.", e);
        }
    }

    public abstract boolean isTransactionCacheable(BackendRequest requestp);

    /**
     * Get the response to a request.
     */
    public abstract BackendResponse getResponseToRequest(BackendSession bsess,
                                                         BackendRequest requestp)
            throws PelteRoException;

    /**
     * Remove a cached transaction
     */
    public void invalidateCacheEntry(String transactionName)
    {
    }

    /**
     * Create the "user" for doing the cache refreshes.
     */
    protected User createUser() throws PelteRoException
    {
        String username = Configuration.PopulatorUser.getValue();
        String password = Configuration.PopulatorPassword.getValue();
        String domain = Configuration.BackendDomain.getValue();
        // getInstitution queries the backend and throws unless there is exactly one institution.
        LocationSet locationSet = getInstitution().getCachePopulatorSet();
        long[] visitTypes = Configuration.PopulatorVisitTypes.getValue();
        long[] locationGroups = Configuration.PopulatorLocationGroupList.getValue();

        // Now set up the proper profile for it to pre-cache as
        // specified in the configuration

        PlProfile profile = new PlProfile();
        PlDataFilter filt = new PlDataFilter();
        profile.setHplFilter(filt);

        // The profile is attached only if one of the branches below set this flag. A non-null
        // location set with no location list still sets it, but adds no location criteria.
        boolean useProfile = false;

        // When location groups are enabled, the location set is ignored, even if no groups are
        // configured.
        if (Configuration.AppMpiUseLocationGroups.getValue())
        {
            if (locationGroups != null && locationGroups.length > 0)
            {
                useProfile = true;
                long codeSetId = ReferenceDataSetManager.getInstance().lookupId("LocationGroup");

                for (int i = 0; i < locationGroups.length; i++)
                {
                    ReferenceDataValue value = new ReferenceDataValue();
                    value.setId(locationGroups[i]);
                    value.setReferenceDataSetId(codeSetId);
                    filt.addCriterion(value);
                }
            }
        }
        else if (null != locationSet)
        {
            useProfile = true;
            long codeSetId = ReferenceDataSetManager.getInstance().lookupId("Location");
            LocationList locations = locationSet.getLocationList();
            if (null != locations)
            {
                for (Iterator i = locations.iterator(); i.hasNext();)
                {
                    Location loc = (Location) i.next();
                    // This tags the Location objects taken from the institution's set with the
                    // code set id.
                    loc.setReferenceDataSetId(codeSetId);
                    filt.addCriterion(loc);
                }
            }
        }

        // Visit types are added in either location mode.
        if (visitTypes != null && visitTypes.length > 0)
        {
            useProfile = true;
            long codeSetId = ReferenceDataSetManager.getInstance().lookupId("VisitType");

            for (int i = 0; i < visitTypes.length; i++)
            {
                ReferenceDataValue value = new ReferenceDataValue();
                value.setId(visitTypes[i]);
                value.setReferenceDataSetId(codeSetId);
                filt.addCriterion(value);
            }
        }

        User user = new User(username, password, domain);

        // This calls getInstitution a second time, which is another backend query.
        user.setInstitution(getInstitution());

        if (useProfile)
        {
            user.setPlProfile(profile);
        }

        return user;
    }

    protected Institution getInstitution() throws PelteRoException
    {
        PKList list = new PInstitutionClient().getAll();
        // Both zero and several institutions are rejected.
        if (list.size() != 1)
            throw new PelteRoException(
                    "Expected exactly one institution, but found " + list.size());
        return (Institution) list.iterator().next();
    }

    /**
     * The "default" implementation of a thread used to cache
     * data. Simply makes sure each entry is refreshed regularly.
     */
    public static class CacheRefreshThread extends Thread
    {
        /**
         * 45 * 1000 = 45,000 ms between passes.
         */
        public static final int DEFAULT_SLEEP_INTERVAL = 45 * 1000; // 45 sec.

        /**
         * The list of all entries managed by this thread.
         */
        private LinkedList entries = new LinkedList();

        private Log log;

        private SemanticStack ss;

        public CacheRefreshThread(Log log, SemanticStack ssNew)
        {
            this.log = log;

            this.ss = ssNew;
        }

        /**
         * Add the specified entry to the list managed by this
         * thread.
         */
        public synchronized void add(CacheEntry entry)
        {
            entries.addLast(entry);
        }

        public synchronized void resetLog(Log log)
        {
            this.log = log;
        }

        public synchronized Log getLog()
        {
            return log;
        }

        /**
         * Move the first element of the list to the last element,
         * and return it.
         */
        private synchronized CacheEntry cycle()
        {
            // Round robin: with [A, B, C], this returns A and leaves [B, C, A]. An empty list
            // returns null.
            if (entries.size() > 0)
            {
                // Cycle through so we'll eventually get through them all.
                CacheEntry entry = (CacheEntry) entries.removeFirst();
                entries.addLast(entry);
                return entry;
            }
            return null;
        }

        /**
         * Initial load.
         */
        public boolean load() throws InterruptedException
        {
            log.debugln(Log.BACKEND, 1,
                        "CachePopulator: refresh thread running initial load");
            return refresh();
        }

        public void run()
        {
            log.debugln(Log.BACKEND, 1,
                        "CachePopulator: refresh thread starting");

            // Call method to read in sync engine cache from disk.
            if (Configuration.FrameworkCachePersistToDisk.getValue())
            {
                // Attempt to restore sync engine cache
                log.debugln(Log.BACKEND, 1,
                            "CachePopulator: attempting to restore sync engine cache");
                SyncEngineCache.restoreFromFile();
                log.debugln(Log.BACKEND, 1,
                            "CachePopulator: back from restore sync engine cache");
            }

            // The loop ends only when the thread is interrupted.
            while (true)
            {
                try
                {
                    // Move on to the next entry in the list.
                    int sleepInterval = DEFAULT_SLEEP_INTERVAL;

                    // Each pass handles a single entry. With 4 entries, each one is checked about
                    // every 4 × 45 s = 3 minutes, plus refresh time.
                    if (refresh())
                    {
                        try
                        {
                            // A pass counts as successful even when its entry needed no refresh,
                            // or when there were no entries at all.
                            if (!Mobilizer.getInstance().isCacheLoaded())
                                Mobilizer.getInstance().setCacheLoaded();
                        }
                        catch (PelteRoException ex)
                        {
                            throw new PelteRoException("Trouble loading Mobilizer cache", ex);
                        }
                    }

                    // And wait for a little bit before doing another.
                    if (sleepInterval > 0)
                    {
                        Thread.sleep(sleepInterval);
                    }
                }
                catch (InterruptedException ex)
                {
                    // If we get interrupted, assume we should end.
                    return;
                }
                catch (PelteRoException ex)
                {
                    // The error is printed and the loop keeps going, so setCacheLoaded is tried
                    // again on the next successful pass.
                    System.err.println(ex);
                }
            }
        }

        /**
         * @return false if the refresh failed with an exception.
         */
        private boolean refresh()
                throws InterruptedException
        {
            Mobilizer moby = null;
            try
            {
                moby = Mobilizer.getInstance();
                // cycle is synchronized, so load on another thread and run can both take entries
                // without corrupting the list.
                CacheEntry entry = cycle();
                log.debugln(Log.BACKEND, 5,
                            "RefreshThread- entries: " + entries.size() + " " + entry
                            + ": needs refresh: "
                            + (entry == null ? false : entry.needsRefreshing()));
                if (entry != null)
                {
                    if (entry.needsRefreshing())
                    {
                        entry.refresh(this, ss);
                    }
                }
                return true;
            }
            catch (PelteRoException ex)
            {
                if (moby != null)
                {
                    // This records the failure on the Mobilizer, where it is kept alongside the
                    // cache-loaded state.
                    moby.setCacheLoadingThrowable(ex);
                }
                log.error(ex);
                return false;
            }
        }

        /**
         * An entry that the refresh thread refreshes whenever
         * it reports that it needs refreshing.
         */
        public interface CacheEntry
        {
            /**
             * Do it all. You have the log and the data to go with it.
             *
             * If something goes really wrong, then throw.
             */
            void refresh(CacheRefreshThread thread, SemanticStack ss)
                    throws PelteRoException;


            /**
             * @return true the first time the cache entry is processed
             *         and every time the cache entry's cached data
             *         should be retrieved again.
             */
            boolean needsRefreshing() throws PelteRoException;
        }
    }
}
