/*
 * Builds the top-level JUnit 3 suite by nesting the suites of four packages, and runs it through
 * MobilizerRunner when started from the command line.
 */
package com.peltero;

import com.peltero.junit.MobilizerRunner;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestAll extends TestCase {
    
    public TestAll(String name) {
        super(name);
    }

    public static Test suite() {
               
        TestSuite suite = new TestSuite();
        
        // Each package suite is added as one nested test, so they run in the order added here.
        suite.addTest(com.peltero.accessmodel.TestAll.suite());
        suite.addTest(com.peltero.syncengine.TestAll.suite());
        suite.addTest(com.peltero.storage.TestAll.suite());
        suite.addTest(com.peltero.cerner.TestAll.suite());        

        return suite;
    }

    /**
     * Run the test harness
     * 
     * @param args
     *            command-line arguments
     */
    public static void main(String[] args) {
        // A fresh suite is built on each call and handed, with the raw arguments, to the runner.
        MobilizerRunner.run(args, suite());
    }
}
