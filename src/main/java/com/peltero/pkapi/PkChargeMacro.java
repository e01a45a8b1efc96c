/*
 * Declares a charge macro as a PkChargeTransaction that adds a name and a boolean hidden flag,
 * which is read through getHidden rather than through an is-prefixed getter.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeMacro extends PkChargeTransaction
{
	public abstract void setName(String name)
    		throws PelteRoException;

  	public abstract String getName()
    		throws PelteRoException;
  
  	public abstract void setHidden(boolean hidden)
    		throws PelteRoException;
  
  	public abstract boolean getHidden()
    		throws PelteRoException;
}
