/*
 * Checks that a logged-in user's failed session has error entries recorded for it. The test lists
 * the user's sessions for the "HH" argument over a time window through DefLogAccess and takes the
 * first one whose failure text is set. It then asks DefErrorAccess for that session's entries,
 * asserts there is at least one, and logs each. If no session failed, it prints a note and passes.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ErrorAccess;
import com.peltero.accessmodel.LogAccess;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.ErrorEntry;
import com.peltero.datamodel.ErrorEntryList;
import com.peltero.datamodel.SessionSummary;
import com.peltero.datamodel.SessionSummaryList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

import junit.framework.Assert;

public class TestDefErrorAccess extends MobilizerTestCase {

    public TestDefErrorAccess(String name) {
        super(name);
    }

    /**
     * Test for findErrorEntriesForSession
     *
     * @throws Exception
     */
    public void testFindErrorEntriesForSession() throws Exception {
        Session session = defaultLogin();
        User user = session.getUser();
        try {
            Log.rawDebugln("xxxxxxxxxxx findErrorEntriesForSession xxxxxxxxxxxxxxxx");
            PKTimestamp start = new PKTimestamp();
            start.set(2001, 6, 1, 0, 0, 0);
            PKTimestamp end = new PKTimestamp();
            // end is replaced by the instance newInstance returns and serves as the upper bound of
            // the session search.
            end = end.newInstance();

            LogAccess logAccess = new DefLogAccess(session);
            SessionSummaryList sessions = logAccess.findSessionsForUser(user, "HH", start, end);
            Iterator iter = sessions.iterator();
            SessionSummary failSession = null;
            while (iter.hasNext()) {
                SessionSummary summary = (SessionSummary) iter.next();
                String fail = summary.getFailure();
                // Only the first failed session is checked, because break stops the scan there.
                if (fail != null) {
                    failSession = summary;
                    break;
                }
            }
            if (failSession != null) {
                long sessionId = failSession.getId();
                ErrorAccess errorAccess = new DefErrorAccess(session);
                ErrorEntryList entries = errorAccess.findErrorEntriesForSession(sessionId);
                Assert.assertTrue("entries null", entries != null);
                Assert.assertTrue(entries.size() > 0);
                Log.rawDebugln("Session " + sessionId);
                showEntries(entries);
            } else {
                // With no failed session the test prints this note and passes without asserting
                // anything.
                System.out.println("No failure entries for " + user);
            }

        } catch (Exception e) {
            // Any Exception from the lookups becomes a test failure carrying its text. JUnit
            // assertion failures are Errors, not Exceptions, so they pass through this catch
            // unchanged.
            fail(e.toString());
        }
    }

    private void showEntries(ErrorEntryList entries) {
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            ErrorEntry entry = (ErrorEntry) iter.next();
            // Each entry is logged through its own toString.
            Log.rawDebugln(entry.toString());
        }
    }

    /**
     * The following static code allows this testCase to be run independent
     * of the Mobilizer infrastructure.
     */
    static Class testClass;

    public static void main(String[] args) {
        // Same standalone launch as the other storage tests: load and cache this class, then hand
        // it to MobilizerRunner.
        MobilizerRunner.run(args,
                (testClass == null ? (testClass = loadClass("com.peltero.storage.TestDefErrorAccess"))
                        : testClass));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
