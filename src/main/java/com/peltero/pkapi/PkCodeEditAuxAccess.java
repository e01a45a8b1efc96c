/*
 * Finds all code edit auxiliary lists, finds one by its reference id, or saves one; each call
 * declares PelteRoException.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Code Edit Aux access object class
 *
 */

public interface PkCodeEditAuxAccess
{
	public Collection findCodeEditAuxs() throws PelteRoException;
	public PkCodeEditAux findCodeEditAuxById(long refId) throws PelteRoException;
	public void saveCodeEditAux(PkCodeEditAux value) throws PelteRoException;
}
