/*
 * Base for access classes that keeps the caller's Session and its Log, and gives subclasses a
 * Cache built from that session's log and user.
 */
package com.peltero.storage;

import com.peltero.central.Cache;
import com.peltero.central.Log;
import com.peltero.central.Session;

public class DefAccessBase
	{
	 protected Session session;
	 protected Log log;
	public DefAccessBase(Session session)
		{
		this.session=session;
		// Without a session, log stays null.
		if(session!=null)
			{
			log=session.getLog();
			}
		}
		
		protected Cache getCache()
		{
		return Cache.getInstance(session.getLog(),session.getUser());
	    }

	}
