/*
 * Module held as a static singleton under MODULE_ID; its one-time initialize only calls the
 * AlertKeeper configuration check, and it keeps Application's default listsToUpdate.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

/** Top-level integration class for AlertKeeper
 */
public class AlertKeeper extends Application {

	public static final long MODULE_ID = 1886077259L;
	private static AlertKeeper instance = new AlertKeeper();
	private AlertKeeper() {
		super(MODULE_ID);
	}
	public static AlertKeeper getInstance() { return instance; }
	/**
	 * @see com.peltero.apps.Application#initialize()
	 */
	public void initialize() throws PelteRoException {
		Configuration.AppAlertKeeper.checkRequiredSettings();
	}
}
