package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Represents a system-defined message description for a code edit.
 *
 */
public interface PkCodeEditMessage extends PkObject
{
	/**
	 * The description is the only settable value on a message.
	 */
	public String getDescription() throws PelteRoException;
	public void setDescription(String value) throws PelteRoException;}
