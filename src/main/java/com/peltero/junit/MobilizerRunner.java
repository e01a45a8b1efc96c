package com.peltero.junit;

import com.peltero.central.Mobilizer;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Runs tests through junit.textui.TestRunner after initializing the
 * mobilizer.
 */
public class MobilizerRunner {

    // No instances, please.
    private MobilizerRunner() {
    }

    /**
     * Run the given test via the textui suite.  Initialize the mobilizer
     * with the given command-line args first.
     */
    public static void run(String[] argv, Class testClass) {
        // The TestSuite(Class) constructor gathers every public test method of the class, so the
        // whole class runs as one test.
        run(argv, new TestSuite(testClass));
    }

    /**
     * Run the given test via the textui suite.  Initialize the mobilizer
     * with the given command-line args first.
     */
    public static void run(String[] argv, Test test) {
        try {
            // Bring mobilizer up.
            Mobilizer mobilizer = Mobilizer.getInstance();
            // Initialization happens before the suite is built and run, so the tests run against
            // an initialized mobilizer.
            mobilizer.initialize(argv);

            TestSuite suite = new TestSuite();
            suite.addTest(test);
            // finish is reached once the run returns or fails. An exception from initialize or
            // the run is printed and passed on to the caller.
            TestRunner.run(suite);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            finish();
        }
    }

    /**
     * Run the given test via the textui suite.  Initialize the mobilizer
     * with the given command-line args and server mask first.
     */
    public static void run(String[] argv, long serverMask, Test test) {
        try {
            // Bring mobilizer up.
            Mobilizer mobilizer = Mobilizer.getInstance();
            // Same sequence as the other overload, but the server mask also goes to initialize.
            mobilizer.initialize(argv, serverMask);

            TestSuite suite = new TestSuite();
            suite.addTest(test);
            TestRunner.run(suite);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            finish();
        }
    }

    /**
     * Bring mobilizer down. finish needs the log, which a failed initialize may not have made,
     * so its failure is only printed.
     */
    private static void finish() {
        try {
            Mobilizer.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
