package com.peltero.handheldutils;

import com.peltero.central.PelteRoException;

import java.util.ArrayList;

public interface HHApp {

	/**
	 * @return Returns the name.
	 */
	String getName();

	/**
	 * @return Returns the description.
	 */
	String getDescription();

	/**
	 * @return Returns the type.
	 */
	int getType();

	/**
	 * @return Returns the flags.
	 */
	int getFlags();

	/**
	 * @return Returns the appId
	 */
	String getApplicationIdString();

	/**
	 * @return Returns the appId
	 */
	long getApplicationId() throws PelteRoException;

	/**
	 * @return Returns the version.
	 */
	String getVersion();

	ArrayList getHeaderXmls();
	
	
	byte[] getExecutable() throws PelteRoException;
	
	String getClientType();
}
