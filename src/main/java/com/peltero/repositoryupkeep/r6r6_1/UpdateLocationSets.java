/*
 * Runs a single SQL UPDATE, with no WHERE clause, that sets the owner-type column of every row in
 * the location set table to Owner.TYPE_PERSONNEL. The update runs in one transaction opened after
 * an admin login.
 */
package com.peltero.repositoryupkeep.r6r6_1;

import com.peltero.accessmodel.Accessors;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Owner;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PLocationSet;
import com.peltero.utils.Configuration;

public class UpdateLocationSets {

	public UpdateLocationSets(){ }
	public void run() throws Exception{
		Log.rawDebugln("Updating location configs...");
		Session session = defaultLogin();
		
		Accessors.getInstance().getLocationAccess(session);
		
		Transaction trans = null;
		try{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			
			String sql ;
			PLocationSet pSet = new PLocationSet();
			
			//set the owner type of every location set to 3
			sql = "update " + pSet.getDefinition().getName()
					+ " set " + pSet.getDefinition().getField("OWNERTYPE").getName() + " = "
					+ Owner.TYPE_PERSONNEL;
			Log.rawDebugln("about to execute: " + sql);
			
			// executeUpdate returns the number of rows changed, which is logged; the change is
			// committed only by trans.end().
			int updated = trans.getStatement().executeUpdate(sql);
			Log.rawDebugln("updated " + updated + " records");
			
			trans.end();
			trans = null;
		}
		finally{
			if(null != trans){
				trans.abort();
			}
		}
	}
	
	/**
	 * Logs in as the configured setup admin in the Mobilizer's domain and tags the session's log
	 * with that user.
	 */
	private Session defaultLogin() throws PelteRoException{
		String user = Configuration.SetupAdminUser.getValue();
		String password = Configuration.SetupAdminPassword.getValue();
		String domain = Mobilizer.getInstance().getDomain();
		
		Session session = Mobilizer.getInstance().createSession(user);
		session.login(user, password, domain, session.getLog().getStack());
		session.getLog().setUser(session.getUser());
		session.setType("UpdateLocationConfigs");
		return session;
	}
	
	public static void main(String[] args) {
		try{
			Mobilizer.getInstance().initialize(args);
			new UpdateLocationSets().run();
		}catch(Exception e){
			Log.systemDebugln("Error updating location configs: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
