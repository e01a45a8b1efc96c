package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.EventAccess;
import com.peltero.accessmodel.LogAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.ErrorEntryList;
import com.peltero.datamodel.EventList;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.SessionSummary;
import com.peltero.datamodel.SessionSummaryList;
import com.peltero.persistencemodel.PErrorClient;
import com.peltero.persistencemodel.PLogClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.web.WebUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Service layer for accessing log data
 * 
 */
public class LogService extends GenericService {
    /* Constants */
    public final static int RANGE_TODAY = -1;
    /**
     * Negative range values name calendar periods. populateDateRange rejects any other negative
     * value and treats zero or more as a count of days back from now.
     */
    public final static int RANGE_THISWEEK = -2;
    public final static int RANGE_THISMONTH = -3;

    /* Sort keys */
    public final static String SORT_USER = "U";
    public final static String SORT_DATE = "D";
    public final static String SORT_LOGINTIME = "L";
    public final static String SORT_ENDTIME = "E";
    public final static String SORT_TYPE = "T";
    public final static String SORT_LOG_ID = "LI";
    public final static String SORT_NAME = "LN";
    public final static String SORT_USERNAME = "LU";

    /**
     * Shared by all instances and filled once when the class loads. Keys are the sort codes above,
     * plus "ID" for ordering by sync id.
     */
    private static final Map comparators = new HashMap();
    static {
	comparators.put(SORT_USER, SessionSummary.COMPARATOR_USER);
	comparators.put(SORT_DATE, SessionSummary.COMPARATOR_DATE);
	comparators.put(SORT_LOGINTIME, SessionSummary.COMPARATOR_LOGINTIME);
	comparators.put(SORT_ENDTIME, SessionSummary.COMPARATOR_ENDTIME);
	comparators.put(SORT_TYPE, SessionSummary.COMPARATOR_TYPE);
	comparators.put("ID", PKSyncObject.COMPARATOR_SYNCID);
    }

    protected Map getComparators() {
	return comparators;
    }

    /**
     * Held on the service instance, so callers sharing this instance see the same list between set
     * and get.
     */
    private SessionSummaryList currentSessionSummaryList;

    public LogEntryList getLogEntriesByNameList(Session loginSession,
	    String[] loginNames, PKTimestamp startTime, PKTimestamp endTime)
	    throws PelteRoException {
	LogAccess accessor = Accessors.getInstance().getLogAccess(loginSession);
	return accessor.findLogEntriesByNameList(loginNames, startTime, endTime);
    }

    /**
     * Finds all events for a given log
     * 
     * @param loginSession
     * @param logId
     * @return
     * @throws PelteRoException
     */
    public EventList getEventsByLogId(Session loginSession, long logId)
	    throws PelteRoException {
	EventAccess accessor = Accessors.getInstance().getEventAccess(
		loginSession);
	return accessor.getListByLogId(logId);
    }

    /**
     * Returns a list of events for the given user in the given period
     * 
     * @param loginSession
     * @param user
     * @param startTime
     * @param endTime
     * @return
     * @throws PelteRoException
     */
    public EventList getEventsByUser(Session loginSession, PKPersonnel user,
	    PKTimestamp startTime, PKTimestamp endTime)
	    throws PelteRoException {
	EventAccess accessor = Accessors.getInstance().getEventAccess(
		loginSession);
	return accessor.getListByUserAndTime(user, startTime, endTime);
    }

    /**
     * Returns a list of events for the given user list in the given period
     * 
     * @param loginSession
     * @param userList
     * @param startTime
     * @param endTime
     * @return
     * @throws PelteRoException
     */
    public EventList getEventsByUserList(Session loginSession,
	    PKPersonnelList userList, PKTimestamp startTime, PKTimestamp endTime)
	    throws PelteRoException {
	EventAccess accessor = Accessors.getInstance().getEventAccess(
		loginSession);
	return accessor.getListByUserListAndTime(userList, startTime, endTime);
    }

    /**
     * Finds all events for a department
     * 
     * @param loginSession
     * @param department
     * @param startTime
     * @param endTime
     * @param ss
     * @return
     * @throws PelteRoException
     */
    public EventList getEventsByDepartment(Session loginSession,
	    Department department, PKTimestamp startTime, PKTimestamp endTime,
	    SemanticStack ss) throws PelteRoException {
	EventAccess eventAccess = Accessors.getInstance().getEventAccess(
		loginSession);

	PKPersonnelAccess userAccess = Accessors.getInstance()
		.getPKPersonnelAccess(loginSession);
	PKPersonnelList userList = userAccess.findPKPersonnelByDepartment(
		department, ss);

	EventList events = new EventList();
	// Runs one event query per user in the department and appends the results in user order. A
	// department with no users gives an empty list.
	for (Iterator i = userList.iterator(); i.hasNext();) {
	    PKPersonnel user = (PKPersonnel) i.next();
	    events.addAll(eventAccess.getListByUserAndTime(user, startTime,
		    endTime));
	}
	return events;
    }

    /**
     * Find a summary list over all users
     * 
     * @param loginSession
     * @param type
     * @return
     * @throws PelteRoException
     */
    public SessionSummaryList getSessionSummaryListAll(Session loginSession,
	    String type, PKTimestamp start, PKTimestamp end)
	    throws PelteRoException {
	return getAccessor(loginSession).findAllSessions(type, start, end);
    }

    /**
     * Always returns null
     * 
     * @param loginSession
     * @param departmentList
     * @return
     * @throws PelteRoException
     */
    public SessionSummaryList getSessionSummaryList(Session loginSession,
	    DepartmentList departmentList) throws PelteRoException {
	/* TODO: doesnt do anything */
	return null;
    }

    /**
     * Returns a summary list of all the sessions for the users in the
     * departments in the timestamp range
     * 
     * @param loginSession
     * @param departmentList
     * @return SessionSummaryList
     * @throws PelteRoException
     */
    public SessionSummaryList getSessionSummaryList(Session loginSession,
	    DepartmentList departmentList, String type, PKTimestamp start,
	    PKTimestamp end, SemanticStack ss) throws PelteRoException {
	UserService uService = new UserService();

	PKPersonnelList userList = uService.getListByDepartmentList(
		loginSession, departmentList, ss);
	// Keys are lower-cased user names, so the match below ignores case.
	final Map usernameMap = userList.createMap(new PKSyncObjectList.Mapper() {
	    public Object getKey(PKSyncObject obj) {
		return ((PKPersonnel) obj).getUserName().toLowerCase();
	    }
	});

	// Fetches every session of the type in the period, then keeps only the department users'
	// sessions in memory.
	SessionSummaryList all = getSessionSummaryListAll(loginSession, type,
		start, end);
	return (SessionSummaryList) all.getMatchList(new SessionSummaryList(),
		new PKSyncObjectList.Match() {
		    public boolean match(PKSyncObject obj)
			    throws PelteRoException {
			/*
			 * Check whether a summary's username is in our list.
			 */
			String userName = ((SessionSummary) obj).getUserName();
			// Summaries with no user name are never kept.
			return null != userName
				&& null != usernameMap
					.get(userName.toLowerCase());
		    }
		});
    }

    /**
     * Returns a summary list of sessions for the department in the timestamp
     * range
     * 
     * @param loginSession
     * @param department
     * @param start
     * @param end
     * @return SessionSummaryList
     * @throws PelteRoException
     */
    public SessionSummaryList getSessionSummaryList(Session loginSession,
	    Department department, String type, PKTimestamp start,
	    PKTimestamp end, SemanticStack ss) throws PelteRoException {
	return getAccessor(loginSession).findSessionsForDepartment(department,
		type, start, end, ss);
    }

    /**
     * Returns a summary list of all the sessions for the specified users
     * 
     * @param loginSession
     * @param userList
     * @return SessionSummaryList
     * @throws PelteRoException
     */
    public SessionSummaryList getSessionSummaryList(Session loginSession,
	    PKPersonnelList userList, String type, PKTimestamp start,
	    PKTimestamp end) throws PelteRoException {
	return getAccessor(loginSession).findSessionsForUserList(userList,
		type, start, end);
    }

    /**
     * Returns a summary list of all the sessions for the user in the timestamp
     * range
     * 
     * @param loginSession
     * @param user
     * @return SessionSummaryList
     * @throws PelteRoException
     */
    public SessionSummaryList getSessionSummaryList(Session loginSession,
	    PKPersonnel user, String type, PKTimestamp start, PKTimestamp end)
	    throws PelteRoException {
	return getAccessor(loginSession).findSessionsForUser(user, type, start,
		end);
    }

    /**
     * Convenience method: get the accessor in one place
     * 
     * @param loginSession
     * @return
     */
    private LogAccess getAccessor(Session loginSession) {
	return Accessors.getInstance().getLogAccess(loginSession);
    }

    /**
     * Getter for currentSessionSummaryList
     * 
     * @return SessionSummaryList
     */
    public SessionSummaryList getCurrentSummaryList() {
	return currentSessionSummaryList;
    }

    /**
     * Setter for currentSessionSummaryList
     * 
     * @param summaryList
     */
    public void setCurrentSummaryList(SessionSummaryList summaryList) {
	currentSessionSummaryList = summaryList;
    }

    /**
     * Updates the session summaries
     * 
     * @param loginSession
     * @throws PelteRoException
     */
    public void updateSessionSummaries(Session loginSession)
	    throws PelteRoException {
	getAccessor(loginSession).updateSessionSummaries();
    }

    /**
     * Get a count of summaries over the specified range
     * 
     * @param loginSession
     * @param type
     * @param range
     * @return
     * @throws PelteRoException
     */
    public long getSessionSummaryCount(Session loginSession, String type,
	    int range) throws PelteRoException {
	/*
	 * We don't really need the summary data, so just get the count of rows
	 */
	PKTimestamp start = new PKTimestamp();
	PKTimestamp end = new PKTimestamp();

	// Only the row count is fetched, not the summaries themselves.
	populateDateRange(range, start, end);
	return getAccessor(loginSession)
		.getSessionSummaryCount(type, start, end);
    }

    /**
     * Get a list of summaries for the specified range
     * 
     * @param loginSession
     * @param range
     * @return
     * @throws PelteRoException
     */
    public SessionSummaryList getSessionSummaryList(Session loginSession,
	    int range) throws PelteRoException {
	PKTimestamp start = new PKTimestamp();
	PKTimestamp end = new PKTimestamp();
	populateDateRange(range, start, end);
	// Same period handling as getSessionSummaryCount, but with the type fixed to all session
	// types.
	return getAccessor(loginSession).findAllSessions("ALLSESSIONTYPES",
		start, end);
    }

    /**
     * Get the error count for the specified range
     * 
     * @param loginSession
     * @param range
     * @return
     * @throws PelteRoException
     */
    public long getErrorCount(Session loginSession, int range)
	    throws PelteRoException {
	PKTimestamp start = new PKTimestamp();
	PKTimestamp end = new PKTimestamp();
	populateDateRange(range, start, end);
	// Stays null until the pool hands out a transaction, so a failure in getTransaction aborts
	// nothing.
	Transaction trans = null;
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    trans.start();

	    PErrorClient client = new PErrorClient();
	    long count = client.getErrorCountForDateRange(trans,
		    new Vector(), start, end);
	    trans.end();
	    // Clearing it after end() keeps the finally block from aborting a transaction that has
	    // already ended. Any exception before this point aborts it.
	    trans = null;
	    return count;
	} finally {
	    if (null != trans) {
		trans.abort();
	    }
	}
    }

    /**
     * Get a list of errors in the specified range without details.
     * 
     * @param loginSession
     * @param range
     * @return
     * @throws PelteRoException
     */
    public ErrorEntryList getErrorList(Session loginSession, int range)
	    throws PelteRoException {
	PKTimestamp start = new PKTimestamp();
	PKTimestamp end = new PKTimestamp();
	populateDateRange(range, start, end);
	return getErrorList(loginSession, start, end);
    }

    /**
     * Does the work for the range overload. The transaction follows the same end-or-abort pattern
     * as getErrorCount.
     */
    public ErrorEntryList getErrorList(Session loginSession, PKTimestamp start,
	    PKTimestamp end) throws PelteRoException {
	Transaction trans = null;
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    trans.start();

	    PErrorClient client = new PErrorClient();
	    ErrorEntryList list = client.getIdListForDateRange(trans,
		    new Vector(), start, end);
	    trans.end();
	    trans = null;
	    return list;
	} finally {
	    if (null != trans) {
		trans.abort();
	    }
	}
    }

    /**
     * Converts the range into a start and end date.
     * 
     * @param range
     * @param start
     * @param end
     * @throws PelteRoException
     */
    public static void populateDateRange(int range, PKTimestamp start,
	    PKTimestamp end) throws PelteRoException {
	/* Compute the date range */
	PKTimestamp now = new PKTimestamp();
	// Both bounds start at the same instant. Only start is moved below, so end is always the
	// current time.
	start.setTime(now.getTime());
	end.setTime(now.getTime());

	// A range of zero or more moves start back by whole 24-hour periods. The long constant
	// matters: 30 days is 2,592,000,000 ms, which is more than an int can hold. A range of 0
	// leaves start equal to end.
	if (range < 0) {
	    switch (range) {
	    case RANGE_TODAY:
		// Sets start to midnight at the beginning of today.
		start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
			start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		break;

	    case RANGE_THISWEEK:
		// Moves start to Sunday of the current week, then clears the time of day.
		start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		break;

	    case RANGE_THISMONTH:
		// Moves start to the first day of the current month at midnight.
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		break;

	    default:
		// Any negative value other than the three named ranges ends up here.
		throw new PelteRoException("Invalid session summary range: " + range);
	    }
	} else {
	    /* Simple positive range: number of days */
	    start.setTime(start.getTime() - (PKTimestamp.MILLIS_PER_DAY * range));
	}
    }

    /**
     * Gets the sync reports for a user in a date range
     * 
     * @param loginSession
     * @param user
     * @param range
     * @return
     * @throws PelteRoException
     */
    public LogEntryList getSyncReports(Session loginSession, PKPersonnel user,
	    int range) throws PelteRoException {
	PKTimestamp start = new PKTimestamp();
	PKTimestamp end = new PKTimestamp();
	populateDateRange(range, start, end);
	return getSyncReports(loginSession, user, start, end);
    }

    /**
     * Does the work for the range overload. The transaction is ended on success and aborted on any
     * exception.
     */
    public LogEntryList getSyncReports(Session loginSession, PKPersonnel user,
	    PKTimestamp start, PKTimestamp end) throws PelteRoException {
	Transaction trans = null;
	try {
	    trans = TransactionPool.getInstance().getTransaction();
	    trans.start();

	    PLogClient client = new PLogClient();
	    LogEntryList list = client.getSyncReports(trans, user, start, end,
		    loginSession);
	    trans.end();
	    trans = null;
	    return list;
	} finally {
	    if (null != trans) {
		trans.abort();
	    }
	}
    }

    /**
     * If this is an error name, make the detail valus links
     * 
     * @param name
     * @param value
     * @return
     */
    public static String fixupErrorValue(String name, String value) {
	// With no name there is nothing to match, so the value is returned as given.
	if (null == name) {
	    return value;
	}

	String upper = name.toUpperCase();
	// The match ignores case and can fall anywhere in the name, for example "SyncError" or
	// "lastWarning".
	if (upper.indexOf("ERROR") >= 0 || upper.indexOf("WARNING") >= 0) {
	    // Uses the first colon. A colon at index 0 leaves the value unchanged.
	    int colonIndex = value.indexOf(':');
	    if (colonIndex > 0) {
		// The id is the word just before the colon. It is found by searching back from the colon
		// to the nearest space. If there is no space, or the only space is at index 0, the value
		// is left unchanged.
		int start = value.lastIndexOf(' ', colonIndex);
		if (start > 0) {
		    StringBuffer sbuf = new StringBuffer();
		    String idString = value.substring(start + 1, colonIndex);
		    // A non-numeric word before the colon means this is not an error id, so the value is
		    // left as it is.
		    if (!PKUtils.isNumeric(idString)) {
			return value;
		    }
		    // The parsed number is appended, not idString, so only its numeric form reaches the
		    // onClick handler.
		    long id = Long.parseLong(idString);
		    /* Add the link */
		    sbuf
			    .append("<a href='#' onClick='selectError(")
			    .append(id)
			    .append(");return false;'>")
			    .append(WebUtils.escapeHtml(value.substring(0, colonIndex)))
			    .append("</a>").append(WebUtils.escapeHtml(value.substring(colonIndex)));
		    // For "Sync failed 1234: timeout" this gives "<a href='#'
		    // onClick='selectError(1234);return false;'>Sync failed 1234</a>: timeout".
		    value = sbuf.toString();
		}
	    }
	}
	return value;
    }
};
