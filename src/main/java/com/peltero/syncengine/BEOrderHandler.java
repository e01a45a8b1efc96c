package com.peltero.syncengine;

import com.peltero.persistencemodel.POrderClient;

/**
 * Order handler built on the shared SAST assembly, which persists changed orders before
 * returning.
 */
public class BEOrderHandler extends BESastHandler
{
	static Class orderClass;

	public BEOrderHandler()
	{
		// The Class object is cached in a static field on first construction.
		super(orderClass == null ? (orderClass = classForName("com.peltero.datamodel.Order")) : orderClass, new POrderClient());
	}
}
