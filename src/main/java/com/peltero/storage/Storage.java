/*
 * Holds one eagerly created instance, and its initialize call builds and initializes a
 * DefAccessFactory, replacing any factory from an earlier call.
 */
package com.peltero.storage;

import com.peltero.central.PelteRoException;

/**
 * Singleton that creates and initializes the default access factory.
 */

public class Storage {

    private DefAccessFactory factory = null;

    private static Storage instance = new Storage();

    private Storage() {
    }

    public static Storage getInstance() {
        return Storage.instance;
    }

    public void initialize() throws PelteRoException {
        factory = new DefAccessFactory();
        factory.initialize();
    }

}
