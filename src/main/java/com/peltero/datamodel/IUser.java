/*
 * Declares the accessors a user record must provide: password and status values with their
 * setters, a user-name setter, and separate getters for the authentication user and password.
 */
package com.peltero.datamodel;

public interface IUser {
	public abstract String getPassword();
	public abstract String getStatus();
	public abstract String getStatusDescription();
	
	public abstract void setPassword(String password);
	public abstract void setUserName(String userName);
	public abstract void setStatus(String status);
	public abstract void setStatusDescription(String statusDescription);

	public abstract String getAuthPassword();
	public abstract String getAuthUser();
}
