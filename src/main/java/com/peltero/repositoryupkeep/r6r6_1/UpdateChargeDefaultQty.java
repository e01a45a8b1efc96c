/*
 * Gives every charge nomenclature whose max quantity is zero a default of five, inside one
 * transaction. run logs in with the configured setup admin account, reads all charges through the
 * persistence client, changes the zero ones in memory and writes the whole list back. main
 * initializes the Mobilizer before run creates its session through it.
 */
package com.peltero.repositoryupkeep.r6r6_1;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;

import java.util.Iterator;

/**
 * Populates charge default max quantities.
 */
public class UpdateChargeDefaultQty {
	
	public UpdateChargeDefaultQty(){ }
	
	public void run() throws PelteRoException{
		System.out.println("Updating charge default max quantities...");
		defaultLogin();
		
		//read all charges
		PChargeNomenclatureClient client = new PChargeNomenclatureClient();
		Transaction trans = null;
		// Transaction pattern: trans is set to null right after end(), so the finally block aborts
		// only when an exception escaped before the commit.
		try{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			ChargeNomenclatureList charges =
				(ChargeNomenclatureList)client.getAll(trans);
			
			//update all that have a zero max quantity
			Iterator i = charges.iterator();
			while(i.hasNext()){
				ChargeNomenclature charge = (ChargeNomenclature)i.next();
				// Only an exact zero counts as unset: a charge at 3 or 12 keeps its value, while
				// one at 0 becomes 5.
				if(charge.getMaxQuantity() == 0){
					charge.setMaxQuantity(5);
				}
			}
			
			//persist
			client.persistIt(trans, charges);
			
			trans.end();
			trans = null;
		}finally{
			if(null != trans){
				trans.abort();
			}
		}
		System.out.println("Saved charges");
	}
	
	/**
	 * Logs in with the setup admin credentials and the backend domain from Configuration, then
	 * tags the session's log with the logged-in user.
	 */
	private Session defaultLogin() throws PelteRoException{
		String user = Configuration.SetupAdminUser.getValue();
		String password = Configuration.SetupAdminPassword.getValue();
		String domain = Configuration.BackendDomain.getValue();
		
		Session session = Mobilizer.getInstance().createSession(user);
		session.login(user, password, domain, session.getLog().getStack());
		session.getLog().setUser(session.getUser());
		session.setType("PopulateUsername");
		return session;
	}
	
	public static void main(String[] args) {
		try{
			// A PelteRoException from initialization or from run is logged and its stack trace
			// printed rather than rethrown.
			Mobilizer.getInstance().initialize(args, 
											   16405L);
			new UpdateChargeDefaultQty().run();
		}catch(PelteRoException e){
			Log.systemDebugln("Error populating usernames: " + e.getMessage());
			e.printStackTrace();
		}

	}

}
