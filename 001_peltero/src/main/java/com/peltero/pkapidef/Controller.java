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


	/**
	 * Creates and initializes the AccessFactory once; later calls do nothing. Being synchronized,
	 * concurrent first calls create only one.
	 */
	public synchronized void initialize() throws PelteRoException
	{
		if(factory == null)
		{
			factory = new AccessFactory();
			factory.initialize();
		}

	}
		
	private static Controller instance = new Controller();
}
