package com.peltero.backenddatahandler;

import com.peltero.central.Cache;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.syncengine.SyncEngineCache;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;

/**
 * Class that gets started by the Mobilizer to populate caches at regular
 * intervals.
 */
public abstract class DataCachePopulator extends CachePopulator
{

    /**
     * initial cache flag.
     */
    public static boolean createInitialCache = true;

    /**
     * Remove a cached transaction
     */
    public void invalidateCacheEntry(String transactionName)
    {
    }

    /**
     * Builds the patient, account and personnel cache entry when
     * the initial cache is to be created.
     */
    protected synchronized ArrayList getCacheEntries()
    {
        ArrayList entries = new ArrayList();

        // This static flag is read while the superclass constructor runs. Changes after
        // construction have no effect on that instance. When it is false, the thread has no
        // entries, yet each pass still counts as a success.
        if (createInitialCache)
        {
            // All three lists share one entry, so they are refreshed together in order under a
            // single login.
            entries.add(new DataCacheEntry("PatientAccountPersonnel",
                                           new ListHandler[]{
                        new RefreshPatients(),
                        new RefreshAccounts(),
                        new RefreshPersonnel(),
                }));
        }
        return entries;
    }

    /**
     * getDataList casts idList, so getPatientIdList must return a PatientList. The account and
     * personnel handlers follow the same rule.
     */
    static class RefreshPatients implements ListHandler
    {
        public PKList getDataList(Log log, Backend beData, User fakeUser, PKList idList,
                                  SemanticStack ss)
                throws PelteRoException
        {
            return beData.getPatientList(fakeUser, (PatientList) idList, ss);
        }

        public PKList getIdList(Log log, Backend beData, User fakeUser, SemanticStack ss)
                throws PelteRoException
        {
            return beData.getPatientIdList(fakeUser, ss);
        }
    }


    static class RefreshAccounts implements ListHandler
    {
        public PKList getDataList(Log log, Backend beData, User fakeUser, PKList idList,
                                  SemanticStack ss)
                throws PelteRoException
        {
            return beData.getAccountListPrepersonalization(
                    fakeUser,
                    (AccountList) idList,
                    ss);
        }

        public PKList getIdList(Log log, Backend beData, User fakeUser, SemanticStack ss)
                throws PelteRoException
        {
            return beData.getAccountIdList(fakeUser, ss);
        }
    }


    static class RefreshPersonnel implements ListHandler
    {
        public PKList getDataList(Log log, Backend beData, User fakeUser, PKList idList,
                                  SemanticStack ss)
                throws PelteRoException
        {
            return beData.getPersonnelList(fakeUser, (PersonnelList) idList, ss);
        }

        public PKList getIdList(Log log, Backend beData, User fakeUser, SemanticStack ss)
                throws PelteRoException
        {
            return beData.getPersonnelIdList(fakeUser, ss);
        }
    }

    /**
     * This is the "default" implementation of an entry used to simply
     * retrieve data for a list of patients at regular intervals.
     */
    static class DataCacheEntry implements CacheRefreshThread.CacheEntry
    {
        public static final String LOG_PREFIX = "DataCacheEntry";

        /**
         * The time after the last refresh at which point the cache might have expired.
         */
        private long cacheExpireTime = Long.MIN_VALUE;

        /**
         * The time between cache refreshes. The first cache refresh occurs immediately upon startup.
         */
        private int cacheRefreshInterval = 10 * 60 * 1000; // default is 10 minutes

        private ListHandler[] listHandlers;

        private String name;


        DataCacheEntry(String name, ListHandler[] listHandlers)
        {
            this.name = name;
            this.listHandlers = listHandlers;
            // The configured value replaces the 10-minute default and is in milliseconds.
            cacheRefreshInterval = Configuration.PopulatorRefreshInterval.getValue();
        }

        /**
         * @return true the first time the cache entry is processed
         *         and every time the refresh interval has passed
         *         since the last successful refresh.
         */
        public boolean needsRefreshing() throws PelteRoException
        {
            // The expire time moves forward only after every handler succeeds, so a failed entry
            // is retried the next time the cycle reaches it.
            return System.currentTimeMillis() > cacheExpireTime;
        }

        /**
         * Method responsible for refreshing the cache.  Each list handler
         * is asked for its key list and data list according to the session
         * it is provided.  The latter (data) is added to the cache only if not already present.
         */
        public synchronized void refresh(CacheRefreshThread thread, SemanticStack ss)
                throws PelteRoException
        {
            Backend backend = null;
            ListHandler listHandler = null;
            // login sits outside the try, so a login failure goes straight to the refresh thread;
            // login logs out its own session before throwing.
            backend = login(thread, ss);
            // The log is read after login because login may replace the thread's log.
            Log log = thread.getLog();
            log.debugln(Log.BACKEND, 1,
                        "DataCachePopulator: refresh");

            try
            {
                // The first handler to throw skips the ones after it, and the whole entry is
                // retried later.
                for (int i = 0; i < listHandlers.length; i++)
                {
                    listHandler = listHandlers[i];

                    handleNewKeys(log, log.getUser(), backend, listHandler, ss);
                }

                // Call method to generate a file with sync engine cache.
                if (Configuration.FrameworkCachePersistToDisk.getValue())
                {
                    // Attempt to persist sync engine cache
                    log.debugln(Log.BACKEND, 1,
                                "CachePopulator: attempting to persist sync engine cache");
                    SyncEngineCache.persistToFile();
                    log.debugln(Log.BACKEND, 1,
                                "CachePopulator: back from persist sync engine cache");
                    log.flush();
                }
                // If all list handlers handle key list succesfully,
                // set the expire time into the future.
                cacheExpireTime = System.currentTimeMillis() + cacheRefreshInterval;
            }
            catch (PelteRoException e)
            {
                log.entry(LOG_PREFIX,
                          "DataCacheEntry- invalid response not cached: " + name
                          + ": " + e.getMessage());
                // The exception stops here, so the refresh thread still sees a success.
                e.printStackTrace();
            }

            // Runs after both success and a caught PelteRoException.
            logout(log, backend);

        }

        /**
         * Method responsible for handling the keys list for each refresh.  The dataList associated
         * with the current key set either already exists in the cache (and has not yet expired or
         * changed) or will be created by the mid tier (and added to the cache).
         */
        public void handleNewKeys(final Log log,
                                  final User cacheUser, final Backend backend,
                                  final ListHandler listHandler, final SemanticStack ss)
                throws PelteRoException
        {
            if (listHandler == null)
            {
                return;
            }
            Cache cache = Cache.getInstance(log, cacheUser);

            PKList idList = listHandler.getIdList(log, backend, cacheUser, ss);

            log.debugln(Log.BACKEND, 4,
                        "DataCacheEntry-keys: " + idList);
            log.flush();

            // This will use the cache already present. If not present, execute the code in
            // "getData" below.

            final SemanticStack ssp = ss;

            // idList from the handler is both the cache key and what getData receives.
            cache.withCachingRetrieve(idList, new Cache.RetrieveData()
            {
                public PKList getData(PKList idList) throws PelteRoException
                {
                    log.debugln(Log.BACKEND, 4,
                                "DataCacheEntry- new: " + idList);
                    PKList dataList = listHandler.getDataList(log, backend, cacheUser, idList, ssp);
                    log.debugln(Log.BACKEND, 4,
                                "DataCacheEntry- caching: " + dataList);
                    return dataList;
                }
            });

            log.flush();
        } // handleNewKeys

        /**
         * @return the authenticated Backend
         */
        private static synchronized Backend login(CacheRefreshThread thread, SemanticStack ss)
                throws PelteRoException
        {
            Session session = null;
            Log log = thread.getLog();

            // Reuse the log if it was started today; otherwise switch to a new log.

            if (log.getStartTime().toDateString().equals(PKTimestamp.now().toDateString()))
                session = Mobilizer.getInstance().createWebSession(thread.getLog(), thread.getLog().getUser());
            else
            {
                session = Mobilizer.getInstance().createWebSession(thread.getLog().getLogToDb(), thread.getLog().getUser());

                log = session.getLog();

                // Later calls to thread.getLog() return this new log.
                thread.resetLog(log);
            }

            Backend beData = BERepository.getInstance().createBackend(session);

            // Fail if the login did not succeed.
            Status status = beData.getAuthenticationStatus(log.getUser(), ss);

            if (!status.isSuccess())
            {
                // Detach the log before logging out.
                session.setLog(null);
                try
                {
                    session.logout();
                }
                catch (PelteRoException e)
                {
                }
                throw new PelteRoException(
                        "DataCacheEntry- Login failed "
                        + status.getDescription());
            }

            beData.getUserInfo(log.getUser(), ss);

            return beData;
        } // login

        /**
         * logout.
         *
         * @param log The log under which the logout is done.
         * @param beData The Backend to log out from.
         */
        void logout(Log log, Backend beData)
        {
            Session session = beData.getSession();

            if (session != null)
            {
                // Detach the log before logging out.
                session.setLog(null);
                try
                {
                    session.logout();
                }
                catch (PelteRoException e)
                {
                }
            }
        }

        public String toString()
        {
            return "DataCacheEntry: " + name + " "
                   + "Listhandlers size: " + listHandlers.length
                   + " refresh interval: " + cacheRefreshInterval
                   + " expire time diff: " + (cacheExpireTime - System.currentTimeMillis());
        }
    } // DataCacheEntry

    /**
     * The id list is fetched first, and getDataList receives the ids the cache asks for. Each
     * implementation casts those ids to its own list type.
     */
    interface ListHandler
    {
        /**
         * Handles key list.
         *
         * @param log The log to handle key list under.
         * @param beData The Backend to handle key list under.
         * @param user The User for the session
         * @param ss The semantic stack to handle key list under.
         */
        PKList getIdList(Log log, Backend beData, User user, SemanticStack ss)
                throws PelteRoException;

        /**
         * Handles data list.
         *
         * @param log The log used to handle data list.
         * @param beData The Backend used to handle data list.
         * @param fakeUser The User for the session
         * @param idList The key list.
         * @param ss The semantic stack used to handle data list.
         */
        PKList getDataList(Log log, Backend beData, User fakeUser, PKList idList,
                           SemanticStack ss)
                throws PelteRoException;
    }

} // DataCachePopulator
