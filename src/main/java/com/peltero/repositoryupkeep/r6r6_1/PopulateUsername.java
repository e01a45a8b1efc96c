/*
 * Logs in as the configured setup admin, loads the full PK personnel list through the personnel
 * accessor and saves the same list back. The accessor is obtained from the logged-in session, so
 * run must call defaultLogin first.
 */
package com.peltero.repositoryupkeep.r6r6_1;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.utils.Configuration;

/**
 * This class will populate the username of all PK accounts by loading and
 * re-saving the whole personnel list.
 * 
 */
public class PopulateUsername {

    public PopulateUsername() {}

    public void run() throws PelteRoException {
        Log.rawDebugln("Populating usernames...");

        Session session = defaultLogin();
        PKPersonnelAccess accessor =
            Accessors.getInstance().getPKPersonnelAccess(session);

        // The whole list is held in memory at once, and its size is logged before the save.
        PKPersonnelList users =
            accessor.findPKPersonnelAll(session.getLog().getStack());
        Log.rawDebugln("Retrieved " + users.size() + " users");

        accessor.savePKPersonnelList(users);
        Log.rawDebugln("Saved personnel list");
    }
    
    /**
     * Builds the session from the SetupAdminUser, SetupAdminPassword and BackendDomain settings; a
     * PelteRoException from login propagates out of run to main.
     */
    private Session defaultLogin() throws PelteRoException {
        String user = Configuration.SetupAdminUser.getValue();
        String password = Configuration.SetupAdminPassword.getValue();
        String domain = Configuration.BackendDomain.getValue();

        Session session = Mobilizer.getInstance().createSession(user);
        session.login(user, password, domain, session.getLog().getStack());
        // Tags the log with the logged-in user and this job's session type, so later entries carry
        // them.
        session.getLog().setUser(session.getUser());
        session.setType("PopulateUsername");

        return session;
    }
    
    /**
     * Only PelteRoException is caught and reported; other exceptions escape main.
     */
    public static void main(String[] args) {
        try {
            Mobilizer.getInstance().initialize(args,
                                               16405L);
            new PopulateUsername().run();
        } catch (PelteRoException e) {
            Log.systemDebugln("Error populating usernames: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
}
