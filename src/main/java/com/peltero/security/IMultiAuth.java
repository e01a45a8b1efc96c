package com.peltero.security;

import com.peltero.datamodel.IUser;

public interface IMultiAuth {
	
	String SUCCESS = "Success";
	
	String INVALID_PASSWORD = "InvalidPassword";
	
	String ERROR = "Error";
	
	/**
	 * Implementing this method can intercept the authentication request and
	 * process the data in any business specific logic and then set the status fields
	 * of the IUser instance.  Also, this method can change any other data, such as
	 * user agent or session.  
	 * 
	 * 
	 * @param user
	 */
	public void intercept(IUser user);
}
