package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Code Edit Access Object, provides access to finding and saving code edits
 *
 */
public interface PkCodeEditAccess
{
	/**
	 * Finds every code edit with no filter. Single lookups go by refId.
	 */
	public Collection findCodeEdits() throws PelteRoException;
	public PkCodeEdit findCodeEditById(long refId) throws PelteRoException;
	public void saveCodeEdit(PkCodeEdit value) throws PelteRoException;
}
