/*
 * Alert priority levels, numbered from CRITICAL as 1 up to LOW as 4.
 */
package com.peltero.pkapi;

public interface PkAlertConst {

	public static final int ALERT_PRIORITY_CRITICAL = 1;
	public static final int ALERT_PRIORITY_HIGH = 2;
	public static final int ALERT_PRIORITY_MEDIUM = 3;
	public static final int ALERT_PRIORITY_LOW = 4;

}
