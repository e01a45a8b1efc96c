/*
 * Login gate that skips the pluggable check for configured pass-through users. For everyone else
 * it runs the configured IMultiAuth implementation and turns the status it leaves on the user into
 * an exception. The default implementation here always sets success.
 */
package com.peltero.security;

import com.peltero.central.PelteRoCustomLoginException;
import com.peltero.central.PelteRoCustomPasswordException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.datamodel.IUser;
import com.peltero.utils.Configuration;

public class MultiAuth implements IMultiAuth {

	/**
	 * Loaded from configuration on the first authenticate call and kept for the life of the
	 * process. If configuration returns null, it is looked up again on the next call.
	 */
	private static String[] bypassUsers;

	public void intercept(IUser user){
		//this implementation is pass through, so we always accept
		user.setStatus(IMultiAuth.SUCCESS);
	}

	static public void authenticate(IUser user) throws PelteRoLoginException {
		
		boolean multiAuthCheck = true;
	    String username = user.getAuthUser();
	    String status = "";
	    
	    if (null == bypassUsers) {
			bypassUsers = 
				Configuration.FrameworkSecurityMultiAuthPassThrough.getValue();
	    }
		
		if (null != bypassUsers && bypassUsers.length > 0) {
			for (int i=0;i<bypassUsers.length;i++) {
				// Exact, case-sensitive match on the auth user name. A null username throws here
				// whenever the list is non-empty.
				if (username.equals(bypassUsers[i])) {
					multiAuthCheck = false;
					break;
				}    				
			}
		}
		
		if (multiAuthCheck) {
			IMultiAuth multiAuth = null;

			try {
				// A new instance of the configured class is created on every check. Its
				// instantiation errors become login exceptions that carry only their message.
				multiAuth = 
					(IMultiAuth)Configuration.FrameworkSecurityMultiAuthClass.getValue().newInstance();
			}
			catch (InstantiationException e) {
				throw new PelteRoLoginException(e.getMessage());
			}
			catch (IllegalAccessException e) {
				throw new PelteRoLoginException(e.getMessage());
			}
			
			multiAuth.intercept(user);
		   	status = user.getStatus();
		   	
		   	// Any status other than SUCCESS fails, including null. INVALID_PASSWORD raises a
		   	// password exception and anything else a login exception, each carrying the user's
		   	// status description.
		   	if (!SUCCESS.equals(status)) {
		   		if (INVALID_PASSWORD.equals(status)) {
		   			throw new PelteRoCustomPasswordException(user.getStatusDescription());
		   		} else {
		   			throw new PelteRoCustomLoginException(user.getStatusDescription());
		   		}
		   	}
		}
	}
	
}
