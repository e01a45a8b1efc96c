/*
 * Returned by PkLoginAccess.authenticate, and exposes its PkUser through a getter and setter.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkLogin extends PkObject{
	public PkUser getUser() throws PelteRoException;
	public void setUser(PkUser user) throws PelteRoException;
}
