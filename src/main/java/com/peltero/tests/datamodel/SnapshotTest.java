/*
 * Tests Snapshot's general fields, the validation of its id and owner id, and how it holds
 * component definitions. setUp gives each test a new Snapshot. testCompDefList checks that
 * getComponentDefinitionList and getComponentDefinitions report the same size as definitions are
 * set one at a time, and that setting a definition with an id already present does not add a
 * second entry.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.Snapshot;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class SnapshotTest extends TestCase {

	public Snapshot snapshot;

	public SnapshotTest(String name) {
		super(name);
	}

	public static void main(String[] args) {
		junit.textui.TestRunner.run(SnapshotTest.suite());
	}

	public void setUp() {
		snapshot = new Snapshot();
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("All Component Tests");
		suite.addTest(new SnapshotTest("testGeneralFields"));
		suite.addTest(new SnapshotTest("testIds"));
		suite.addTest(new SnapshotTest("testCompDefList"));
		return suite;
	}

	/* *********** Test Cases  ************* */

	public void testCompDefList() {
		try {
			// The list starts with only compdef, id 1. compdef2, id 2, is created but kept out of
			// the list so that it can be added later through the Snapshot.
			ComponentDefinitionList compdeflist = new ComponentDefinitionList();

			ComponentDefinition compdef = new ComponentDefinition();
			compdef.setId(1L);
			compdeflist.add(compdef);

			ComponentDefinition compdef2 = new ComponentDefinition();
			compdef2.setId(2L);

			// Catching AssertionFailedError and calling fail reports the failure again with a
			// label naming the stage, single or two definitions.
			try {
				snapshot.setComponentDefinitionList(compdeflist);
				assertTrue(snapshot.getComponentDefinitionList().size() == 1);
				assertTrue(snapshot.getComponentDefinitions().size() == 1);
				// compdef is already present with id 1, so both views are expected to stay at size
				// 1.
				snapshot.setComponentDefinition(compdef);
				assertTrue(snapshot.getComponentDefinitions().size() == 1);
			} catch (AssertionFailedError e) {
				fail("Single compdef failed: " + e.getMessage());
			}

			try {
				// compdef2 carries the new id 2, so both views are expected to grow to 2.
				snapshot.setComponentDefinition(compdef2);
				assertTrue(snapshot.getComponentDefinitionList().size() == 2);
				assertTrue(snapshot.getComponentDefinitions().size() == 2);
			} catch (AssertionFailedError e) {
				fail("Two compdefs failed: " + e.getMessage());
			}

		} catch (PelteRoException e2) {
			fail("PelteRoException: " + e2.getMessage());
		}
	}

	public void testGeneralFields() {
		try {
			snapshot.setHidden(true);
			assertTrue(snapshot.getHidden());
			snapshot.setName("Snapshot");
			assertEquals(snapshot.getName(), "Snapshot");

			// The owner id must be positive, as testIds shows, so 323294 is accepted and read
			// back.
			snapshot.setOwnerId(323294L);
			assertTrue(snapshot.getOwnerId() == 323294L);
			// Types 2, 3 and 1 are set in turn, and each must replace the one before.
			snapshot.setOwnerType(2);
			assertTrue(
				snapshot.getOwnerType() == 2);
			snapshot.setOwnerType(3);
			assertTrue(
				snapshot.getOwnerType() == 3);

			snapshot.setOwnerType(1);
			assertTrue(
				snapshot.getOwnerType() == 1);

			// A value outside 1 to 3, such as 4, must throw PelteRoIllegalArgumentException.
			try {
				snapshot.setOwnerType(4);
				fail("Can't set OwnerType to 4");
			} catch (PelteRoIllegalArgumentException e) {
				//Expected Exception
			}

		} catch (PelteRoException e2) {
			fail("Not expecting exception: " + e2.getMessage());
		}
	}

	public void testIds() {
		try {
			// Only a Snapshot whose id has never been set is expected to throw here.
			snapshot.getId();
			fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException e) {
			//No Exception, Expected
		}

		try {
			snapshot.setId(234532L);
			assertTrue(234532L == snapshot.getId());
		} catch (PelteRoInvalidIdException e) {
			fail("setId(+ve) - Should not have thrown an exception");
		}

		try {
			// Zero is rejected as well as negatives, so valid ids start at 1.
			snapshot.setId(0L);
			fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {
			//No Exception, Expected
		}

		try {
			snapshot.setId(-1123L);
			fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {
			//No Exception, Expected
		}

		// Owner id follows the same rules as id: it throws while unset, a positive value is kept,
		// and 0 or a negative value throws. Only the base PelteRoException type is checked
		// here.
		try {
			snapshot.getOwnerId();
			fail("getId() - not set yet, should throw exception");
		} catch (PelteRoException e) {
			//No Exception, Expected
		}

		try {
			snapshot.setOwnerId(234532L);
			assertTrue(234532L == snapshot.getOwnerId());
		} catch (PelteRoException e) {
			fail("setId(+ve) - Should not have thrown an exception");
		}

		try {
			snapshot.setOwnerId(0L);
			fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoException e) {
			//No Exception, Expected
		}

		try {
			snapshot.setOwnerId(-1123L);
			fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoException e) {
			//No Exception, Expected
		}

	}
}
