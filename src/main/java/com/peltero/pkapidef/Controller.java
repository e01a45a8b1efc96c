/*
 * Singleton that lazily builds a single AccessFactory.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;

public class Controller
{
    private AccessFactory factory = null;
	private Controller()
	{
		
	}
	public static Controller getInstance()
	{
		return instance;
	}


	public synchronized void initialize() throws PelteRoException
	{
		if(factory == null)
		{
			AccessFactory newFactory = new AccessFactory();
			newFactory.initialize();
			// Assigned only after initialize succeeds, so a failure leaves factory null and the
			// next call retries.
			factory = newFactory;
		}

	}
		
	private static Controller instance = new Controller();
}
