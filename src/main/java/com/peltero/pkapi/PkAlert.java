/*
 * Describes a stored alert, built on PkEvent, with a seen flag, a link given as a type string plus
 * a numeric id, creation and expiration times and a priority. Extending PkAlertConst makes the
 * ALERT_PRIORITY constants usable by name.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * a storable alert
 * 
 *  
 */
public interface PkAlert extends PkEvent, PkAlertConst {

	public boolean getSeen() throws PelteRoException;
	public void setSeen(boolean value) throws PelteRoException;

	public String getLinkType() throws PelteRoException;
	public void setLinkType(String linkType) throws PelteRoException;

	public long getLinkId() throws PelteRoException;
	public void setLinkId(long linkId) throws PelteRoException;

	public PKTimestamp getCreationTime()throws PelteRoException;
	public void setCreationTime(PKTimestamp time)throws PelteRoException;

	public PKTimestamp getExpirationTime() throws PelteRoException;
	public void setExpirationTime(PKTimestamp time)throws PelteRoException;
	
	/**
	 * Priority is a long while the ALERT_PRIORITY constants are ints, so they widen when passed
	 * in.
	 */
	public long getPriority()throws PelteRoException;
	public void setPriority(long priority)throws PelteRoException;
	
	public void setHHSeen(long seenFlag) throws PelteRoException;

}
