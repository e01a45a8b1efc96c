/*
 * Declares a billing batch schedule with an int type, an interval, a start time and a next run
 * time, and inherits the int TYPE_ constants of PkBillingBatchScheduleConst.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

public interface PkBillingBatchSchedule extends PkObject, PkBillingBatchScheduleConst
{
	public int getType() throws PelteRoException;
	public void setType(int type) throws PelteRoException;
	/**
	 * Interval and next run time have no setters here, so only type and start time can be changed
	 * through this interface.
	 */
	public int getInterval() throws PelteRoException;
	public PKTimestamp getStartTime() throws PelteRoException;
	public void setStartTime(PKTimestamp startTime) throws PelteRoException;
	public PKTimestamp getNextRuntime() throws PelteRoException;
}
