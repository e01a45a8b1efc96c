package com.peltero.junit;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.utils.Configuration;

import java.io.FileWriter;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Base for tests that need a backend session logged in with the configured test user.
 */
public abstract class MobilizerTestCase extends TestCase {

    public MobilizerTestCase(String name) {
	super(name);
    }

    /**
     * Establish a default server session with the backend by asking
     * Mobilizer for a session and logging in.
     * The default login credentials are gathered from the configured
     * test user, test password and backend domain.
     */
    public Session defaultLogin() throws PelteRoException {
	Mobilizer mobilizer = Mobilizer.getInstance();
	String userId = Configuration.TestUser.getValue();
	// The configured test user id is used both to create the session and, later, to log it in.
	Session session = mobilizer.createSession(userId);
	return defaultLogin(session);
    }

    /**
     * Establish a default sync session with the backend by asking
     * Mobilizer for a sync session and logging in.
     * The default login credentials are gathered from the configured
     * test user, test password and backend domain.
     */
    public SyncSession defaultSyncLogin() throws PelteRoException {
	Mobilizer mobilizer = Mobilizer.getInstance();
	String userId = Configuration.TestUser.getValue();
	Session session = mobilizer.createSyncSession(userId);
	// The cast relies on createSyncSession returning a SyncSession. The private defaultLogin hands
	// back the same object it was given.
	return (SyncSession) defaultLogin(session);
    }

    /**
     * Log the given session in with the configured test user, test
     * password and backend domain.
     */
    private Session defaultLogin(Session session)
	  throws PelteRoException {
	String userId   = Configuration.TestUser.getValue();
	String password = Configuration.TestPassword.getValue();
	String domain   = Configuration.BackendDomain.getValue();
	// Logs in with the session's own log stack. The log user is set only after login, so it takes
	// the user the session holds after login.
	session.login(userId, password, domain, session.getLog().getStack());
	session.getLog().setUser(session.getUser());
	// Marks sessions created by this helper.
	session.setType("MobilizerTestCase");
	return session;
    }

    /**
     * Convenience method.  Forwards to the system debug log.
     */
    public void outputln(int value) {
        Log.systemDebugln(Integer.toString(value));
    }

    /**
     * Convenience method.  Forwards to the system debug log.
     */
    public void outputln(long value) {
        Log.systemDebugln(Long.toString(value));
    }

    /**
     * Convenience method.  Forwards to the system debug log.
     */
    public void outputln(Object toString) {
        // A null argument throws NullPointerException.
        Log.systemDebugln(toString.toString());
    }

    public void outputfile(String filename, String output) throws IOException {
        // FileWriter replaces any existing file and writes with the platform default charset.
        FileWriter writer = new FileWriter(filename);
        writer.write(output);
        writer.close();
    }
}
