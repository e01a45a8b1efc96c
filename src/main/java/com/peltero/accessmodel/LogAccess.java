package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.SessionSummaryList;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKTimestamp;

/**
 * The implementation of this interface will expose the ability to view the
 * logs. Use cases that would use this interface include viewing the log
 * console, session log and device diagnostic.
 */
public interface LogAccess {

    /**
     * Takes a user and domainType rather than a session id. findLogEntriesForSession below is the
     * id-based lookup.
     */
    public LogEntryList findLogEntriesForLastSession(PKPersonnel user,
        String domainType) throws PelteRoException;

    /**
     * SessionId is a primitive long, so a null id cannot be passed.
     */
    public LogEntryList findLogEntriesForSession(long SessionId)
        throws PelteRoException;

    /**
     * The time range is given by start_time and end_time, passed as PKTimestamp objects. Only
     * domainType narrows the search beyond that range.
     */
    public SessionSummaryList findAllSessions(String domainType, PKTimestamp
       start_time, PKTimestamp end_time) throws PelteRoException;

    /**
     * Of the session finders here, only this one also takes a SemanticStack of filters.
     */
    public SessionSummaryList findSessionsForDepartment(Department department,
        String domainType, PKTimestamp start_time, PKTimestamp end_time,
        SemanticStack filters) throws PelteRoException;


    public SessionSummaryList findSessionsForUser(PKPersonnel user, String
        domainType, PKTimestamp start_time, PKTimestamp end_time) throws
        PelteRoException;

    /**
     * Returns a primitive int, so an implementation cannot report a missing reading as null. It
     * must return some value or throw.
     */
    public int getHHBatteryLevel(PKPersonnel user)
        throws PelteRoException;

    public int getHHMemoryLevel(PKPersonnel user)
        throws PelteRoException;

    /**
     * Returns a PKTimestamp object rather than a primitive, unlike the two level getters above.
     */
    public PKTimestamp getLastSyncTime(PKPersonnel user)
        throws PelteRoException;

    public PKTimestamp getLastWebSessionTime(PKPersonnel user)
        throws PelteRoException;

    /**
     * This overload takes no Transaction. The overload below takes the caller's Transaction as its
     * first argument.
     */
    public SessionSummaryList findSessionsForUserList(PKPersonnelList
                                                      selected_users,
                                                      String domainType,
                                                      PKTimestamp minTime,
                                                      PKTimestamp maxTime)
        throws PelteRoException;

    public SessionSummaryList findSessionsForUserList(Transaction transaction,
                                                      PKPersonnelList
                                                          selected_users,
                                                      String domainType,
                                                      PKTimestamp minTime,
                                                      PKTimestamp maxTime)
        throws PelteRoException;

    /**
     * Takes no arguments and returns nothing, so failure is reported only through
     * PelteRoException.
     */
    public void updateSessionSummaries()
        throws PelteRoException;

    /**
     * Counts are returned as long. The overload below is the same call without the user parameter.
     */
    public long getSessionSummaryCount(String domainType, PKPersonnel user,
                                              PKTimestamp minTime,
                                              PKTimestamp maxTime)
        throws PelteRoException;

    public long getSessionSummaryCount(String domainType,
                                              PKTimestamp minTime,
                                              PKTimestamp maxTime)
        throws PelteRoException;

    public LogEntryList findLogEntriesByName(String moduleName,
                                             PKTimestamp
                                             start_time, PKTimestamp end_time)
        throws PelteRoException;

    /**
     * Takes an array of module names, where findLogEntriesByName takes a single name.
     */
    public LogEntryList findLogEntriesByNameList(String[] modules,
                                             PKTimestamp
                                             start_time, PKTimestamp end_time)
        throws PelteRoException;
}
