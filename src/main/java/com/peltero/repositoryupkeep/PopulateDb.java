/*
 * Prepares a repository for first use, acting as the configured setup admin. run first ensures one
 * institution exists, then copies the back end's positions into it. Next it makes the setup admin
 * a super-level handheld administrator, then marks selected configured users as handheld
 * personnel, committing after each stage. All steps share the trans, user, beData, session and ss
 * fields that initialize sets, so initialize must run first. terminate commits and ends the
 * transaction.
 */
package com.peltero.repositoryupkeep;

import com.peltero.accessmodel.Accessors;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoConfigException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PInstitutionClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPositionClient;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class PopulateDb
{

    private Transaction trans = null;
    private User user;
    private BEData beData;
    private Session session;

    SemanticStack ss;
    private Log log;

    public Institution doInstitution() throws Exception
    {
        PInstitutionClient client = new PInstitutionClient();
        InstitutionList all = (InstitutionList) client.getAll(trans);

        Institution institution = null;
        // Required setup settings are checked on every run, even when an institution already
        // exists.
        Configuration.Setup.checkRequiredSettings();

        // With no institution yet, a new one gets the configured name, a fresh unique sync id and
        // the default time zone's raw UTC offset in milliseconds, which ignores daylight saving.
        // Otherwise the first existing institution is reused.
        if (0 == all.size())
        {
            institution = new Institution();
            institution.setName(Configuration.SetupInstitutionName.getValue());
            institution.setSyncId(client.getUniqueId(trans));
            institution.setTimeZone(TimeZone.getDefault().getRawOffset());
        } else {
            institution = all.getInstitutionByIndex(0);
        }//end if

        // Preferences are initialized and the record is marked complete in both cases before it is
        // persisted.
        institution.initPreferences();
        institution.setComplete(true);

        client.persistIt(trans, institution);

        return institution;
    }//end doInstitution()


    public PositionList doPosition(Institution institution, SemanticStack ss) throws Exception
    {

        // Positions come from the back end: first their ids, then the full list for those ids.
        PositionList nuList = beData.getPositionList(user, beData.getPositionIdList(user, ss), ss);
        PPositionClient client = new PPositionClient();
        Iterator iter = nuList.iterator();

        while (iter.hasNext())
        {
            Position nu = (Position) iter.next();

            System.out.println("pos:" + nu);
            // A position already stored under the same sync id is updated in place of the back-end
            // copy. Reassigning nu leaves nuList unchanged, so the returned list still holds the
            // back-end objects.
            Position org = (Position) client.getBySyncID(trans, nu.getId());

            if (org != null)
                nu = org;
            nu.setInstitutionId(institution.getId());
            nu.setComplete(true);

            client.persistIt(trans, nu);
        }

        return nuList;
    }

    public void doAdminUser(Institution institution) throws Exception
    {
        PPKPersonnelClient client = new PPKPersonnelClient();
        // If no personnel record exists for the admin's id, the authenticated user object itself
        // is stored as the new record.
        PKPersonnel org = (PKPersonnel) client.getBySyncID(trans, user.getId());

        if (org == null)
            org = user;

        org.setInstitutionId(institution.getId());
        org.initPreferences(false);
        org.setHHPersonnel(true);
        org.setAdminPersonnel(true);
        org.setPATAccessLevel(PKPersonnel.PATACCESSLEVEL_SUPER);
        org.setComplete(true);

        client.persistIt(trans, org);
    }//end doAdminUser()

    void doUsers() throws Exception
    {
        // Collects only the token right after each occurrence of the setup admin's name,
        // upper-cased. For example, admin ADMIN with SetupUsers ADMIN,BOB,CAROL,ADMIN,DAVE yields
        // BOB and DAVE, and CAROL is skipped. If the admin name is the final token, nextToken
        // throws NoSuchElementException.
        ArrayList usernames = new ArrayList();
        String names = Configuration.SetupUsers.getValue();
        String setupName = Configuration.SetupAdminUser.getValue().toUpperCase();
        StringTokenizer tokens = new StringTokenizer(names, ",");

        while (tokens.hasMoreTokens())
        {
            String uName = tokens.nextToken().toUpperCase();

            if (uName.equalsIgnoreCase(setupName))
                usernames.add(tokens.nextToken().toUpperCase());
        }//end while

        doUsers(usernames);
    }//end doUsers()

    /*
       Marks the named users as handheld personnel with PAT access level 3.
    */
     void doUsers(ArrayList usernames) throws Exception
    {
        // All personnel are fetched through the session's own stack. Names are compared
        // upper-cased, so matching ignores case, and records without a user name are skipped.
        PKPersonnelList list =
        Accessors.getInstance().getPKPersonnelAccess(session).
                    findPKPersonnelAll(session.getLog().getStack());

        PPKPersonnelClient client = new PPKPersonnelClient();
        Iterator iter = list.iterator();

        while (iter.hasNext())
        {
            PKPersonnel localUser = (PKPersonnel)iter.next();
            if (null != localUser.getUserName() &&
                usernames.contains(localUser.getUserName().toUpperCase()))
            {
                localUser.initPreferences(true);
                localUser.setPATAccessLevel(PKPersonnel.PATACCESSLEVEL_USER);
                localUser.setHHPersonnel(true);
                localUser.setComplete(true);
                client.persistIt(trans, localUser);
            }
        }
    }//end doUsers()

    void initialize() throws Exception
    {
         // The transaction is taken from the shared TransactionPool rather than constructed here.
         trans = TransactionPool.getInstance().getTransaction();

        user = new User(Configuration.SetupAdminUser.getValue(),
                        Configuration.SetupAdminPassword.getValue(),
                        Mobilizer.getInstance().getDomain());

        log = new Log(true, user);
        ss = new SemanticStack(log, "PopulateDb");

        session = Mobilizer.getInstance().createSession(log, user);
        beData = BERepository.getInstance().createBEData(session);

        // The bare user must authenticate before getUserInfo replaces it with the full record,
        // after which the log is repointed at that record.
        Status status = beData.getAuthenticationStatus(user, ss);

        if (!status.isSuccess())
            throw new PelteRoConfigException("invalid setup user or password");

        user = beData.getUserInfo(user, ss);
        log.setUser(user);
   }//end initialize()

    void terminate() throws Exception
    {
        // The null check makes terminate do nothing once it has already run.
        if (null != trans)
        {
            trans.commit();
            trans.end();
            trans = null;
        }//end if
    }//end terminate()

    void commit() throws PKRepositoryException //just for convenience
    {
        trans.commit();
    }//end commit()

    public void run() throws Exception
    {
        try
        {
            initialize();
            Institution institution = doInstitution();
            doPosition(institution, ss);
            // doAdminUser depends on the institution returned by doInstitution, so the stages must
            // keep this order.
            trans.commit();
            doAdminUser(institution);
            trans.commit();
            doUsers();
            trans.commit();
            terminate();
        } finally
        {
            // terminate clears trans; a failed step's uncommitted work is rolled back.
            if (null != trans)
            {
                trans.abort();
                trans = null;
            }//end if
        }
    }

    public static void main(String[] args)
    {
        try
        {
            // The mobilizer must be initialized before run, because initialize asks it for the
            // domain and a session. Exceptions are only printed.
            Mobilizer.getInstance().initialize(args, 16694L);
           (new PopulateDb()).run();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
};
