/*
 * A sorted list typed to BillingBatchSchedule; that class is looked up by name on the first
 * construction and cached in the static field for later lists.
 */
package com.peltero.datamodel;

public class BillingBatchScheduleList extends PKSortedArrayList {
	static Class billingBatchScheduleClass;

	public BillingBatchScheduleList() {
		super((billingBatchScheduleClass == null) ? (billingBatchScheduleClass = loadClass("com.peltero.datamodel.BillingBatchSchedule")) : billingBatchScheduleClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
