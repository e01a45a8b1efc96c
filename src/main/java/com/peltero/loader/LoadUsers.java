/*
 * Loads users from CSV files named on the command line and sends them to the backend in batches
 * under "Provider". Each row's name is used as both username and password. Here login only builds
 * the session and backend object for the configured setup admin.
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
import com.peltero.utils.CsvParser;

import java.io.File;

public class LoadUsers {
	
	public static class Row {	
		public String first_name;
		public String last_name;
		public String middle_name;
		public String suffix;
		public String degree;
		public String name;
	}
	
	  public static Backend login()
	    throws PelteRoException
	  {
	    String username = ((Configuration.DefaultString) Configuration.SetupAdminUser).getValue();
	    String password = ((Configuration.DefaultString) Configuration.SetupAdminPassword).getValue();
	    String domain = Mobilizer.getInstance().getDomain();
	    User user = new User(username, password, domain);
	    
	    Log log = new Log(false,user);
	    Session session = Mobilizer.getInstance().createSession(log, user);
	    BEData be = BERepository.getInstance().createBEData(session);

	    return (Backend)be;
	  }

	
	public static void main(String[] args) {
		
		try {
			
			Mobilizer.getInstance().initialize(new String[] {"-configpath", "../pkConfig"}, 23);
			
			Backend be = login();
			Session session = be.getSession();
			Log log = session.getLog();
	    	SemanticStack ss = log.getStack();
	    	
	    	// Running id shared by all files, so ids keep counting across files instead of
	    	// restarting.
	    	int id = 1;

		    for(int i=0;i<args.length;++i) {
		    	
		    	
		    	File f = new File(args[i]);
		    	System.out.println("Loading: " + f.getAbsolutePath());
		    	CsvParser cp = new CsvParser(f, Row.class);
		    	
	    		Object row = null;
	    		UserList ul =new UserList();
	    		while( null != (row = cp.nextRow())) {	    		    			
	    			
	    			
	    			User u = new User();
	    			u.setId(id++);
	    			u.setFirstName(((Row)row).first_name);
	    			u.setLastName(((Row)row).last_name);
	    			u.setUserName(((Row)row).name);
	    			u.setPassword(((Row)row).name);

	    			ul.add(u);
	    			
	    			// send the users to the backend in batches
	    			if ( ( id % 50 ) == 0 ) {
	    				be.addUser(session.getUser(), ul, "Provider", ss);
	    				ul =new UserList();
	    			}
	    			
	    		}
	    		// Sends whatever remains of this file's list, so no users are carried into the
	    		// next file's batches.
	    		if ( ul.size() > 0 ) {
	    			be.addUser(session.getUser(), ul, "Provider", ss);
	    		}

	
		    }
		    			
		    
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
