/*
 * A web login session that adds a Services holder and a backend keep-alive timer to the base
 * Session. FACTORY builds sessions through the user-name constructor, the only one that creates
 * services and reads the keep-alive interval and code set id from configuration. After login,
 * backendSessionKeepAlive starts a daemon timer that, while the session is logged in, periodically
 * asks the backend for a reference data id list; beforeLogout cancels it.
 */
package com.peltero.web;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.central.SessionFactory;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.web.services.Services;

import java.util.Timer;
import java.util.TimerTask;

public class WebSession extends Session {

    private long keepAliveInterval;    
    /**
     * Id of the reference data set the keep-alive requests; package-private.
     */
    long keepAliveCodeSet;

    /**
     * Null until backendSessionKeepAlive runs.
     */
    private Timer keepAliveThread;

    public static final SessionFactory FACTORY = new SessionFactory() {
        public Session createSession( boolean logToTable, String userName)
                throws PelteRoException{
            return new WebSession( logToTable, userName);
        }
    };

    private Services services;

    /**
     * Session constructor.
     */
    public WebSession( Log log, User user)
            throws PelteRoException{
        super( log, user);
    }
    
    public WebSession( boolean logToTable, User user)
    throws PelteRoException{
        super(logToTable, user);
    }

    public WebSession( boolean logToTable, String userName)
        throws PelteRoException{
        super( logToTable, userName);
        this.services = new Services();
        keepAliveInterval = Configuration.WebKeepAliveInterval.getValue();
        keepAliveCodeSet = Configuration.WebKeepAliveCodeSet.getValue();
        // A configured zero falls back to the id looked up for the "RelationshipTypes" set.
        if (keepAliveCodeSet == 0) {
        	keepAliveCodeSet = ReferenceDataSetManager.getInstance().lookupId("RelationshipTypes");
        }
    }

    protected void beforeLogout() {
		Log log = getLog();
		if (null != log)
			log.entry( "Logout", "Logout");
		// The timer exists only once backendSessionKeepAlive has run; cancelling stops later
		// keep-alive runs.
		if(null != keepAliveThread)
			keepAliveThread.cancel();
	}

    protected void timeout() {
    }

	/**
	 * Web sessions keep no update transaction, so this returns null and the two methods below do
	 * nothing.
	 */
	public Transaction getUpdateTransaction() throws PelteRoException {
		return null;
	}
	
	public void clearUpdateTransaction() {
	}
	
	public void killUpdateTransaction() {
	}

    public Services getServices() {
		return services;
	}

	public void setServices(Services services) {
		this.services = services;
	}
	
	public void backendSessionKeepAlive() {
		if (null != getLog())
			getLog().debugln( Log.WEB, 2,"Starting web session keep alive thread for code set id: "+keepAliveCodeSet+", interval: "+keepAliveInterval);
		// set up timer that runs the session task keep alive
	    keepAliveThread = new Timer(true);
	    // first run after one interval, then every interval
	    keepAliveThread.schedule(new TimerTask() {
			public void run() {
                
                // Checked on every run, so after logout the task does nothing; the returned data
                // is not used.
                if( isLoggedIn() ) {
                    // attempt to get some backend data to keep the backend session alive
                    Log log = getLog();
                    User user = getUser();
                    try{
                        // A fresh BEData on each run, separate from the one attached at login.
                        BEData beData = BERepository.getInstance().createBEData( WebSession.this);
                        ReferenceDataSetList idList = new ReferenceDataSetList();
                        ReferenceDataSet codeSet = new ReferenceDataSet();
                        codeSet.setId(keepAliveCodeSet);
                        idList.add(codeSet);
                        log.debugln( Log.WEB, 2,"Backend Session Keep Alive: requesting code set idlist for code set: "+keepAliveCodeSet);
                        beData.getReferenceDataSetIdList( user, log.getStack(), idList);
                    }
                    catch(PelteRoException e) {
                    	// Catching here keeps the exception from ending the Timer thread, which
                    	// would stop all later runs.
                    	log.error(e, "Web exception", "Exception thrown in web session keep alive");
                    }
                }
			}
		}, keepAliveInterval, keepAliveInterval);
	}
    
}
