/*
 * Personnel record extended with password, status and status description, plus an authentication
 * user and password that are set only by the name-and-password constructors.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;

public class User extends PKPersonnel implements java.io.Serializable, com.peltero.datamodel.IUser
{
public User() {
}
/**
 * Copies the given personnel record through PKPersonnel; password, status and auth fields stay
 * null.
 */
public User(PKPersonnel p) {
	super(p);
}
/**
 * Constructor for User.
 */
public User(String userName, String password, String domain) {
	this(userName, password);
}
/**
 * Constructor for User.
 */
public User(String userName, String password) {
	super(userName);
	// Password and authPassword start out equal, but setPassword changes only Password, so the
	// auth copy keeps the constructor value.
	Password = password;
	authUser = userName;
	authPassword = password;
}private String Password;
private String Status;
public String getStatus()
{
	return Status;
}
private String StatusDescription;
public String getStatusDescription() {
	return StatusDescription;
}
public void setPassword(String newPassword) {
	Password = newPassword;
}
public void setStatus(String newStatus) {
	Status = newStatus;
}
public void setStatusDescription(String newStatusDescription) {
	StatusDescription = newStatusDescription;
}
public String getPassword() {
	return Password;
}
private String authPassword;
private String authUser;
public String getAuthPassword() {
	return authPassword;
}
public String getAuthUser() {
	return authUser;
}
public void setUserName(String newUserName) {
	// A null name is ignored and the current name stays; a name the parent rejects is likewise
	// dropped without notice.
	if (null != newUserName) {
		try {
			// HACK: PKUSERS doesn't mandate a username, however PKLib does. To work around this,
			// we'll capture exceptions and ignore them here
			super.setUserName(newUserName);
		} catch (PelteRoIllegalArgumentException ex) {
		}
	}
}
}
