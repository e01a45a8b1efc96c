/*
 * Gives long ids for the provider, billing area and service site fields, with ALLPROVIDERS
 * grouping the four provider ids.
 */
package com.peltero.pkapi;

/**
 * Available values for configuring Charge Transaction Header Values
 *
 */
public interface PkChargeTransactionHeaderValueConst {
	public static final long BILLINGPROVIDER = 2;
	public static final long REFERRINGPROVIDER = 3;
	public static final long SECONDARYPROVIDER = 6;
	public static final long ORDERINGPROVIDER = 7;
	public static final long BILLINGAREA = 8;
	public static final long SERVICESITE = 5;
	/**
	 * Listed as 2, 3, 7, 6, not in numeric order, so code walking the array meets the ordering
	 * provider before the secondary one.
	 */
	public static final long [] ALLPROVIDERS =
        {BILLINGPROVIDER, REFERRINGPROVIDER, ORDERINGPROVIDER, SECONDARYPROVIDER};
}
