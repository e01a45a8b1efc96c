/*
 * Singleton module that only carries MODULE_ID: initialize is empty and listsToUpdate keeps
 * Application's default, so init() just sets the initialized flag.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;

/** Currently just a placeholder class for patient demographics.
 */
public class DemographicsKeeper extends Application {

	public static final long MODULE_ID = 1886078029L;
	private static DemographicsKeeper instance = new DemographicsKeeper();
	private DemographicsKeeper() {
		super(MODULE_ID);
	}
	public static DemographicsKeeper getInstance() { return instance; }
	public void initialize() throws PelteRoException {
	}
}
