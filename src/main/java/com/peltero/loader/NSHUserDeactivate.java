/*
 * Deactivates every account named in a user list file. It reads the usernames, starts the
 * platform, and logs in with the configured test credentials. For each user it finds, it removes
 * department links and WINCE module links, clears the HH personnel flag, sets a random backend
 * password and resets the PAT access level. The steps write through one transaction that is ended
 * after the loop. Usernames whose password reset failed are gathered in a static list and printed
 * at the end.
 */
package com.peltero.loader;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PDepartmentPKPersonnelClient;
import com.peltero.persistencemodel.PJModulePKPersonnelClient;
import com.peltero.persistencemodel.PModuleClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NSHUserDeactivate {

    public final static String PROP_USER = "Test.User";
    public final static String PROP_PASSWORD = "Test.Password";
    
    /**
     * Shared raw list of usernames. invalidatePassword adds to it when the backend call throws,
     * and main prints it once processing stops.
     */
    public static List usersWithNoPasswordChange = new ArrayList();
    
    /**
     * Returns every line of the file as one entry, blank lines included. The reader is closed in
     * the finally block even when a read fails, and FileReader decodes with the platform default
     * charset.
     */
    public static List readUserList(String filename) throws IOException {

        if (filename == null) {
            filename = "userlist.txt";
        }
        // The literal placeholder string "${ARGS}" is handled the same as null, so both read
        // userlist.txt from the working directory.
        if ("${ARGS}".equals(filename)) {
            filename = "userlist.txt";
        }

        List ret = new ArrayList();
        LineNumberReader reader = new LineNumberReader(new FileReader(filename));
        try {
            String line = reader.readLine();
            while (line != null) {
                ret.add(line);
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }

        return ret;

    }

    /**
     * Takes user and password from Configuration and the domain from Mobilizer. A
     * ClassCastException follows if either setting is not a DefaultString. setUser comes after
     * login so the log records the user that the login established.
     */
    private static Session defaultLogin(Session session) throws PelteRoException {
        String user = ((Configuration.DefaultString) Configuration.TestUser).getValue();
        String password = ((Configuration.DefaultString) Configuration.TestPassword).getValue();
        String domain = Mobilizer.getInstance().getDomain();
        session.login(user, password, domain, session.getLog().getStack());
        session.getLog().setUser(session.getUser());
        session.setType("NSHUserDeactivate");
        return session;
    }
    
    public static void main(String[] args) {

        try {
            
            // filename stays null here, so the list always comes from userlist.txt, and args only
            // reach Mobilizer. The file is read before initialize, so a missing file ends the run
            // before any login.
            String filename = null;
            List users = readUserList(filename);
            long terminalOpts = 0xFFFFFFFFL;
            Mobilizer.getInstance().initialize(args, terminalOpts);
            Session session = Mobilizer.getInstance().createSession("NSHUserDeactivate");
            defaultLogin(session);
            SemanticStack ss = session.getLog().getStack();
            // One transaction serves all users. If any step throws, the catch below prints the
            // trace, the remaining usernames are skipped and trans.end() is not reached.
            Transaction trans = TransactionPool.getInstance().getTransaction();
            Iterator i = users.iterator();
            while(i.hasNext()) {
                String username = (String)i.next();
                PKPersonnelAccess pAccess = Accessors.getInstance().getPKPersonnelAccess(session);
                PKPersonnel user = pAccess.findPKPersonnelByUsername(username, ss);
                System.out.println("Processing " + (null == user ? username : user.getUserName()));
                if (null == user) {
                    System.out.println("\tUser not found.");
                } else {
                    removeFromAllDepartments(user, trans);
                    removeAllHHApps(session, user, trans);
                    removeHHUser(user, trans);
                    // The password change goes through a Backend rather than trans, and its
                    // failures are caught inside, so changeUserLevel still runs afterwards.
                    invalidatePassword(session, user, ss);
                    changeUserLevel(user, trans);
                }
                System.out.println("Done.");
            }
            trans.end();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This report runs whether or not the loop above threw, since the catch does not rethrow.
        System.out.println("Personnel whose password couldn't be changed:");
        Iterator i = usersWithNoPasswordChange.iterator();
        while (i.hasNext()) {
            String s = (String) i.next();
            System.out.println("\t" + s);
        }

    }


    /**
     * Persists the whole user object through trans again. It runs after removeHHUser, so this
     * write carries both the cleared flag and the new level.
     */
    private static void changeUserLevel(PKPersonnel user, Transaction trans)
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException, PelteRoCriticalException {
        System.out.println("\tChanging user level to 3.");
        user.setPATAccessLevel(PKPersonnel.PATACCESSLEVEL_USER);
        PPKPersonnelClient client = new PPKPersonnelClient();
        client.persistIt(trans, user);
    }

    private static void invalidatePassword(Session session, PKPersonnel user,
            SemanticStack ss) throws PelteRoException {
        // The new password is a random long in hex with no leading zeros. For example, -1 becomes
        // "ffffffffffffffff" and 255 becomes "ff". Any exception is caught and the username is
        // recorded instead of being rethrown.
        Backend be = BERepository.getInstance().createBackend(session);
        try {
            System.out.println("\tChanging password to something obscure.");
            be.setBackendPassword(user.getUserName(), 
                    user.getUserName(), Long.toHexString(new SecureRandom().nextLong()), ss);
        } catch (Exception e) {
            System.out.println("\tFAILED to reset password for user: " + user.getUserName());
            usersWithNoPasswordChange.add(user.getUserName());
        }
    }

    private static void removeHHUser(PKPersonnel user, Transaction trans)
            throws PelteRoIllegalArgumentException,
            PelteRoInvalidObjectException, PelteRoCriticalException {
        System.out.println("\tRemoving HH user flag.");
        user.setHHPersonnel(false);
        PPKPersonnelClient client = new PPKPersonnelClient();
        client.persistIt(trans, user);
    }

    /**
     * Fetches only the user's modules of ClientType.WINCE and unrelates each one in trans. Modules
     * of other client types stay linked.
     */
    private static void removeAllHHApps(Session session,
            PKPersonnel user, Transaction trans) throws PelteRoException {
        PModuleClient mClient = new PModuleClient();
        session.getClientType();
        ModuleList mList = mClient.getIdList(trans, user, ClientType.WINCE);
        PJModulePKPersonnelClient jClient = new PJModulePKPersonnelClient();
        System.out.println("\tRemoving HH apps from user.");
        Iterator i = mList.iterator();
        while (i.hasNext()) {
            Module module = (Module)i.next();
            System.out.println("\t\tRemoving " + module.getName());
            jClient.unrelate(trans, user, module);
        }
    }

    /**
     * Iterates the department list held on the user object and unrelates each department from the
     * user inside trans. An empty list only prints the header.
     */
    private static void removeFromAllDepartments(PKPersonnel user, Transaction trans) throws PelteRoException {
        DepartmentList depts = user.getDepartmentList();
        PDepartmentPKPersonnelClient jClient = new PDepartmentPKPersonnelClient();
        System.out.println("\tRemoving departments.");
        Iterator i = depts.iterator();
        while (i.hasNext()) {
            Department department = (Department)i.next();
            System.out.println("\t\tRemoving " + department.getName());
            jClient.unrelate(trans, department, user);
        }
    }

}
