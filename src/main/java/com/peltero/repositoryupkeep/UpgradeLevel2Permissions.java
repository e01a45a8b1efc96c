/*
 * Grants three system roles to every personnel record whose access level is back office. run signs
 * in as the configured setup admin through initialize and loads all personnel through the access
 * layer. Each matching user is updated and saved as soon as it is found. No Transaction is started
 * here, and main reports an error by message and stack trace rather than by rollback.
 */
package com.peltero.repositoryupkeep;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoConfigException;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.utils.Configuration;

import java.util.Iterator;

/**
 * This program loops through each user and for all those users
 * that have a legacy access level of 2 adds the system roles
 * 2, 4 and 8.
 */
public class UpgradeLevel2Permissions
{
	/**
	 * Set by initialize, which run calls before using them.
	 */
	protected Session session;	
	protected Log log;
	protected User user;
	protected BEData beData;

	/**
	 * Authenticates the configured setup admin and throws PelteRoConfigException if
	 * rejected. The session is tagged with a type naming this upgrade.
	 */
	void initialize() throws PelteRoException  {
		user = new User(Configuration.SetupAdminUser.getValue(), Configuration.SetupAdminPassword.getValue(),
				Mobilizer.getInstance().getDomain());
		log  = new Log(true, user);
		session = Mobilizer.getInstance().createSession(log, user);
		beData = BERepository.getInstance().createBEData(session);

		// verify "main" user
		Status status = beData.getAuthenticationStatus(user, session	.getLog().getStack());
		if (!status.isSuccess())  {
			throw new PelteRoConfigException( "invalid setup user or password");
		}
		// The backend's full user record replaces the one built from the configured credentials.
		user = beData.getUserInfo(user, session.getLog().getStack());
		log.setUser(user);
		// Set only after authentication succeeds.
		session.setType("UpdatingLevel2UserPermissions");
	}

	public void run() throws Exception  {
		// Logged before sign-in, so it appears even when the credentials are rejected.
		Log.systemDebugln("Updating level 2 user permissions...");
		initialize();

		PKPersonnelAccess pkPAccess = Accessors.getInstance().getPKPersonnelAccess(session);		
		PKPersonnelList pkpList = pkPAccess.findPKPersonnelAll(session.getLog().getStack());

		Iterator i = pkpList.iterator();
		while(i.hasNext()) {
			// Users at any other access level are left as they are.
			PKPersonnel p = (PKPersonnel)i.next();
			// check if user has level 2 access
			if( p.getPATAccessLevel() == PKPersonnel.PATACCESSLEVEL_BACKOFFICE ) {
				Log.systemDebugln("**Updating User** " + p.getUserName());

				p.addSystemRole(PKPersonnel.SYSROLE_EDITUSERS);
				p.addSystemRole(PKPersonnel.SYSROLE_EDITCHARGES);
				p.addSystemRole(PKPersonnel.SYSROLE_EDITDEPARTMENTS);

				// save
				pkPAccess.savePKPersonnel(p);
			}			
		}
	}

	public static void main(String[] args)  {
		try {
			// Unlike the transactional upgraders, main only initializes and runs, with no commit
			// or abort step.
			Mobilizer.getInstance().initialize(args, 16405L);
			new UpgradeLevel2Permissions().run();
			Log.systemDebugln("SUCCESS: Level 2 User Permissions have been updated.");
		} catch (Exception ex) {
			Log.systemDebugln("ERROR: updating level 2 user permissions: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

}
