/*
 * Finds all code edit messages, finds one by reference id, or saves one. The by-id finder is named
 * ByRefId here, where the other access interfaces use ById.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Interface for accessing Code Edit system messages
 *
 */
public interface PkCodeEditMessageAccess
{
	public Collection findCodeEditMessages() throws PelteRoException;
	public PkCodeEditMessage findCodeEditMessageByRefId(long refId) throws PelteRoException;
	public void saveCodeEditMessage(PkCodeEditMessage value) throws PelteRoException;
}
