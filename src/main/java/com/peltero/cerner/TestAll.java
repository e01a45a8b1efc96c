/*
 * Gathers eight Cerner test classes into one JUnit suite, and main passes that suite to
 * MobilizerRunner so all of them run together.
 */
package com.peltero.cerner;

import com.peltero.junit.MobilizerRunner;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestAll extends TestCase {

	public TestAll(String name) {
		super(name);
	}

	public static Test suite() {
    	// JUnit runs the classes in the order they are added, so components and definitions run
    	// before patients, accounts and the rest.
    	TestSuite suite = new TestSuite();
		suite.addTestSuite(com.peltero.cerner.TestComponents.class);
		suite.addTestSuite(com.peltero.cerner.TestComponentDefinitions.class);
		suite.addTestSuite(com.peltero.cerner.TestPanelDefinitions.class);
		suite.addTestSuite(com.peltero.cerner.TestPatients.class);
		suite.addTestSuite(com.peltero.cerner.TestAccounts.class);
		suite.addTestSuite(com.peltero.cerner.TestPatientManagerList.class);
		suite.addTestSuite(com.peltero.cerner.TestPositions.class);
		suite.addTestSuite(com.peltero.cerner.TestProblems.class);
        return suite;
    }

	public static void main(String[] args) {
		MobilizerRunner.run(args, suite());
	}
}
