/*
 * Checks CustomPanelDefinition: set values for institution id, panel definition id and name must
 * read back; each of the three id fields is checked for unset, zero and negative values; and its
 * list of custom component definitions is checked. The list test expects two getters to give the
 * same count, and expects that adding a definition already held does not add it again. setUp
 * supplies a new panel definition before every test method, so ids start unset and the list starts
 * as whatever a new instance holds.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinition;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A class to test the CustomPanelDefinition.java
 */

public class CustomPanelDefinitionTest extends TestCase {
	
	/**
	 * Replaced by setUp before every test method.
	 */
	public CustomPanelDefinition custompaneldef;

	public CustomPanelDefinitionTest(String arg1) {
		super(arg1);
	}

	public static void main(String[] args) {
		TestRunner.run(suite());
	}

	public void setUp() {
		this.custompaneldef = new CustomPanelDefinition();
	}

	/**
	 * Three tests run here; a test method that is not named in this list is not run from main.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("All CustomPanelDefinition Tests");
		suite.addTest(new CustomPanelDefinitionTest("testGeneralFields"));
		suite.addTest(new CustomPanelDefinitionTest("testIds"));
		suite.addTest(new CustomPanelDefinitionTest("testCompDefList"));
		return suite;
	}

	/**
	 * Tests set/gets for institution id, panel definition id and name.
	 */
	public void testGeneralFields() {
		try {
			custompaneldef.setInstitutionId(2342L);
			Assert.assertTrue(custompaneldef.getInstitutionId() == 2342L);

			custompaneldef.setPanelDefinitionId(2644L);
			Assert.assertTrue(custompaneldef.getPanelDefinitionId() == 2644L);
			
			custompaneldef.setPKName("CBC");
			Assert.assertEquals(custompaneldef.getPKName(), "CBC");
		}
		catch (PelteRoException e) {
			Assert.fail("PelteRoException: " + e.getMessage());
		}
	}
	
	/**
	 * Tests Ids - primary key, institution id, panel definition id
	 * - and tests for ones that are out of range
	 */
	public void testIds() {
		// The getter must throw while the id is unset, so this block has to come before the setId
		// call that follows it.
		try {
			custompaneldef.getId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		try {
			custompaneldef.setId(234532L);
			Assert.assertTrue(234532L == custompaneldef.getId());
		} catch (PelteRoInvalidIdException ie) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}
		try {
			custompaneldef.setId(0);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass;
		}
		try {
			custompaneldef.setId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}

		// The institution id and the panel definition id are each checked in the same get,
		// positive, zero and negative order, and each starts unset on its own.
		try {
			custompaneldef.getInstitutionId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		try {
			custompaneldef.setInstitutionId(234532L);
			Assert.assertTrue(234532L == custompaneldef.getInstitutionId());
		} catch (PelteRoInvalidIdException ie) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}
		try {
			custompaneldef.setInstitutionId(0);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass;
		}
		try {
			custompaneldef.setInstitutionId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}

		try {
			custompaneldef.getPanelDefinitionId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}
		
		// The positive value is set before the zero and negative attempts, so those attempts are
		// rejected while a valid id is already held.
		try {
			custompaneldef.setPanelDefinitionId(234532L);
			Assert.assertTrue(234532L == custompaneldef.getPanelDefinitionId());
		} catch (PelteRoInvalidIdException ie) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}
		try {
			custompaneldef.setPanelDefinitionId(0);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass;
		}
		try {
			custompaneldef.setPanelDefinitionId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException ie) {
			// pass
		}			

	} // testIds
	
	/**
	 * Builds a one-item list, hands it to the panel, adds the same definition again, and then adds
	 * a second one, checking the count after each step.
	 */
	public void testCompDefList () {
		
		try {
			CustomComponentDefinitionList compdeflist = new CustomComponentDefinitionList();
			CustomComponentDefinition compdef = new CustomComponentDefinition();
			// The two definitions get distinct ids, 1 and 2, so the only difference between them
			// is their id.
			compdef.setId(1L);
			compdeflist.add(compdef);
			
			CustomComponentDefinition compdef2 = new CustomComponentDefinition();
			compdef2.setId(2L);
			
			// AssertionFailedError is caught here and raised again with a stage prefix, so a
			// report says whether the single-definition or the two-definition stage failed; it is
			// not a PelteRoException, so the outer catch lets it through.
			try {
				custompaneldef.setCustomComponentDefinitionList(compdeflist);
			
				// The list getter and the definitions getter are both expected to report the one
				// definition that was just set.
				Assert.assertTrue(custompaneldef.getCustomComponentDefinitionList().size() == 1);
				Assert.assertTrue(custompaneldef.getCustomComponentDefinitions().size() == 1);
			
				// compdef is already in the list, so the count is expected to stay at 1; an add
				// that allowed duplicates would make it 2.
				custompaneldef.setCustomComponentDefinition(compdef);
			
				Assert.assertTrue(custompaneldef.getCustomComponentDefinitions().size() == 1);
			}
			catch (AssertionFailedError afe) {
				Assert.fail("Single compdef failed: " + afe.getMessage());
			}
			
			try {
				// compdef2 has id 2, which differs from the id held, so both views are expected to
				// grow to 2.
				custompaneldef.setCustomComponentDefinition(compdef2);
				
				Assert.assertTrue(custompaneldef.getCustomComponentDefinitionList().size() == 2);
				Assert.assertTrue(custompaneldef.getCustomComponentDefinitions().size() == 2);
			}
			catch (AssertionFailedError afe) {
				Assert.fail("Two compdefs failed: " + afe.getMessage());
			}	
		}
		catch (PelteRoException e) {
			Assert.fail("PelteRoException: " + e.getMessage());
		}		  
	} // testCompDefList

} // CustomPanelDefinitionTest
