package com.peltero.pkapi;

import com.peltero.utils.PKUtils;

/**
 * Defines commonly used PKEventType values.
 * 
 */
public interface PkEventConst {
      
	/**
	 * This event is raised when two patient objects have been merged with the 
	 * Right PID deleted.
	 */
	public static final long TYPE_ID_PATIENT_MERGE = PKUtils.getLongFromString("rpat");

	/**
	 * This event is notification that the user tapped and/or interacted with the
	 * capture battery widget.
	 **/
	public static final long TYPE_BATTERY = PKUtils.getLongFromString("_Bat");

	/**
	 * This event is notification that the user tapped and/or interacted with  
	 * the capture memory widget.
	 */
	public static final long TYPE_MEMORY = PKUtils.getLongFromString("_Mem");
        
}
