/*
 * Extends the Cerner token with the logged-in user and a result lock object.
 */
package com.peltero.siemens;

import com.peltero.cerner.CernerToken;
import com.peltero.datamodel.User;

public interface SiemensToken extends CernerToken{
	public User getUser();
	public void setUser(User user);
	public Object getResultSyncer();
}
