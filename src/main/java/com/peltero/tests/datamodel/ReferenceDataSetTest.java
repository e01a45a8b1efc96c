/*
 * Tests ReferenceDataSet name and abbreviation checks and its id rules. There is no setUp: the
 * field initializer builds the object, and because suite creates one test instance per method,
 * each test still gets its own ReferenceDataSet.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.ReferenceDataSet;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ReferenceDataSetTest extends TestCase {
					
	public ReferenceDataSet referenceDataSet = new ReferenceDataSet();			
				 
	
	public ReferenceDataSetTest(String name) {
		super(name);
	}

	public static void main(String[] args) {
		junit.textui.TestRunner.run(suite());
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("All Patient Tests");
		suite.addTest(new ReferenceDataSetTest("testId"));
		suite.addTest(new ReferenceDataSetTest("testGeneralFields"));
		return suite;
	}

	/* *********** Test Cases  ************* */

	public void testGeneralFields() {
		try {
			
			try {
				// A null name is expected to throw the standard unchecked
				// IllegalArgumentException, not the project exception caught by the outer handler.
				// The empty catch accepts that exception and lets the test go on.
				referenceDataSet.setName(null);
				fail("Should throw IllegalArgumentException");
			} catch (IllegalArgumentException e) {}

			try {
				referenceDataSet.setAbbrevName(null);
				fail("Should throw IllegalArgumentException");
			} catch (IllegalArgumentException e) {}

			// After the null cases are rejected, ordinary strings must be stored and returned
			// unchanged.
			referenceDataSet.setName("Location 1 Name");
			assertEquals("Location 1 Name", referenceDataSet.getName());

			referenceDataSet.setAbbrevName("Loc 1");
			assertEquals("Loc 1", referenceDataSet.getAbbrevName());

		} catch (PelteRoIllegalArgumentException e) {
			fail("PelteRoIllegalArgumentException: " + e.getMessage());
		}
	}

	public void testId() {
		try {
			// The id is unset here because the field initializer built a fresh object for this
			// test instance.
			referenceDataSet.getId();
			fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException e) {
			//No Exception, Expected
		}

		try {
			referenceDataSet.setId(234532L);
			assertTrue(234532L == referenceDataSet.getId());
		} catch (PelteRoInvalidIdException e) {
			fail("setId(+ve) - Should not have thrown an exception");
		}

		try {
			// Zero is rejected as well as negative values, so the first valid id is 1.
			referenceDataSet.setId(0L);
			fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {
			//No Exception, Expected
		}

		try {
			referenceDataSet.setId(-1123L);
			fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {
			//No Exception, Expected
		}
				
	}
	
}
