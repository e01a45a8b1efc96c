/*
 * Gathers four storage test classes into one JUnit suite, which main runs through MobilizerRunner.
 * Each class is loaded by name on first use and cached in a static field, so later suite() calls
 * reuse the loaded class.
 */
package com.peltero.storage;

import com.peltero.junit.MobilizerRunner;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Suite of the storage access tests.
 */
public class TestAll extends TestCase {

	public TestAll(String name) {
		super(name);
	}
	
	public static Test suite() {
		TestSuite suite = new TestSuite();
		
		suite.addTestSuite((testDefUserAccessClass != null) ? testDefUserAccessClass : (testDefUserAccessClass = loadClass("com.peltero.storage.TestDefUserAccess")));
		suite.addTestSuite((testDefChargeTransactionAccessClass != null) ? testDefChargeTransactionAccessClass : (testDefChargeTransactionAccessClass = loadClass("com.peltero.storage.TestDefChargeTransactionAccess")));
		suite.addTestSuite((testDefLocationAccessClass != null) ? testDefLocationAccessClass : (testDefLocationAccessClass = loadClass("com.peltero.storage.TestDefLocationAccess")));
		suite.addTestSuite((testDefBillingBatchAccessClass != null) ? testDefBillingBatchAccessClass : (testDefBillingBatchAccessClass = loadClass("com.peltero.storage.TestDefBillingBatchAccess")));
		return suite;
	}
	
	/**
	 * These cache fields start as null, and the conditional expressions in suite() fill them on
	 * first use.
	 */
	static Class testDefUserAccessClass;
		
	static Class testDefChargeTransactionAccessClass;
	
	static Class testDefLocationAccessClass;

	static Class testDefBillingBatchAccessClass;
	
	public static void main(String[] args) {
		MobilizerRunner.run(args, TestAll.suite());
	}
	
	/**
	 * A missing test class becomes a NoClassDefFoundError, which is an Error, so suite() can fail
	 * without declaring a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			throw new java.lang.NoClassDefFoundError(exc.getMessage());
		}
	}
}
