package com.peltero.repositoryobjects;

/**
 * Holds constants for fields common to the sync tables in the database.
 *
 */
public interface SyncConst {

	/**
	 * Each value equals its constant's name, so definitions can look fields up by these strings.
	 */
	public static final String SYNCID = "SYNCID";
	public static final String SYNCPARENTID = "SYNCPARENTID";
	public static final String SYNCROOTID = "SYNCROOTID";
	public static final String SYNCKEY = "SYNCKEY";
	public static final String ACTIVATIONTIME = "ACTIVATIONTIME";
	public static final String DEACTIVATIONTIME = "DEACTIVATIONTIME";
}
