/*
 * Checks the demo plug-in by naming it in the configuration and calling MultiAuth.authenticate on
 * several users: one it rewrites, one with a wrong password, one it refuses, one it ignores and a
 * pass-through user it never sees. Each case is judged by the User's fields after the call or by
 * the exception thrown.
 */
package demo.security;

import com.peltero.central.PelteRoCustomLoginException;
import com.peltero.central.PelteRoCustomPasswordException;
import com.peltero.datamodel.User;
import com.peltero.security.MultiAuth;
import com.peltero.utils.Configuration;

import java.util.Properties;

import junit.framework.TestCase;

/** The plug-in as MultiAuth.authenticate loads it from Framework.Security.MultiAuthClass. */
public class MultiAuthTemplateTest extends TestCase {
    public void testLoginsThroughThePlugIn() throws Exception {
        Properties p = new Properties();
        p.setProperty("FRAMEWORK.SECURITY.MULTIAUTHCLASS", "demo.security.MultiAuthTemplate");
        Configuration.setProperties(p);

        User u = new User("multiauth-doctor", "multiauth-secret");
        MultiAuth.authenticate(u);
        // The call rewrites the User in place: multiauth-doctor with multiauth-secret comes back
        // as doctor with secret.
        assertEquals("doctor", u.getUserName());
        assertEquals("secret", u.getPassword());

        try {
            MultiAuth.authenticate(new User("multiauth-doctor", "secret"));
            fail();
        } catch (PelteRoCustomPasswordException e) {
            assertEquals("Wrong Password In MultiAuth", e.getMessage());
        }
        try {
            MultiAuth.authenticate(new User("fail-doctor", "multiauth-secret"));
            fail();
        } catch (PelteRoCustomLoginException e) {
            assertEquals("MultiAuth Access Denied", e.getMessage());
        }

        // A user without the prefix keeps its name and gets the status description MultiAuth
        // Ignored.
        u = new User("doctor", "secret");
        MultiAuth.authenticate(u);
        assertEquals("doctor", u.getUserName());
        assertEquals("MultiAuth Ignored", u.getStatusDescription());

        // pass-through users (default pkadmin) skip the plug-in
        u = new User("pkadmin", "multiauth-secret");
        MultiAuth.authenticate(u);
        assertEquals("multiauth-secret", u.getPassword());
    }
}
