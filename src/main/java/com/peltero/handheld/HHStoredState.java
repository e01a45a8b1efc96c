package com.peltero.handheld;

/**
 * interface that has getSyncID,which is used by
 * all class casting Sync objects into interface 
 * in order to manage getSyncID without done 
 * down casting
 */

public interface HHStoredState {
	
	/**
	 * A primitive long is returned, so there is no null ID.
	 */
	public abstract long getSyncId();

}
