/*
 * Checks DynamicProperty: the id rules (throws while unset, rejects zero and negative values),
 * name and value round trips, and hashCode. The field is initialised where it is declared, and
 * suite creates one instance for each method, so every test begins with a new property whose id is
 * unset. testHashCode expects equal hashes when name, value and id match, and different hashes
 * when only the id state differs.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.DynamicProperty;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * This tests the get and set methods of the DynamicProperty.
 * 
 */
public class DynamicPropertyTest extends TestCase {

	/**
	 * A new property for each test instance; testId depends on the id not having been set yet.
	 */
	private DynamicProperty dynamicProperty = new DynamicProperty();

	/**
	 * The constructor
	 */
	public DynamicPropertyTest(String name) {
		super(name);
	}

	/**
	 * Runs the suite
	 */
	public static void main(String[] args) {
		TestRunner.run(suite());
	}

	/**
	 * Returns a test suite for the test runner
	 * 
	 * @return TestSuite
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("All Patient Tests");
		suite.addTest(new DynamicPropertyTest("testId"));
		suite.addTest(new DynamicPropertyTest("testName"));
		suite.addTest(new DynamicPropertyTest("testValue"));
		suite.addTest(new DynamicPropertyTest("testHashCode"));
		return suite;
	}

	/**
	 * Tests all getId() and setId() methods.
	 */
	public void testId() {
		// The get comes before any set, because it relies on the id being unset.
		try {
			dynamicProperty.getId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		try {
			dynamicProperty.setId(234532L);
			Assert.assertTrue(234532L == dynamicProperty.getId());
		} catch (PelteRoInvalidIdException ie) {
			Assert
					.fail("setId(+ve) - Should not have thrown an exception");
		}
		try {
			// The int literal 0 is widened to long for the setId call.
			dynamicProperty.setId(0);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass;
		}
		try {
			dynamicProperty.setId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
	}

	/**
	 * Tests all getName() and setName() methods.
	 */
	public void testName() {
		try {
			dynamicProperty.setName("Address");
			Assert.assertEquals("Address", dynamicProperty.getName());
		}

		catch (PelteRoIllegalArgumentException e) {
			Assert
					.fail("PelteRoIllegalArgumentException: " + e.getMessage());
		}
	}

	/**
	 * Tests all getValue() and setValue() methods.
	 */
	public void testValue() {
		try {
			dynamicProperty.setValue("202 First St");
			Assert.assertEquals("202 First St", dynamicProperty
					.getValue());
		}

		catch (PelteRoIllegalArgumentException e) {
			Assert
					.fail("PelteRoIllegalArgumentException: " + e.getMessage());
		}
	}

	/**
	 * This tests the hashcode()
	 */
	public void testHashCode() {
		try {
			// The three properties stand for three cases: same matches dynamicProperty in name,
			// value and id; different changes all three; invalid copies the name and value of
			// different but never gets an id.
			DynamicProperty same = new DynamicProperty();
			DynamicProperty different = new DynamicProperty();
			DynamicProperty invalid = new DynamicProperty();

			// testing for same data
			dynamicProperty.setName("someName");
			dynamicProperty.setValue("Joe");
			try {
				// The ids are positive, so the empty catch below is not expected to run.
				dynamicProperty.setId(345);
				different.setId(322L);
				same.setId(345);
			} catch (PelteRoInvalidIdException ie) {}
			same.setName("someName");
			same.setValue("Joe");

			different.setName("different");
			different.setValue("Jack");

			invalid.setName("different");
			invalid.setValue("Jack");

			// Both properties have name "someName", value "Joe" and id 345, so their hashes must
			// be equal.
			Assert.assertTrue(dynamicProperty.hashCode() == same
					.hashCode());

			Assert
					.assertTrue(same.hashCode() != different.hashCode());
			// different and invalid share name and value, and the only difference is that invalid
			// has no id, so this asserts that the id state affects hashCode.
			Assert.assertTrue(different.hashCode() != invalid
					.hashCode());
		} catch (PelteRoIllegalArgumentException e) {
			Assert
					.fail("PelteRoIllegalArgumentException: " + e.getMessage());
		}

	}

}
