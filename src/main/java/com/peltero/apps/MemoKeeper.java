/*
 * Registers no preferences; its single eagerly created instance only checks the required memo
 * configuration settings when initialize runs.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

public class MemoKeeper extends Application {
	public static final long MODULE_ID = 1886080331L;
	
	private static MemoKeeper instance = new MemoKeeper();
	
	private MemoKeeper() {
		super(MODULE_ID);
	}
	
	public static MemoKeeper getInstance() {
		return instance;
	}
	
	public void initialize() throws PelteRoException {
		Configuration.AppMemoKeeper.checkRequiredSettings();
	}
	
	
}
