/*
 * Changes a backend user's password through CernerBackend.setBackendPassword after logging in with
 * that user's current password. The session is set up by hand rather than through defaultLogin,
 * using the backend domain from Configuration.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.Configuration;

public class TestSetPassword extends MobilizerTestCase {

    public TestSetPassword(String name) {
        super(name);
    }

    /*
     * run the test from the command line
     */
    public static void main(String[] args) {
        MobilizerRunner.run(args, testSetPasswordClass == null ? (testSetPasswordClass = classForName("com.peltero.cerner.TestSetPassword"))
                : testSetPasswordClass);
    }

    /**
     * Logs in with the current password, then asks the Cerner backend to change it. A
     * PelteRoException is printed, not rethrown, so a rejected change still lets the test
     * pass.
     */
    public void testSetPassword() throws Exception {

        String username = "testuser";
        String curPassword = "<current-password>";
        String newPassword = "<new-password>";

        // The session is created for and logged in as this same username, in the configured
        // backend domain.
        Session session = Mobilizer.getInstance().createSession(username);
        String domain = Configuration.BackendDomain.getValue();
        session.login(username, curPassword, domain, session.getLog().getStack());
        session.getLog().setUser(session.getUser());
        session.setType("MobilizerTestCase");

        // The cast requires the repository to return a CernerBackend for this configuration; any
        // other backend throws ClassCastException.
        CernerBackend backend = (CernerBackend) BERepository.getInstance().createBackend(session);

        System.out.println("Setting password for user " + username);

        try {
            // The current password is sent again alongside the new one, and the same semantic
            // stack used for login is passed.
            backend.setBackendPassword(username, curPassword, newPassword, session.getLog().getStack());
            System.out.println("Success");
        } catch (PelteRoException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError for use in main.
     */
    static Class classForName(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class testSetPasswordClass;
}
