/*
 * Builds one JUnit suite out of eight syncengine test classes, loading each class by name only on
 * first use and keeping it in a static field, and main hands that suite to MobilizerRunner.
 */
package com.peltero.syncengine;

import com.peltero.junit.MobilizerRunner;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestAll extends TestCase {
    
    public TestAll(String name) {
        super(name);
    }
    
    /**
     * Each field stays null until suite() first loads its class; later calls to suite() reuse the
     * loaded Class.
     */
    static Class classTestMPI;
    static Class classTestDxKeeper;
    static Class classTestLabKeeper;
    static Class classTestPanels;
    static Class classTestPatients;
    static Class classTestProblems;
    static Class classTestComponents;
    static Class classTestPatientCategory;

    public static Test suite() {
        TestSuite suite = new TestSuite();
        // The assignment inside the ternary both stores and yields the loaded class, and the
        // suites run in the order they are added.
        suite.addTestSuite((classTestMPI == null) ? classTestMPI = classForName("com.peltero.syncengine.TestMPI") : classTestMPI);
        suite.addTestSuite((classTestDxKeeper == null) 
                ? classTestDxKeeper = classForName("com.peltero.syncengine.TestDxKeeper")
                : classTestDxKeeper);
        suite.addTestSuite((classTestLabKeeper == null) 
                ? classTestLabKeeper = classForName("com.peltero.syncengine.TestLabKeeper")
                : classTestLabKeeper);
        suite.addTestSuite((classTestPanels == null) 
                ? classTestPanels = classForName("com.peltero.syncengine.TestPanels")
                : classTestPanels);
        suite.addTestSuite((classTestPatients == null) 
                ? classTestPatients = classForName("com.peltero.syncengine.TestPatients")
                : classTestPatients);
        suite.addTestSuite((classTestProblems == null) 
                ? classTestProblems = classForName("com.peltero.syncengine.TestProblems")
                : classTestProblems);
        suite.addTestSuite((classTestComponents == null) 
                ? classTestComponents = classForName("com.peltero.syncengine.TestComponents")
                : classTestComponents);
        suite.addTestSuite((classTestPatientCategory == null) 
                ? classTestPatientCategory = classForName("com.peltero.syncengine.TestPatientCategory")
                : classTestPatientCategory);
                
        return suite;
    }
    
    public static void main(String[] args) {
        // Builds the suite and lets MobilizerRunner run it with the command-line arguments.
        MobilizerRunner.run(args, suite());
    }

    // Loads a class by name, reporting a missing class as an error
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an Error lets suite() do without a throws clause,
            // so one missing class stops the whole suite from being built.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
