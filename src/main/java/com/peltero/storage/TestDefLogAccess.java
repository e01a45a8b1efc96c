/*
 * Exercises DefLogAccess, the LogAccess implementation, against a live login: each test calls
 * defaultLogin, builds a DefLogAccess over the returned Session, queries log entries, session
 * summaries, device levels or last-activity times, asserts the results are non-null or non-empty,
 * and echoes them through Log.rawDebugln. All tests but the last-sync-time one catch any exception
 * and turn it into Assert.fail with the exception text, so errors show up as assertion failures.
 * The department test is the only one that takes a pooled Transaction, which it ends on success
 * and aborts in finally otherwise. The assertions expect the store to already hold "HH" and "WEB"
 * sessions for the default user.
 */
package com.peltero.storage;

import com.peltero.accessmodel.LogAccess;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.LogEntry;
import com.peltero.datamodel.LogEntryList;
import com.peltero.datamodel.SessionSummary;
import com.peltero.datamodel.SessionSummaryList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

import junit.framework.Assert;

public class TestDefLogAccess extends MobilizerTestCase {

	public TestDefLogAccess(String name) {
		super(name);
	}

	public void testFindLogEntriesForLastSession() throws Exception {
		Session session = defaultLogin();
		User user = session.getUser();
		try {
			Log.rawDebugln("xxxxxxxxxxx findLogEntriesForLastSession xxxxxxxxxxxxxxxx");
			LogAccess logAccess = new DefLogAccess(session);
			// The session type string picks which kind of session is read; the same call is made
			// once for "HH" and once for "WEB", so each type's last session is checked on its own.
			LogEntryList syncentries = logAccess.findLogEntriesForLastSession(user, "HH");
			assertTrue("last sync null",syncentries != null);
			Log.rawDebugln("Last Sync");
			showEntries(syncentries);
			LogEntryList webentries = logAccess.findLogEntriesForLastSession(user, "WEB");
			assertTrue("last web null",webentries != null);
			Log.rawDebugln("Last Web");
			showEntries(webentries);
		} catch (Exception e) {
			Assert.fail(e.toString());
		}
	}
	public void testFindLogEntriesForSession() throws Exception {
		Session session = defaultLogin();
		User user = session.getUser();
		try {
			Log.rawDebugln("xxxxxxxxxxx findLogEntriesForSession xxxxxxxxxxxxxxxx");
			LogAccess logAccess = new DefLogAccess(session);
			// The session id is taken from the first entry of the user's last "HH" session, so
			// this test needs at least one such entry to exist before it can query by id.
			long sessionId = logAccess.findLogEntriesForLastSession(user, "HH").getLogEntryByIndex(0).getLogId();
			LogEntryList syncentries = logAccess.findLogEntriesForSession(sessionId);
			Assert.assertTrue("entries null",syncentries != null);
			Assert.assertTrue(syncentries.size()>0);
			// Round trip check: the first entry read back by id must carry the same log id that
			// was used to fetch it.
			Assert.assertTrue("sessionid doesn't match",syncentries.getLogEntryByIndex(0).getLogId() == sessionId);
			Log.rawDebugln("Session "+sessionId);
			showEntries(syncentries);
		} catch (Exception e) {
			Assert.fail(e.toString());
		}
	}
	public void testLevels() throws Exception {
		Session session = defaultLogin();
		User user = session.getUser();
		try {
			Log.rawDebugln("xxxxxxxxxxx test levels xxxxxxxxxxxxxxxx");
			LogAccess logAccess = new DefLogAccess(session);
			// Battery and memory levels are only checked to be positive, so a reading of zero
			// fails the test just as a negative one does.
			int bat = logAccess.getHHBatteryLevel(user);
			assertTrue("bat>0", bat>0);
			int mem = logAccess.getHHMemoryLevel(user);
			assertTrue("mem>0", mem>0);
			PKTimestamp date = logAccess.getLastSyncTime(user);
			assertTrue("lastSync null",date != null);
			Log.rawDebugln("LastSyncTime");
			Log.rawDebugln(date.toString());
			date = logAccess.getLastWebSessionTime(user);
			assertTrue("lastWeb not null",date != null);
			Log.rawDebugln("LastWebTime");
			Log.rawDebugln(date.toString());
		} catch (Exception e) {
			Assert.fail(e.toString());
		}
	}
	/**
	 * Walks the list with a raw Iterator and casts each element to LogEntry, printing one line per
	 * entry; an empty list prints nothing.
	 */
	private void showEntries(LogEntryList entries) {
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			LogEntry entry = (LogEntry) iter.next();
			Log.rawDebugln(entry.toString());
		}
	}
	/**
	 * Same pattern as showEntries, but for SessionSummary elements; the department test is the one
	 * that calls it.
	 */
	private void showSessions(SessionSummaryList summaries) {
		Iterator iter = summaries.iterator();
		while (iter.hasNext()) {
			SessionSummary summary = (SessionSummary) iter.next();
			Log.rawDebugln(summary.toString());
		}
	}
	public void testFindSessionsForUser() throws Exception {
		Session session = defaultLogin();
		User user = session.getUser();
		try {
			Log.rawDebugln("xxxxxxxxxxx findSessionsForUser xxxxxxxxxxxxxxxx");
			LogAccess logAccess = new DefLogAccess(session);
			PKTimestamp start = new PKTimestamp();
			// The query window runs from the fixed start set here to the timestamp
			// PKTimestamp.newInstance() returns, so any matching session inside it satisfies the
			// non-empty check.
			start.set(2001,6,1);
			PKTimestamp end = new PKTimestamp();
			end = PKTimestamp.newInstance();
			SessionSummaryList summaries =logAccess.findSessionsForUser(user,"HH",start,end);
			Assert.assertTrue("summaries null",summaries != null);
			Assert.assertTrue("summaries empty",summaries.size()>0);
			Log.rawDebugln("Session summaries: "+summaries.toString());
			Log.rawDebugln(" for user: "+user.getUserName());
		} catch (Exception e) {
			Assert.fail(e.toString());
		}
	}
	public void testFindSessionsForDepartment() throws Exception {
		Session session = defaultLogin();
		User user = session.getUser();
		Transaction trans = null;
		try {
			Log.rawDebugln("xxxxxxxxxxx findSessionsForDepartment xxxxxxxxxxxxxxxx");
			// A pooled transaction is needed here because the user's department list is read
			// through it.
			trans = TransactionPool.getInstance().getTransaction();
			DepartmentList deptList = user.getDepartmentList(trans);
			Department dept = null;
			// A user in no department fails at once; otherwise the first department in the list is
			// the one queried.
			if (deptList != null && deptList.size() != 0) {
				dept = deptList.getDepartmentByIndex(0);
			} else {
				Assert.fail("user not a member of any departments");
			}
			LogAccess logAccess = new DefLogAccess(session);
			PKTimestamp start = new PKTimestamp();
			start.set(2001,6,1);
			PKTimestamp end = new PKTimestamp();
			end = PKTimestamp.newInstance();
			SessionSummaryList summaries =
				logAccess.findSessionsForDepartment(dept,"HH",
											start,end,
											session.getLog().getStack());
			// Ending and nulling trans before the assertions means the finally block aborts only
			// when an exception came before this point.
			trans.end(); trans=null;
			Assert.assertTrue("summaries null",summaries != null);
			Assert.assertTrue("summaries empty",summaries.size()>0);
			Log.rawDebugln("Session summaries ");
			showSessions(summaries);
		} catch (Exception e) {
			Assert.fail(e.toString());
		} finally {
			if (trans!=null) trans.abort();
		}
	}
	public void testFindAllSessions() throws Exception {
		Session session = defaultLogin();
		session.getUser();
		try {
			session.getLog().getStack();
			Log.rawDebugln("xxxxxxxxxxx findAllSessions xxxxxxxxxxxxxxxx");
			LogAccess logAccess = new DefLogAccess(session);
			PKTimestamp start = new PKTimestamp();
			start.set(2001,6,1);
			PKTimestamp end = new PKTimestamp();
			end = PKTimestamp.newInstance();
			// Unlike the per-user and per-department queries, no user or department is passed;
			// "ALLSESSIONTYPES" stands where those tests pass "HH".
			SessionSummaryList summaries =logAccess.findAllSessions("ALLSESSIONTYPES",start,end);
			Assert.assertTrue("summaries null",summaries != null);
			Assert.assertTrue("summaries empty",summaries.size()>0);
			Log.rawDebugln("Session summaries: "+summaries.toString());
		} catch (Exception e) {
			Assert.fail(e.toString());
		}
	}
	public void testFindLastSyncTime() throws Exception {
		Session session = defaultLogin();
		User user = session.getUser();
		LogAccess logAccess = new DefLogAccess(session);
		// This test has no catch, so an exception from the access layer surfaces as a test error
		// rather than an assertion failure.
		Assert.assertTrue(logAccess.getLastSyncTime(user)!=null);
	}
	// --- basic test infrastructure
	public static void main(String[] args) {
		// Resolves the test class on first run, caches it in testClass, and hands it with the
		// command-line arguments to MobilizerRunner.
		MobilizerRunner.run(args,testClass == null ? (testClass=classForName("com.peltero.storage.TestDefLogAccess")) : testClass);
	}
	static Class testClass;
	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError, an Error, so main needs no
	 * checked-exception clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException t) {
			throw new NoClassDefFoundError(t.getMessage());
		}
	}
}
