/*
 * Holds the int schedule types 1, 2 and 3 that PkBillingBatchSchedule inherits.
 */
package com.peltero.pkapi;

public interface PkBillingBatchScheduleConst
{
	public static final int TYPE_CONSTANT	= 1;
	public static final int TYPE_DAILY		= 2;
	public static final int TYPE_WEEKLY		= 3;
}
