/*
 * Holds the two long router types, 0 and 1, which match the long type field of PkBillingRouter.
 */
package com.peltero.pkapi;

public interface PkBillingRouterConst
{
	public static final long TYPE_PRINTER	= 0L;
	public static final long TYPE_FILE		= 1L;
}
