/*
 * Wraps every case of TestPersist in one JUnit 3 TestSetup, so the Mobilizer is initialized once,
 * with the config directory TestStore makes for this test and a mask of 0, before any case runs.
 */
package com.peltero.repository;

import com.peltero.central.Mobilizer;
import com.peltero.testsupport.TestStore;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/** The project's own harness, every case of it, against a fresh store. */
public class TestPersistTest extends TestCase {
    public static Test suite() {
        return new TestSetup(new TestSuite(TestPersist.class)) {
            protected void setUp() throws Exception {
                Mobilizer.getInstance().initialize(new String[] {"-configpath", TestStore.configDir("TestPersistTest")}, 0L);
            }
        };
    }
}
