package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * a special alert that is alerting based on attention
 * 
 *  
 */
public interface PkAttention extends PkAlert {

	/**
	 * Adds two flags, requiresAttention and dirty, on top of the seen flag inherited from PkAlert.
	 */
	public boolean getRequiresAttention()throws PelteRoException;
	public void setRequiresAttention(boolean requiresAttention)throws PelteRoException;

	public boolean getDirty()throws PelteRoException;
	public void setDirty(boolean dirty)throws PelteRoException;

}
