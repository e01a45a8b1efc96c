/*
 * Builds two sample billing routers and stores them in one transaction, run as a test case.
 * testPersistRouters logs in, attaches the session user to its log, then passes the list from
 * retrieveBillingRouters to insertBillingRouters. main hands this class to MobilizerRunner,
 * resolving it by name once and caching it in a static field.
 */
package com.peltero.sampledata;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.BillingRouterList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PBillingRouterClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PBillingRouter;

import java.util.Iterator;

public class PersistBillingRouters extends MobilizerTestCase {
	/**
	 * session, log and user are set only by testPersistRouters and stay null until it runs.
	 */
	protected Session session;
	protected Log log;
	protected User user;
	
	public PersistBillingRouters(String name){
		super (name);
	}
	/**
	 * Same one-transaction pattern: trans becomes null only after end() succeeds, so any throw
	 * from persistIt or end() leads the finally block to abort the whole batch.
	 */
	public void insertBillingRouters(BillingRouterList routers) throws PelteRoException {
		
		PBillingRouterClient sclient = new PBillingRouterClient();
		Transaction trans = null;
		
		Iterator iter = routers.iterator();
		
		try {
			trans = new Transaction();
			trans.start();
			
			while (iter.hasNext()) {
				BillingRouter router = (BillingRouter)iter.next();
				sclient.persistIt(trans, router);
			} // end while
			
			trans.end(); 
			trans = null;

		}
		finally {
			if (trans != null)
				trans.abort();
		}
		
	}
	
	/**
	 * Exceptions are printed to stdout and then rethrown, so the test fails when anything inside
	 * it fails.
	 */
	public void testPersistRouters() throws PelteRoException {

		try {
			session = defaultLogin();
			log = session.getLog();
			user = session.getUser();
			log.setUser(user);
			System.out.println("\n getting BillingRouters");
			BillingRouterList routers = retrieveBillingRouters();
			System.out.println("\n persisting BillingRouters");
			insertBillingRouters(routers);
		}
		catch (Exception ex) {
			ex.printStackTrace(System.out);
			// Wrapping in RuntimeException lets any caught Exception, including checked ones other
			// than PelteRoException, leave this method.
			throw new RuntimeException(ex);
		}
	}
	
	public BillingRouterList retrieveBillingRouters() throws PelteRoException{
		
		PBillingRouter routerPersist = new PBillingRouter();
		BillingRouterList routers = new BillingRouterList();
		String[] router_names = {"HospitalRouter","ClinicRouter"};
		
		//Loop through your data and create a BillingRouter object.
		for (int j=0;j<router_names.length;j++ ){
			BillingRouter router = new BillingRouter();
			// Each router gets its own id from getUniqueId; description and routerInfo are built
			// from the name, e.g. "ClinicRouter Description".
			router.setId(routerPersist.getUniqueId());
			router.setName(router_names[j]);
			router.setDescription(router_names[j]+" Description");
			router.setRouterInfo(router_names[j]+" info on to send batch"); 
			routers.add(router);
		}
		
		return routers;
	}

	public static void main(String[] args) {
    	MobilizerRunner.run(args, persistBillingRoutersClass == null ? persistBillingRoutersClass = classForName("com.peltero.sampledata.PersistBillingRouters") : persistBillingRoutersClass);
    }
     static Class persistBillingRoutersClass;


     /**
      * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the lookup
      * can sit inside main's single expression without a try block.
      */
     static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
