/*
 * Singleton module with its own id whose initialize does nothing, so it registers no preferences.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;

public class StatusKeeper extends Application {
    public static final long MODULE_ID = 1886081867L;

    private static StatusKeeper instance = new StatusKeeper();

    private StatusKeeper() {
        super(MODULE_ID);
    }

    public static StatusKeeper getInstance() {
        return instance;
    }

    public void initialize() throws PelteRoException {
    }
}
