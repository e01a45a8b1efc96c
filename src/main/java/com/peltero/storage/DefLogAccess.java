package com.peltero.storage;

import com.peltero.accessmodel.LogAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.SessionSummaryList;
import com.peltero.persistencemodel.PLogClient;
import com.peltero.persistencemodel.PSessionSummaryClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.web.services.UserService;

/** The default concrete Log access class
 **/
public class DefLogAccess extends DefAccessBase implements LogAccess {

    /**
     * Each instance builds its own log and session-summary clients. They are not shared with other
     * DefLogAccess objects.
     */
    PLogClient logClient = new com.peltero.persistencemodel.PLogClient();
    PSessionSummaryClient sessionClient = new PSessionSummaryClient();

    public DefLogAccess(Session session) {
        super(session);
    }

    /**
     * Find log entries for list of names.
     */
    public LogEntryList findLogEntriesByNameList(String[] nameList, PKTimestamp beginTime, PKTimestamp endTime)
            throws PelteRoException {
        LogEntryList result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = logClient.getListByNameList(trans, nameList, beginTime, endTime);
            trans.end();
            // Clearing trans marks success. The finally block aborts only when start, the query or
            // end() itself threw.
            trans = null;
        } finally {
            // This abort runs while the exception is still propagating, so nothing is returned and
            // the exception reaches the caller unchanged.
            if (null != trans) trans.abort();
        }
        return result;
    }

    /**
     * Find log entries with given name.
     */
    public LogEntryList findLogEntriesByName(String name, PKTimestamp beginTime, PKTimestamp endTime)
            throws PelteRoException {
        LogEntryList result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = logClient.getListByName(trans, name, beginTime, endTime);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
        return result;
    }

    /**
     * Find log entries for last session of given person of the given domain type.
     */
    public LogEntryList findLogEntriesForLastSession(PKPersonnel persnel, String domainType)
            throws PelteRoException {
        LogEntryList result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Unlike the name and time lookups, this query also uses the session this access
            // object was built with.
            result = logClient.getListForLastSession(trans, super.session, persnel, domainType);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
        return result;
    }

    /**
     * Find log entries for session of the given UID.
     */
    public LogEntryList findLogEntriesForSession(long suid) throws PelteRoException {
        LogEntryList result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = logClient.getListForSession(trans, suid);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
        return result;
    }

    /**
     * Create new session summary entries and update old ones
     */
    public void updateSessionSummaries() throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Delegates to the overload taking a transaction, so the same update can also run
            // inside a caller's transaction.
            updateSessionSummaries(trans);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
    }

    /**
     * Create new session summary entries and update old ones
     */
    public void updateSessionSummaries(Transaction trans) throws PelteRoException {
        // Runs in the caller's transaction. The caller must have started it and is responsible for
        // ending or aborting it.
        sessionClient.updateSessions(trans);
    }

    /**
     * Returns a count of session summaries for a user
     */
    public long getSessionSummaryCount(String domainType, PKPersonnel person, PKTimestamp start, PKTimestamp end) throws PelteRoException {
        // No initial value is needed: the return is reached only after the count call has assigned
        // result.
        long result;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = sessionClient.countSessionsForUser(trans, person, domainType, start, end);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
        return result;
    }

    /**
     * Returns a count of all session summaries
     */
    public long getSessionSummaryCount(String org, PKTimestamp start, PKTimestamp end) throws PelteRoException {
        long result;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Summaries are brought up to date before counting, so the total includes sessions not
            // yet summarised. The per-user count above does no such refresh. If the count fails,
            // the update is aborted along with it.
            sessionClient.updateSessions(trans);
            result = sessionClient.countAllSessions(trans, org, start, end);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
        return result;
    }

    /**
     * Find all users session summary objects for given date range.
     */
    public SessionSummaryList findAllSessions(String domainType, PKTimestamp startTime, PKTimestamp endTime) throws PelteRoException {
        SessionSummaryList result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = sessionClient.generateAllSessions(trans, domainType, startTime, endTime);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) trans.abort();
        }
        return result;
    }

    /**
     * Find session summary objects for given department and date range.
     * @pre department is a known database Department object.
     */
    public SessionSummaryList findSessionsForDepartment(Department department, String domainType, PKTimestamp startTime,
                                                        PKTimestamp endTime, SemanticStack semanticStack) throws PelteRoException {
        SessionSummaryList result = null;
        Transaction trans = null;

        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            // In order to do this, we need to get a list of PKPersonnel
            // objects based in the given department:
            com.peltero.web.services.UserService userService = new com.peltero.web.services.UserService();

            // The department's personnel are looked up through UserService with this session, not
            // through trans.
            PKPersonnelList personnelList = userService.getListByDepartment(super.session, department, semanticStack);

            // Now we can simply call the findSessionsForUserList method
            result = findSessionsForUserList(personnelList, domainType, startTime, endTime);

            // The findSessionsForUserList call above takes its own pooled transaction. So two
            // transactions are held at once here, and trans does not cover that query.
            trans.end();
            trans = null;
        } finally {
            if (trans != null) trans.abort();
        }
        return result;
    }

    /**
     * Find session summary objects for given list of users and date range.
     * @pre persnelList is a list of valid PKPersonnel objects
     */
    public SessionSummaryList findSessionsForUserList(PKPersonnelList persnelList, String domainType, PKTimestamp startTime,
                                                      PKTimestamp endTime) throws PelteRoException {
        SessionSummaryList result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // The work is done by the transaction-taking overload, which callers with an open
            // transaction can use directly.
            result = findSessionsForUserList(trans, persnelList, domainType, startTime, endTime);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
        return result;
    }

    /**
     * Find session summary objects for given list of users and date range.
     * @pre persnelList is a list of valid PKPersonnel objects
     */
    public SessionSummaryList findSessionsForUserList(Transaction trans, PKPersonnelList persnelList, String domainType, PKTimestamp startTime,
                                                      PKTimestamp endTime) throws PelteRoException {
        SessionSummaryList result = null;
        // Runs in the caller's transaction and neither starts nor ends it.
        result = sessionClient.generateSessionsForUserList(trans, persnelList, domainType, startTime, endTime);
        return result;
    }

    /**
     * Find users session summary objects for given date range.
     * @pre persnel is a known database object.
     */
    public SessionSummaryList findSessionsForUser(PKPersonnel persnel, String domainType, PKTimestamp startTime, PKTimestamp endTime)
            throws PelteRoException {
        SessionSummaryList result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = findSessionsForUser(trans, persnel, domainType, startTime, endTime);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) trans.abort();
        }
        return result;
    }

    /**
     * Find session summary objects for given user and date range.
     * @pre persnel is a valid PKPersonnel object
     */
    public SessionSummaryList findSessionsForUser(Transaction trans, PKPersonnel persnel, String domainType, PKTimestamp startTime,
                                                  PKTimestamp endTime) throws PelteRoException {
        SessionSummaryList result = null;
        // Runs in the caller's transaction and neither starts nor ends it.
        result = sessionClient.generateSessionsForUser(trans, persnel, domainType, startTime, endTime);
        return result;
    }

    /**
     * Gets a persnel objects HH battery level (if any)
     */
    public int getHHBatteryLevel(PKPersonnel persnel)
            throws PelteRoException {
        int result;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // As with the other primitive and timestamp results, result is assigned before any
            // return is reached.
            result = logClient.getHHBatteryLevel(trans, persnel);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) trans.abort();
        }
        return result;

    }

    /**
     * Gets a persnel objects HH memory level (if any)
     */
    public int getHHMemoryLevel(PKPersonnel persnel)
            throws PelteRoException {
        int result;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = logClient.getHHMemoryLevel(trans, persnel);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) trans.abort();
        }
        return result;

    }

    /**
     * Gets the last HH sync time
     */
    public PKTimestamp getLastSyncTime(PKPersonnel persnel)
            throws PelteRoException {
        PKTimestamp result;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = logClient.getLastSyncTime(trans, persnel);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) trans.abort();
        }
        return result;

    }

    /**
     * Gets a persnel objects last web session time
     */
    public PKTimestamp getLastWebSessionTime(PKPersonnel persnel)
            throws PelteRoException {
        PKTimestamp result;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Like the last-session lookup, this query also passes this object's session.
            result = logClient.getLastWebSessionTime(trans, super.session, persnel);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) trans.abort();
        }
        return result;

    }

}
