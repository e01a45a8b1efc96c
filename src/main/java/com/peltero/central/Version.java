package com.peltero.central;

/**
 * Version is used to enumerate the protocol level changes in the
 * peltero software.
 * If any protocol changes, this can be incremented and an auditing
 * can then identify the level.
 */
public interface Version extends BuildVersion {
	/**
	 * a change which eliminates backward compatiblity
	 */

	public static final int major = 2;
	
	/**
	 * an incremental upgrade which only changes functionality
	 */

	public static final int minor = 4;
	
	/**
	 * a patched up level which is still backward compatible
	 */
	
	public static final int patch = 6;
	
	/**
	 * an instance qualifier, such as beta, rc1, rc2, final
	 */
	
	public static final String instance = "";
}
