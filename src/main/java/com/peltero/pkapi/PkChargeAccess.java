/*
 * Declares one creator that returns a PkCharge or throws PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkChargeAccess
{
	public PkCharge createCharge()
			throws PelteRoException;
}
