/*
 * Shared setup for the command-line loaders that read files from the dbinit directory. A
 * subclass's run calls initialize with an active transaction. initialize signs in as the
 * configured setup admin, loads that user's full record, attaches the repository's first
 * institution to it and resolves fileName. The subclass then reads fileName and writes through
 * trans.
 */
package com.peltero.repositoryupkeep;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoConfigException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

public class PopulateBase
{
    protected Session session;
    protected Log log;
    protected User user;
    protected BEData beData;
    protected Transaction trans;
    protected String filesep;
    protected String fileName;

    static void initializeMobilizer(String[] args) throws PelteRoException
    {
        Mobilizer.getInstance().initialize(args, 16405L);
    }//end initializeMobilizer()

    /**
     * Authentication must succeed before getUserInfo replaces the bare user. A failed check throws
     * PelteRoConfigException, leaving the institution and fileName unset.
     */
    void initialize(Transaction trans, String shortFileName) throws PelteRoException
    {
        this.trans = trans;
        // Open a command line session as the setup admin user
        log = new Log(true, "Command Line Session: PopulateBase");
        user = new User(Configuration.SetupAdminUser.getValue(),
                Configuration.SetupAdminPassword.getValue(),
                Mobilizer.getInstance().getDomain());
        log.setUser(user);
        session = Mobilizer.getInstance().createSession(log, user);
        beData = BERepository.getInstance().createBEData(session);
        Status status = beData.getAuthenticationStatus(user, session.getLog().getStack());
        if (!status.isSuccess())
            throw new PelteRoConfigException("invalid setup user or password");
        user = beData.getUserInfo(user, session.getLog().getStack());
        log.setUser(user);

        PInstitutionClient instClient = new PInstitutionClient();
        // Only the institution at index 0 is used, and it is read through the caller's
        // transaction.
        Institution inst = ((InstitutionList) instClient.getAll(trans)).getInstitutionByIndex(0);
        user.setInstitution(inst);
        filesep = System.getProperty("file.separator");
        // For example, shortFileName hhmappablefields.txt gives Const.path followed by
        // dbinit/hhmappablefields.txt on a slash-separated system.
        fileName = Const.path + "dbinit" + filesep + shortFileName;
    }//end initialize()
}
