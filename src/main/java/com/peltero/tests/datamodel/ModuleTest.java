/*
 * Checks that each Module setter and getter round-trips. testGeneralFields sets every field on the
 * fresh Module from setUp and reads it back at once. suite holds that one test, and main runs it
 * in the JUnit text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.Module;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for the Module object
 *
 * @see Module
 */
public class ModuleTest extends TestCase {
    private Module module;


    public ModuleTest(String name) {
        super(name);
    }


    public static void main(String[] args) {
        TestRunner.run(suite());
    }


    public void setUp() {
        module = new Module();
    }


    public static Test suite() {
        TestSuite suite = new TestSuite("All Module Tests");
        suite.addTest(new ModuleTest("testGeneralFields"));
        return suite;
    }


    /**
     * Test general object fields and methods
     */
    public void testGeneralFields() {
        // Each value is read straight after it is set, so a getter that returns a default or a
        // different field fails at the first mismatch. Any PelteRoIllegalArgumentException from a
        // setter fails the test with its message.
        try {
            module.setCanBeInactivated(true);
            assertTrue(module.getCanBeInactivated());
            module.setName("Results");
            assertEquals(module.getName(), "Results");
            module.setVersion("3.2a");
            assertEquals(module.getVersion(), "3.2a");
            module.setDescription("Lab results");
            assertEquals(module.getDescription(), "Lab results");
            module.setDowngrade(true);
            assertTrue(module.getDowngrade());
            module.setEnterprise(true);
            assertTrue(module.getEnterprise());
            module.setType(1);
            assertTrue(module.getType() == 1);
        } catch (PelteRoIllegalArgumentException e) {
            fail("PelteRoIllegalArgumentException: " + e.getMessage());
        }
    }
}
