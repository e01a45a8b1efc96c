/*
 * Checks CustomComponentDefinition in two ways: set values must read back unchanged, and each id
 * field must throw before it is set and must reject zero and negative values. setUp builds a new
 * definition before every test method, so testIds always begins with no ids set. suite lists the
 * test methods by name, and main runs only that list in the text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.CustomComponentDefinition;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A class to test the CustomComponentDefinition.java 
 *
 */

public class CustomComponentDefinitionTest extends TestCase {
	
	/**
	 * Replaced by setUp before every test method, so a value set in one test never reaches
	 * another.
	 */
	private CustomComponentDefinition customcompdef;

	/**
	 * JUnit 3 uses this name to pick the test method it invokes by reflection.
	 */
	public CustomComponentDefinitionTest(String arg1) {
		super(arg1);
	}

	public static void main(String[] args) {
		TestRunner.run(suite());
	}

	public void setUp() {
		this.customcompdef = new CustomComponentDefinition();
	}

	/**
	 * Each name must match a public test method exactly, or JUnit reports a failure when the suite
	 * runs; a new test method runs from main only once its name is added here.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("All Component Tests");
		suite.addTest(new CustomComponentDefinitionTest("testGeneralFields"));
		suite.addTest(new CustomComponentDefinitionTest("testIds"));
		return suite;
	}

	/**
	 * Tests set/gets for component definition id, institution id,
	 * name and order.
	 */
	public void testGeneralFields() {
		// Any PelteRoException from a setter becomes a test failure with its message, not an
		// error.
		try {
			// All values are positive, so no setter should throw; if one does, the remaining
			// checks are skipped and the catch reports the failure.
			customcompdef.setComponentDefinitionId(32432L);
			Assert.assertTrue(customcompdef.getComponentDefinitionId() == 32432L);

			customcompdef.setInstitutionId(23432L);
			Assert.assertTrue(customcompdef.getInstitutionId() == 23432L);

			customcompdef.setPKName("Na");
			Assert.assertEquals(customcompdef.getPKName(), "Na");
			
			customcompdef.setPKOrder(2);
			Assert.assertTrue(customcompdef.getPKOrder() == 2);
		}
		catch (PelteRoException e) {
			Assert.fail("PelteRoException: " + e.getMessage());
		}
	}
	
	/**
	 * Tests Ids - primary key, component definition id
	 * and institutionId - and tests for ones that are out of range
	 */
	public void testIds() {
		// Every block follows one pattern: when the call throws PelteRoInvalidIdException, control
		// skips the Assert.fail and the empty catch counts as a pass; when it does not throw,
		// Assert.fail runs.
		try {
			// This must run before the setId call below, because it depends on the id not having
			// been set yet.
			customcompdef.getId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		try {
			customcompdef.setId(234532L);
			Assert.assertTrue(234532L == customcompdef.getId());
		} catch (PelteRoInvalidIdException ie) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}
		try {
			// Zero is rejected even though the id already holds a valid value; the test does not
			// check whether 234532 survives the rejected call.
			customcompdef.setId(0);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass;
		}
		try {
			customcompdef.setId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}

		try {
			// The same get-before-set, positive, zero and negative sequence is repeated for the
			// component definition id and then the institution id, and each id starts unset on its
			// own.
			customcompdef.getComponentDefinitionId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		try {
			customcompdef.setComponentDefinitionId(234532L);
			Assert.assertTrue(234532L == customcompdef.getComponentDefinitionId());
		} catch (PelteRoInvalidIdException ie) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}
		try {
			customcompdef.setComponentDefinitionId(0);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass;
		}
		try {
			customcompdef.setComponentDefinitionId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		
		try {
			customcompdef.getInstitutionId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		
		try {
			customcompdef.setInstitutionId(234532L);
			Assert.assertTrue(234532L == customcompdef.getInstitutionId());
		} catch (PelteRoInvalidIdException ie) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}
		try {
			customcompdef.setInstitutionId(0);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass;
		}
		try {
			customcompdef.setInstitutionId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}

	} // testIds

} // CustomComponentDefinitionTest
