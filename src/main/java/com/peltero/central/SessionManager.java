package com.peltero.central;

import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PLogClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Manages the HttpSession put onto web sessions to tell the server
 * to invalidate it.
 *
 */
public class SessionManager
{
    private static final String SESSION_ATTRIBUTE = "pk.session";

    private static SessionManager instance = new SessionManager();

    private boolean sessionsLogToTable = true;
    /**
     * Weak keys let a session drop out once nothing else references it; every access synchronizes
     * on this map.
     */
    private WeakHashMap managedSessions = new WeakHashMap();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Start the manager.
     */
    void initialize(Log log) throws PelteRoException
    {
        // Each call starts another reaper; as a daemon thread it does not keep the JVM running.
        Thread sessionReaper = new SessionReaper(log);
        sessionReaper.setDaemon(true);
        sessionReaper.start();
    }

    /**
     * Create a new session using a given factory.
     */
    public Session createSession(HttpServletRequest request, SessionFactory factory, String username)
        throws PelteRoException
    {
        Session session = factory.createSession(sessionsLogToTable, username);
        // Without a request, the session is neither bound to an HttpSession nor registered, so no
        // timeout or reaper check applies to it.
        if (request != null)
        {
            HttpSession httpSession = request.getSession(true);
            int inactiveInterval = com.peltero.utils.Configuration.SessionInactive.getValue();
            // The servlet API takes this value in seconds; a negative value means the HttpSession
            // never expires.
            httpSession.setMaxInactiveInterval(inactiveInterval);
            // The wrapper ends this session when the attribute is unbound, including on
            // invalidation or expiry.
            httpSession.setAttribute(SESSION_ATTRIBUTE, new SessionTimeoutWrapper(session));
            if (session.isManagedSession()) {
                synchronized(managedSessions) {
                    // Only managed sessions are tracked, and the base Session answers false.
                    managedSessions.put(session, "dummy"); // will be reaped if no longer referenced
                }
            }
        }
        return session;
    }

    /**
     * Find an existing session, if it exists and hasn't been destroyed.
     */
    public Session getSession(HttpServletRequest request)
    {
        HttpSession httpSession = request.getSession(false);
        if (httpSession == null)
            return null;
        SessionTimeoutWrapper wrapper = (SessionTimeoutWrapper)
                httpSession.getAttribute(SESSION_ATTRIBUTE);
        if (wrapper == null)
            return null;
        // Null once the session has been ended through endSession() or an unbind.
        return wrapper.session;
    }

    public void endSession(HttpServletRequest request, Session session)
    throws PelteRoException
    {
        HttpSession httpSession = null;
        try
        {
            if (request != null)
            {
                httpSession = request.getSession(false);
                if (httpSession != null)
                {
                    // only detach the wrapper if it holds the session being ended
                    SessionTimeoutWrapper wrapper = (SessionTimeoutWrapper)
                        httpSession.getAttribute(SESSION_ATTRIBUTE);
                    // Clearing the wrapper first makes the invalidate() below unbind it without
                    // calling timeout() or ending the session a second time.
                    if (wrapper != null && session == wrapper.session) {
                        wrapper.session = null;
                    }
                }
            }
        } finally {
            try {
                // Nested finally blocks make endSession(session) run even if invalidate() throws,
                // for example on an HttpSession that is already invalidated.
                if (httpSession != null) httpSession.invalidate();
            } finally {
                endSession(session);
            }
        }
    }

    /**
     * Shut down a given session, regardless of who thinks they own it.
     */
    private void endSession(Session session) throws PelteRoException
    {
        if (session == null) return;

        try {
            // The session is removed from the managed set even if logout() throws.
            session.logout();
        } finally {
            removeSession(session);
        }
    }

    private void removeSession(Session session) {
        synchronized(managedSessions) {
            managedSessions.remove(session);
        }
    }


    private ArrayList getManagedSessions() {
        synchronized(managedSessions) {
            // A copy lets the reaper work without holding the lock, while entries can still vanish
            // from the weak map.
            return new ArrayList(managedSessions.keySet());
        }
    }

    /**
     * Object that listens for unbinding of itself and relays that to the main manager.
     */
    class SessionTimeoutWrapper implements HttpSessionBindingListener
    {
        private Session session;

        SessionTimeoutWrapper(Session session) {
            this.session = session;
        }

        public void valueUnbound(HttpSessionBindingEvent event)
        {
            // The field is cleared before the session is ended, so a repeated unbind does nothing.
            Session session = this.session;
            this.session = null;
            if (session != null)
            {
                try {
                    session.timeout();
                    endSession(session);
                } catch (PelteRoException ex) {
                    // valueUnbound cannot throw checked exceptions, so the failure is rethrown
                    // unchecked, carrying only its message.
                    throw new RuntimeException(ex.getMessage());
                }
            }
        }

        public void valueBound(HttpSessionBindingEvent event)
        {
            // no-op
        }
    }

    /**
     * Check for any obsolete sessions.
     */
    static class SessionReaper extends Thread
    {
        /**
         * 30 minutes, which is 1,800,000 ms.
         */
        private static long TX_STAY_ALIVE_INTERVAL = 30 * 60 * 1000;
        /**
         * Configured in seconds and read once when the class loads; a setting of 60 gives 60000
         * ms.
         */
        private static int REAP_INTERVAL = Configuration.SessionReaperInterval.getValue() * 1000;
        private PLogClient logClient = new PLogClient();
        private Log log;

        public SessionReaper(Log log) {
            super("SessionReaper");
            this.log = log;
        }

        public void run()
        {
            try
            {
                run1();
            }
            catch (Throwable ex)
            {
                // Once run1() exits, this thread does no further reaping.
                ex.printStackTrace();
            }
        }

        private void run1() throws InterruptedException, RuntimeException
        {
            log.entry("Start Session Reaper",
                "SessionManager: session reaper thread starting, interval is " + REAP_INTERVAL);

            // create a long lived transaction.
            Transaction tx = null;
            long txStartTime = 0;

            long count = 1;
            while (true)
            {
                // count starts at 1, so the first heartbeat prints on the 30th pass and then on
                // every 30th pass after it.
                if ((count++ % 30) == 0) {
                    System.out.println(new Date() + " Mobilizer session reaper heartbeat");
                }

                ArrayList sessions = instance.getManagedSessions();

                // Make sure long-lived tx is alive
                if (tx != null && System.currentTimeMillis() - txStartTime > TX_STAY_ALIVE_INTERVAL) {
                    tx.abort(); // doesn't matter since we never modify the db in this tx
                    tx = null;
                }
                // Taken before the list is drained and used only in the debug message.
                int size = sessions.size();
                while (sessions.size() > 0)
                {
                    Session session = (Session) sessions.remove(0);
                    if (session == null)
                        continue;
                    try
                    {
                        // The transaction is opened only when a session needs checking, and it is
                        // reopened after the stay-alive interval has discarded it.
                        if (tx == null) {
                            tx = new Transaction();
                            tx.start();
                            txStartTime = System.currentTimeMillis();
                        }

                        concurrentSyncCheck(tx, session, size);
                    }
                    catch (Exception ex)
                    {
                        // One failing session does not stop the checks on the others.
                        ex.printStackTrace();
                        // continue
                    }
                }
                Thread.sleep(REAP_INTERVAL);
            }
        }

        private void concurrentSyncCheck(Transaction tx, Session session, int size) throws PelteRoException {
            // already logged out - go no further
            if (!session.isLoggedIn())
                return;

            Log log = session.getLog();

            if (log == null)
                return;

            long thisId = log.getId();

            // we are sometimes called before the log entry is written
            // to log db, or PDA has not been assigned an id
            if (thisId <= 0)
                return;

            User user = session.getUser();

            if (user == null)
                return;

            // again, could be called with partial/invalid data
            if (user.getIdNoException() <= 0)
                return;

            // look for log id with most recent log_id and was synchronizing.
            long latestId = logClient.getMostRecentSyncLogId(tx, user);
            // Committed after each query, so the same transaction object can serve the next
            // session.
            tx.commit();

            log.debugln(Log.CONTROL, 1, "Session Reaper: examining session "+thisId+" (total sessions: "+size+", latestId: "+latestId+")");

            // if any hit, cause our threads to abort, leaving the user able to relogin.
            if (latestId != 0 && latestId > thisId)
            {
                // A newer sync log id for this user means another session has started syncing, so
                // the older session is aborted.
                killSession(latestId, session, log);
            }
        }

        /**
         * The session leaves the managed set right after the kill thread starts, so it is not
         * examined again; abort() leaves isLoggedIn unchanged.
         */
        private void killSession(final long latestId, final Session session, final Log log)
        {
            Runnable runnable = new Runnable() {
                public void run()
                {
                    String message = "Another session (" + latestId +
                        ") has interrupted this sync";
                    if (log != null) {
                        log.fatal(null, message, null, true);
                    }
                    // write a log entry too
                    log.entry("Session Reaper Kill", message);
                    session.abort(message);
                }
            };

            // Start the kill in a thread
            Thread thread = new Thread(runnable);
            // abort() kills the update transaction, so it runs on its own thread and the reaper
            // loop does not wait for it.
            thread.start();

            // Never to be seen again.
            instance.removeSession(session);
        }
    }

    /*
     * Determine if the user with given username have opened any session
     */
    public boolean isUserLoggedIn  (String username) throws PelteRoException {
	// Only sessions still in the managed set count, and names must match exactly, including case.
	synchronized(managedSessions) {
    		Iterator iter = managedSessions.keySet().iterator();
    		while (iter.hasNext()) {
    			Session sess = (Session)iter.next();
    			User u = sess.getUser();
    			if (u != null) {
    				String un = u.getUserName();
    				if (un != null && un.equals(username)) {
    					return true;
    				}
    			}
    		}
    		// if no session found for the current username, return false
    		return false;
        }
    }

}
