/*
 * Creates one user account through the backend and prints its randomly generated initial password.
 * login builds a User from the configured setup user name and password plus the platform domain,
 * wraps it in a Log and Session, and returns the backend data object created for that session.
 * main must initialize Mobilizer first, because login reads the domain and creates the session
 * through it. main then adds a one-entry UserList through addUser, acting as the session's user.
 * Any exception is printed and main returns normally.
 */
package com.peltero.loader;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.utils.Configuration;

import java.security.SecureRandom;
import java.util.Base64;

public class CreateAdmin {
    public static Backend login() throws PelteRoException {
        String username = ((Configuration.DefaultString)Configuration.SetupAdminUser).getValue();
        String password = ((Configuration.DefaultString)Configuration.SetupAdminPassword).getValue();
        String domain = Mobilizer.getInstance().getDomain();
        User user = new User(username, password, domain);
        Log log = new Log(false, user);
        Session session = Mobilizer.getInstance().createSession(log, user);
        BEData beData = BERepository.getInstance().createBEData(session);
        // The cast assumes the repository returns a Backend implementation; any other type fails
        // with ClassCastException.
        return ((Backend)beData);
    }
    
    public static void main(String[] args) {
        try {
            // Must run before login, which depends on the initialized Mobilizer for the domain and
            // session.
            Mobilizer.getInstance().initialize(new String[] { "-configpath", "../pkConfig" }, 23L);
            Backend backend = login();
            Session session = backend.getSession();
            Log log = session.getLog();
            SemanticStack ss = log.getStack();
            String fname = "Perry";
            String last = "Kadmin";
            String uname = "pkadmin";
            
            System.out.println("Creating:" + fname + " " + last + " " + uname);
            UserList list = new UserList();
            User p = new User();
            p.setId(1L);
            p.setFirstName(fname);
            p.setLastName(last);
            p.setUserName(uname);
            // 12 random bytes encode to exactly 16 URL-safe Base64 characters with no padding (96
            // bits / 6 bits per character).
            byte[] pwBytes = new byte[12];
            new SecureRandom().nextBytes(pwBytes);
            String pw = Base64.getUrlEncoder().withoutPadding().encodeToString(pwBytes);
            // The console is the only place this code shows the plain password.
            System.out.println("Initial password for " + uname + ": " + pw);
            p.setPassword(pw);
            list.add(p);
            backend.addUser(session.getUser(), list, "Provider", ss);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
