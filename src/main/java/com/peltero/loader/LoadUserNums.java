/*
 * Loads users from one or more CSV files named on the command line. Each row becomes a user with
 * an optional username and password, first and last names, and user-number values taken from the
 * row's generic map. The configured admin login must succeed before any file is read. Every row is
 * then sent on its own as a one-user list added under "Provider", and all calls share the
 * session's user and semantic stack. Any exception ends the whole run and is only printed.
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
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.utils.Configuration;
import com.peltero.utils.CsvParser;
import com.peltero.wellogic.WellogicBackend;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadUserNums {
	
	public static class Row {	
		public String username;
		public String password;
		public String first_name;
		public String last_name;
		public Map _generic = new HashMap();
	}
	
	
	  /**
	   * Builds a session for the configured setup admin and throws unless the backend reports
	   * successful authentication. It then swaps in the backend's full user info and attaches it
	   * to the log, so later calls run as that user.
	   */
	  public static Backend login()
	    throws PelteRoException
	  {
	    String username = ((Configuration.DefaultString) Configuration.SetupAdminUser).getValue();
	    String password = ((Configuration.DefaultString) Configuration.SetupAdminPassword).getValue();
	    String domain = Mobilizer.getInstance().getDomain();
	    User user = new User(username, password, domain);
	    
	    Log log = new Log(false, user);
	    Session session = Mobilizer.getInstance().createSession(log, user);
	    BEData be = BERepository.getInstance().createBEData(session);

	    Status loginResult = be.getAuthenticationStatus(user, log.getStack());
	    if (!loginResult.isSuccess()) {
	      throw new PelteRoException("Invalid setup user or password");
	    }

	    user = be.getUserInfo(user, log.getStack());
	    log.setUser(user);

	    return (Backend)be;
	  }

	
	public static void main(String[] args) {
		
		try {
			
			// Must run before login, which reads the domain and creates the session through this
			// same singleton.
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 23);
			
			Backend be = login();
			Session session = be.getSession();
			Log log = session.getLog();
	    	SemanticStack ss = log.getStack();

		    for(int i=0;i<args.length;++i) {
		    	
		    	
		    	File f = new File(args[i]);
		    	System.out.println( "Loading: " + f.getAbsolutePath());
		    	CsvParser cp = new CsvParser(f, Row.class);
		    	
	    		Object row = null;
	    		while( null != (row = cp.nextRow())) {	    		    			
	    			
	    			WellogicBackend wbe = (WellogicBackend) be;
	    			User u = new User();
	    			// Every user built here is given id 1.
	    			u.setId(1L);
	    			if ( null != ((Row)row).username ) {
	    				u.setUserName(((Row)row).username);
	    			}
	    			if ( null != ((Row)row).password ) {
	    				u.setPassword(((Row)row).password);
	    			}
	    			
	    			u.setFirstName(((Row)row).first_name);
	    			u.setLastName(((Row)row).last_name);
	    			// Fills user-number values from the columns kept in the row's generic map.
	    			updateUserNumbers(u, ((Row)row)._generic);
	    			
	    			
	    			UserList ul = new UserList();
	    			ul.add(u);
					wbe.addUser(session.getUser(), ul, "Provider", ss);
	    			
	    		}

	
		    }
		    			
		    
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Copies values from gmap onto the user's existing user numbers, matched by code. A number
	 * whose code is absent from gmap, or maps to null, keeps its current value, so gmap {A=5} sets
	 * only the number coded A to "5". The list is then written back to the user.
	 */
	private static void updateUserNumbers( PKPersonnel u, Map gmap ) throws PelteRoException
	  {
	    List nums = u.getAllUserNumbers();


	    //for each user number, look up the code in the generic map and save the value to the user number entity
	    for (Iterator ii = nums.iterator(); ii.hasNext(); ) {
	      	Personnel.UserNumber un = (Personnel.UserNumber)ii.next();
    		String v = (String)gmap.get(un.getCode());
    		if ( null != v ) {
    			un.setValue(v);
    		}
	    }

	    u.setAllUserNumbers(nums);
	  }

}
