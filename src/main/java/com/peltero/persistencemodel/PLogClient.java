/*
 * Reads the log table, where rows are grouped into sessions by a shared LOGID. Session lookups
 * pass a MAX match on LOGID to getUnaryField, together with a list of conditions: the user name
 * and a session-type row (NAME "Type", VALUE "WEB" or "HH"). This gives the newest session ID, and
 * the penultimate variant adds a LESS_THAN bound on that ID. The IDs then feed getPLogEntry, which
 * returns one named row such as "Login" or "Battery Level" for times and device readings, or
 * getListForSession, which returns every row of the session. getSyncReports filters a time-bounded
 * batch of rows by name into a report, and getLogIds groups Login rows per LOGID with raw SQL.
 */
package com.peltero.persistencemodel;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.LogEntry;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PLog;
import com.peltero.utils.PKTimestamp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * The PLogClient is a transaction aware, read-only entry point for the Log Table. It provides methods for getting Log
 * entries.
 * </p>
 *
 * @see PClient
 *
 */

public class PLogClient extends PClientReadOnly {

    /**
     * return a PLog object
     *
     */
    public PKPersistentObject generatePersistentObject() {
        // getLogIds also relies on this row type: it passes a PLog to the raw-SQL query and
        // converts each result with generatePKSyncObject and copyFields.
        return new PLog();
    }

    /**
     * return a LogEntryList object, a PKList type for LogEntry objects
     *
     */
    public PKList generatePKList() {
        return new LogEntryList();
    }

    /**
     * return a LogEntry object, a PKSyncObject type
     *
     */
    public PKSyncObject generatePKSyncObject() {
        return new LogEntry();
    }

    /**
     * override empty, not currently used for Logs
     *
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException {
    }

    /**
	 * returns the maximum session ID from the repository database
	 *
	 */
    long getUltimateSessionID(Transaction trans, PLog sessionType, String user) throws PelteRoException {
        // u stays 0 when no row matches, and callers read 0 as "no session"; getListForLastSession
        // relies on this with its sessionId > 0 check.
        long u = 0;
        try {
            PLog max = new PLog();
            max.setValue("LOGID", 0L);
            // select the largest LOGID
            max.setMatchType("LOGID", Const.MAX);
            // The query's conditions are kept apart from max, which only describes the aggregated
            // column; v holds a user-name row and the caller's session-type row.
            Vector v = new Vector();
            PLog entry = new PLog();
            entry.setUserName(user);
            v.add(entry);
            v.add(sessionType);
            // getUnaryField yields a single value, which is cast to Long; null means no row
            // matched.
            Long maxLogID = (Long) PKPersistentObjectBase.getUnaryField(trans, max, v);
            if (maxLogID != null) {
                u = maxLogID.longValue();
            }
        } catch (PKRepositoryException e) {
            // Repository errors are rewrapped so callers only deal with PelteRoException.
            throw new PelteRoException("getUltimateSessionID", e);
        }
        return u;

    }

    /**
     * Get the Login log entry of the penultimate session. For use after sync and in web login.
     *
     *
     */
    public PLog getPenultimateLogEntry(Transaction trans, String sessionType, String user) throws PelteRoException {
        PLog ret = null;
        PLog type = new PLog();
        // The type string is stored with setType here, whereas getSessionType expresses a type as
        // a NAME/VALUE pair.
        type.setType(sessionType);
        try {
            // When the user has fewer than two matching sessions the ID is 0, and the lookup then
            // searches for LOGID 0.
            ret = getPLogEntry(trans, getPenultimateSessionID(trans, type, user), "Login");
        } catch (Exception e) {
            // Exception is caught, not just repository errors, so runtime failures also reach the
            // caller as PelteRoException.
            throw new PelteRoException("getPenultimateLogEntry", e);
        }

        return ret;
    }

    /**
     * Get the session ID of the penultimate session
     *
     *
     */
    private long getPenultimateSessionID(Transaction trans, PLog sessionType, String user) throws PelteRoException {
        long penultimateSessionID = 0;
        try {
            // Two queries are run: first the newest ID, then the largest ID below it; with
            // sessions 12, 15 and 20, ultimate is 20 and the result is 15.
            long ultimate = getUltimateSessionID(trans, sessionType, user);
            PLog max = new PLog();
            max.setValue("LOGID", 0L);
            // select the largest LOGID
            max.setMatchType("LOGID", Const.MAX);
            Vector v = new Vector();
            PLog entry = new PLog();
            // user must be non-null here because it is upper-cased.
            entry.setUserName(user.toUpperCase());
            entry.setValue("LOGID", ultimate);
            // leave out the ultimate session
            entry.setMatchType("LOGID", Const.LESS_THAN);
            v.add(entry);
            v.add(sessionType);
            Long maxLogID = (Long) PKPersistentObjectBase.getUnaryField(trans, max, v);
            if (maxLogID != null) {
                penultimateSessionID = maxLogID.longValue();
            }
        } catch (PKRepositoryException e) {
            throw new PelteRoException("getPenultimateSessionID", e);
        }
        return penultimateSessionID;
    }

    /**
     * returns the session ID for the last web session of the given user. This method assumes that the current sesion has
     * been started.
     *
     *
     */
    public long getLastWebSessionID(Transaction trans, PKPersonnel user, Session session) throws PelteRoException {
        // For the session's own user, the newest WEB session is the one currently running, so the
        // one before it is returned; for anyone else their newest WEB session is already the last
        // finished one. Example: own user with sessions 40 and 41 (current) gives 40.
        return session.getUser().getId() == (user.getId()) ? getPenultimateSessionID(trans, getSessionType("WEB"), user
                .getUserName()) : getUltimateSessionID(trans, getSessionType("WEB"), user.getUserName());
    }

    /**
     * returns the session ID for the HH session of the given user
     *
     *
     */
    public long getLastSyncSessionID(Transaction trans, PKPersonnel user) throws PelteRoException {
        // HH lookups take the newest session as is; no current session is excluded.
        return getUltimateSessionID(trans, getSessionType("HH"), user.getUserName());
    }

    /**
     * Returns a PLog for a given session Type string.
     *
     *
     */
    private PLog getSessionType(String type) throws PelteRoException {
        PLog sessionType = new PLog();
        try {
            // A session type is expressed as a log row with NAME "Type" and VALUE the type, which
            // getUltimateSessionID adds to its conditions.
            sessionType.setValue("NAME", "Type");
            sessionType.setValue("VALUE", type);
        } catch (PKRepositoryException e) {
            throw new PelteRoException("getSessionType", e);
        }
        return sessionType;

    }

    /**
     * returns the DB entry for 1 log given a name and sessionID
     *
     *
     */
    PLog getPLogEntry(Transaction trans, long logID, String name) throws PelteRoException {
        try {
            PLog entry = new PLog();
            // Both LOGID and NAME must match; if several rows match, only the first one in the
            // returned vector is used.
            entry.setValue("LOGID", logID);
            entry.setValue("NAME", name);
            Vector ret = PKPersistentObject.getMatchingPersistentObjects(trans, entry);
            // An empty result becomes null, so every caller null-checks before reading fields.
            if (ret == null || ret.size() <= 0) {
                return null;
            }
            return (PLog) ret.get(0);

        } catch (PKRepositoryException e) {
            throw new PelteRoException("getPLogEntry ", e);
        }
    }

    /**
     * Get the Log entries of the last web or HH session
     *
     *
     */
    public LogEntryList getListForLastSession(Transaction trans, Session session, PKPersonnel user, String type)
            throws PelteRoException {
        long sessionId;
        // The type comparison is case-sensitive: only "WEB" or "HH" is accepted, anything else
        // throws, and a null type fails on equals.
        if (type.equals("WEB")) {
            sessionId = getLastWebSessionID(trans, user, session);
        } else if (type.equals("HH")) {
            sessionId = getLastSyncSessionID(trans, user);
        } else {
            throw new PelteRoIllegalArgumentException(
                    "PLogClient.getListForLastSession: type must be hhsession or websession");
        }
        // A sessionId of 0 means no session was found, and it is answered with an empty list
        // because getListForSession rejects non-positive IDs.
        if (sessionId > 0)
            return getListForSession(trans, sessionId);
        else
            return new LogEntryList();

    }

    /**
     * Get the Log entries fetched by at least one name
     *
     *
     */
    public LogEntryList getListByNameList(Transaction trans, String[] names, PKTimestamp start, PKTimestamp end)
            throws PelteRoException {
        // One NAME match object is built per name and all of them go to getListByMatch together
        // with the time bounds; an empty array gives an empty match vector.
        Vector matches = new Vector(names.length);
        for (int i = 0; i < names.length; i++) {
            PLog match = new PLog();
            match.setValue("NAME", names[i]);
            matches.add(match);
        }
        return (LogEntryList) getListByMatch(trans, matches, start, end);
    }

    /**
       Returns a generic LogEntry list
     *
     */
    public LogEntryList getListByName(Transaction trans, String name, PKTimestamp start, PKTimestamp end)
            throws PelteRoException {
        PLog match = new PLog();
        match.setValue("NAME", name);
        Vector matches = new Vector(1);
        matches.add(match);
        return (LogEntryList) getListByMatch(trans, matches, start, end);
    }

    /**
     * Get the LogEntry list for a given session
     *
     *
     */
    public LogEntryList getListForSession(Transaction trans, long sessionId) throws PelteRoException {
        // Rejects 0, the "no session" value returned by the ID lookups.
        if (sessionId <= 0)
            throw new PelteRoIllegalArgumentException("PLogClient.getListForSession: sessionId must be >0");

        PLog match = new PLog();
        match.setValue("LOGID", sessionId);
        // Only LOGID is matched, with no time bounds or name filter.
        return (LogEntryList) getListByMatch(trans, match);
    }

    /**
     * Get the last web session time
     *
     *
     */
    public PKTimestamp getLastWebSessionTime(Transaction trans, Session session, PKPersonnel user)
            throws PelteRoException {
        PKTimestamp ret = null;
        try {
            // The time comes from the Login row of the last web session; ret stays null when that
            // row is missing.
            PLog l = getPLogEntry(trans, getLastWebSessionID(trans, user, session), "Login");
            if (l != null)
                ret = l.getSyncCreatedTime();
        } catch (Exception e) {
            throw new PelteRoException("getLastWebSessionTime", e);
        }
        return ret;
    }

    /**
     * return the time of the last HH sync
     *
     *
     */
    public PKTimestamp getLastSyncTime(Transaction trans, PKPersonnel user) throws PelteRoException {
        PKTimestamp ret = null;
        try {
            PLog l = getPLogEntry(trans, getLastSyncSessionID(trans, user), "Login");
            if (l != null)
                ret = l.getSyncCreatedTime();
        } catch (Exception e) {
            throw new PelteRoException("getLastSyncSessionTime", e);
        }
        return ret;
    }

    /**
     * return the battery level at the end of the last HH Sync.
     *
     *
     */
    public int getHHBatteryLevel(Transaction trans, PKPersonnel user) throws PelteRoException {
        // -1 means there is no "Battery Level" row; a non-numeric value throws
        // NumberFormatException, which is wrapped in PelteRoException.
        int ret = -1;
        try {
            PLog l = getPLogEntry(trans, getLastSyncSessionID(trans, user), "Battery Level");
            if (l != null)
                ret = Integer.parseInt(l.getValue());
        } catch (Exception e) {
            throw new PelteRoException("getHHBatteryLevel", e);
        }
        return ret;
    }

    /**
     * return the memory level at the end of the last HH Sync.
     *
     *
     */
    public int getHHMemoryLevel(Transaction trans, PKPersonnel user) throws PelteRoException {
        // Same scheme as getHHBatteryLevel: -1 for a missing row, and a failed parse is wrapped.
        int ret = -1;
        try {
            PLog l = getPLogEntry(trans, getLastSyncSessionID(trans, user), "Memory Level");
            if (l != null)
                ret = Integer.parseInt(l.getValue());
        } catch (Exception e) {
            throw new PelteRoException("getHHMemoryLevel", e);
        }
        return ret;
    }

    public long getMostRecentSyncLogId(Transaction trans, PKPersonnel user) throws PelteRoException {
        long u = 0;
        try {
            // Returns the same ID as getLastSyncSessionID (0 when there is no HH session), but
            // wraps every exception.
            u = getUltimateSessionID(trans, getSessionType("HH"), user.getUserName());
        } catch (Exception e) {
            throw new PelteRoException("verifySyncLogIsCurrent", e);
        }
        return u;
    }

    /**
     * get all the sync reports.
     *
     *
     */
    public LogEntryList getSyncReports(Transaction trans, PKPersonnel user, PKTimestamp start, PKTimestamp end,
            Session session) throws PelteRoException {
        // We'll take all the entries in the log that are
        // Error or Warning
        // the name contains Error or Warning
        // Update Type = full
        // Serial Number Changed = Old: value New: new..should be from serial
        // Long Sync
        Vector matches = new Vector();
        // These names are matched ignoring case (see addNameMatch); they only fetch candidate
        // rows, and the loop below decides what enters the report.
        addNameMatch("Serial Number", matches);
        addNameMatch("Error", matches);
        addNameMatch("Fatal Error", matches);
        addNameMatch("Fatal", matches);
        addNameMatch("Warning", matches);
        addNameMatch("Update Type", matches);
        addNameMatch("Logout", matches);
        addNameMatch("Sync Duration", matches);

        // The start bound (>=) and end bound (<=) on SYNCCREATEDTIME are inclusive; each one also
        // carries the user name unless user is null, in which case all users are covered.
        Vector wheres = new Vector(2);
        PLog startMatch = new PLog();
        PLog endMatch = new PLog();
        startMatch.setSyncCreatedTime(start);
        startMatch.setMatchType("SYNCCREATEDTIME", Const.GREATER_THAN_OR_EQUAL);
        setUserMatch(user, startMatch);
        endMatch.setSyncCreatedTime(end);
        endMatch.setMatchType("SYNCCREATEDTIME", Const.LESS_THAN_OR_EQUAL);
        setUserMatch(user, endMatch);
        wheres.add(startMatch);
        wheres.add(endMatch);
        PLog fieldDef = new PLog();
        fieldDef.setValue("NAME", "Serial Number");
        LogEntryList rawList = (LogEntryList) getListByBatchMatchIncludeAll(trans, fieldDef, matches, wheres);
        LogEntryList finalList = new LogEntryList();
        // Maps each upper-cased user name to the last serial number seen for that user; a user's
        // first serial is only recorded. Example: ABC, ABC, XYZ in list order gives one entry
        // valued "Old: ABC, New: XYZ".
        HashMap serialNumbers = new HashMap();
        Iterator i = rawList.iterator();
        while (i.hasNext()) {
            LogEntry entry = (LogEntry) i.next();
            String name = entry.getName();
            if (name != null) {
                if ("Serial Number".equals(name)) {
                    String prevSerial = (String) serialNumbers.get(entry.getUserName().toUpperCase());
                    if (prevSerial == null) {
                        serialNumbers.put(entry.getUserName().toUpperCase(), entry.getValue());
                    } else if (!prevSerial.equals(entry.getValue())) {
                        // The derived entry borrows user, site, log ID and ID from the row where
                        // the new serial appeared.
                        LogEntry changed = new LogEntry();
                        changed.setUserName(entry.getUserName());
                        changed.setSite(entry.getSite());
                        changed.setLogId(entry.getLogId());
                        changed.setName("Serial Number Changed");
                        changed.setValue(new StringBuffer().append("Old: ").append(prevSerial).append(", New: ").append(
                                entry.getValue()).toString());
                        changed.setId(entry.getId());
                        serialNumbers.put(entry.getUserName().toUpperCase(), entry.getValue()); // Handle any
                        // subsequent
                        // serial number
                        // changes
                        finalList.add(changed);
                    }
                }

                // This is a case-insensitive substring test in one condition, so a row named
                // "Fatal Error" is added once even though it contains two keywords.
                String upper = name.toUpperCase();
                if ((upper.indexOf("ERROR") >= 0) || (upper.indexOf("WARNING") >= 0) || (upper.indexOf("FATAL") >= 0)) {
                    finalList.add(entry);
                }
                // Only full updates are reported; both the name and the value are compared
                // ignoring case.
                if ("Update Type".equalsIgnoreCase(name) && "full".equalsIgnoreCase(entry.getValue())) {
                    finalList.add(entry);
                }
                // The duration is the text after the marker, and all of that text must parse as a
                // number. Example: "Total Duration: 95000" with LongSyncThreshold 60 gives a
                // threshold of 60000, so the row is added; trailing text after the number makes
                // the parse fail and the row is skipped.
                if ("Sync Duration".equalsIgnoreCase(name) || "Logout".equalsIgnoreCase(name)) {
                    String value = entry.getValue();
                    int index = value.indexOf("Total Duration: ");
                    if (-1 != index) {
                        String durationString = value.substring(index + "Total Duration: ".length());
                        try {
                            long duration = Long.parseLong(durationString);
                            // session must be non-null for duration rows, because the threshold
                            // comes from its user's merged preferences.
                            long threshold = 1000L
                                    * session
                                            .getUser()
                                            .getMergedPreferenceList()
                                            .getLongPreference("LongSyncThreshold");
                            if (duration > threshold) {
                                // Add the log entry as a long sync entry
                                finalList.add(entry);
                            }
                        } catch (NumberFormatException e) {
                            // Not a number; ignore the entry.
                        }
                    }
                }
            }
        }
        return finalList;
    }

    /**
     * A null user leaves USERNAME unset, so the bound does not restrict the user.
     */
    private void setUserMatch(PKPersonnel user, PLog match) throws PKRepositoryException {
        if (null != user)
            match.setUserName(user.getUserName());
    }

    /**
     * Builds a case-insensitive NAME match for getSyncReports' batch query.
     */
    private void addNameMatch(String name, Vector matches) throws PKRepositoryException {
        PLog match = new PLog();
        match.setValue("NAME", name);
        match.setMatchType("NAME", Const.EQUALIGNORECASE);
        matches.add(match);
    }

    /**
     * Get the LogIDs by time frame
     *
     *
     */
    public LogEntryList getLogIds(Transaction trans, PKTimestamp start, PKTimestamp end, PKPersonnel user)
            throws PelteRoException {
        LogEntryList list = new LogEntryList();
        try {
            // typingField supplies the table name and lock hint for the SQL, and its three set
            // fields line up with the three selected columns handed to getViaRawSql.
            PLog typingField = new PLog();
            typingField.setValue("LOGID", 1L);
            typingField.setSyncId(1L);
            typingField.setSyncCreatedTime(PKTimestamp.now());

            // load the data from the database.
            String sql = new StringBuffer().append("select LOGID, max(SYNCID) as SYNCID, max(SYNCCREATEDTIME) as SYNCCREATEDTIME from ")
                    .append(typingField.getDefinition().getName()).append(" ").append(
                            typingField.getDatabase().getSelectLockHint()).append(" where ").append("SYNCCREATEDTIME").append(
                            ">=").append(start.toSqlLocalString()).append(" and ").append("SYNCCREATEDTIME").append("<=").append(
                            end.toSqlLocalString()).append(" and ").append("NAME").append("=").append("'Login'").toString();
            // The user name is upper-cased, as in getPenultimateSessionID.
            if (user != null)
                // quotes in the user name are doubled so they stay inside the SQL literal
                sql = new StringBuffer().append(sql).append(" and USERNAME ='").append(
                        user.getUserName().toUpperCase().replace("'", "''")).append("'").toString();
            // Grouping gives one result per LOGID: the maximum SYNCID and SYNCCREATEDTIME among
            // Login rows inside the inclusive time range.
            sql = new StringBuffer().append(sql).append(" group by LOGID").toString();
            Vector v = PKPersistentObjectBase.getViaRawSql(trans, sql, typingField);
            for (int i = 0; i < v.size(); i++) {
                PKPersistentObject perObject = (PKPersistentObject) v.get(i);
                PKSyncObject pkObject = generatePKSyncObject();
                // Each raw row becomes a LogEntry through the same factory used for other results.
                copyFields(pkObject, perObject);
                list.add(pkObject);
            }

        } catch (PKRepositoryException e) {
            throw new PelteRoException("Trouble in raw sql", e);
        }
        return list;
    }

    /**
     * Command-line check: initializes Mobilizer with the arguments and prints the last HH sync
     * time of a sample user inside one transaction.
     */
    public static void main(String[] args) {
        Transaction trans = null;
        try {
            Mobilizer.getInstance().initialize(args, 1L);
            PLogClient client = new PLogClient();
            trans = new Transaction();
            trans.start();
            PKPersonnel user = new PKPersonnel();
            user.setUserName("sampleuser");
            System.out.println(new StringBuffer().append("Last SyncTime: ").append(client.getLastSyncTime(trans, user))
                    .toString());
            trans.end();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (trans != null)
                trans.abort();
        }
    }

}
