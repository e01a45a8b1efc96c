/*
 * Checks Panel in four areas: field round-trips, id rules, adding components, and deriving its
 * viewed and important flags from its components. setUp gives each test a new Panel. The id, panel
 * definition id and patient id getters are expected to throw PelteRoInvalidIdException before a
 * value is set. Each id setter is expected to accept a positive value and reject zero and
 * negatives. suite names the four tests as strings, and main runs them in the text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.utils.PKTimestamp;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for the Panel object
 *
 * @see Panel
 */
public class PanelTest extends TestCase {
    private Panel panel;


    public PanelTest(String name) {
        super(name);
    }


    public static void main(String[] args) {
        TestRunner.run(suite());
    }


    public void setUp() {
        panel = new Panel();
    }


    public static Test suite() {
        TestSuite suite = new TestSuite("All Component Tests");
        suite.addTest(new PanelTest("testGeneralFields"));
        suite.addTest(new PanelTest("testIds"));
        suite.addTest(new PanelTest("testComponentList"));
        suite.addTest(new PanelTest("testCalculateStatus"));
        return suite;
    }


    /**
     * Test calculating panel status from its components
     */
    public void testCalculateStatus() {
        // This static call acts on PKPersistentObjectBase itself rather than on this panel, and it
        // is made before any component or status object is built below.
        PKPersistentObjectBase.setRunLocal(true);
        ReferenceDataValue norm = new ReferenceDataValue();
        ReferenceDataValue complete = new ReferenceDataValue();
        Component comp1 = new Component();
        Component comp2 = new Component();
        try {
            norm.setId(2332);
            complete.setId(22);
            comp1.setId(1);
            comp2.setId(2);
            // comp1 is viewed but not important, and comp2 is important but not viewed. The
            // asserts below expect the panel to be unviewed, as comp2 is, and important, as comp2
            // is.
            comp1.setViewed(true);
            comp2.setImportant(true);
            // Both components share the same normal and completed status objects, so their
            // statuses do not differ and only the viewed and important flags vary.
            comp1.setNormalStatus(norm);
            comp2.setNormalStatus(norm);
            comp1.setCompletedStatus(complete);
            comp2.setCompletedStatus(complete);
            panel.setComponent(comp1);
            panel.setComponent(comp2);
            // This inner catch relabels only the viewed assertion's failure. The important check
            // after it fails with JUnit's plain message.
            try {
                assertTrue(!panel.getViewed());
            } catch (AssertionFailedError e) {
                fail("Panel should be unviewed");
            }
            assertTrue(panel.getImportant());
        } catch (PelteRoException e) {
            // The whole exception is concatenated here, so the report shows its toString rather
            // than only getMessage.
            fail("PelteRoException: " + e);
        }
    }


    /**
     * Test adding components to the component list
     */
    public void testComponentList() {
        try {
            Component comp = new Component();
            comp.setId(123);
            // Setting one component on a new panel is expected to grow its component list from 0
            // to 1.
            panel.setComponent(comp);
            assertTrue(panel.getComponentList().size() == 1);
        } catch (PelteRoException e) {
            fail("Not expecting exception: " + e.getMessage());
        }
    }


    /**
     * Test general object fields and methods
     */
    public void testGeneralFields() {
        try {
            // The check uses equals, so the getter may return the stored timestamp itself or an
            // equal one.
            PKTimestamp cal = new PKTimestamp(2999, 3, 2);
            panel.setClinicalSignificantTime(cal);
            assertTrue(panel.getClinicalSignificantTime().equals(cal));
            ReferenceDataValue stat = new ReferenceDataValue();
            stat.setId(323);
            panel.setCompletedStatus(stat);
            assertTrue(panel.getCompletedStatus().getId() == 323);
            panel.setImportant(true);
            assertTrue(panel.getImportant());
            // stat is reused, and its id changes to 342 after setCompletedStatus. Only the normal
            // status id is read afterwards, so this test does not show whether the completed
            // status sees that change.
            stat.setId(342);
            panel.setNormalStatus(stat);
            assertTrue(panel.getNormalStatus().getId() == 342);
            panel.setNumberNewComponents(32);
            assertTrue(panel.getNumberNewComponents() == 32);
            panel.setSingleComponent(true);
            assertTrue(panel.getSingleComponent());
            panel.setViewed(true);
            assertTrue(panel.getViewed());
        } catch (PelteRoException e) {
            fail("Not expecting exception: " + e.getMessage());
        }
    }


    /**
     * Test various ID setting and getting options and errors
     */
    public void testIds() {
        // Each block makes one call and either expects a PelteRoInvalidIdException or expects
        // none. The fail line after a call runs only when no exception is thrown, and the empty
        // catch is the passing path.
        try {
            panel.getId();  // id not set yet
            fail("getId() - not set yet, should throw exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
        try {
            panel.setId(234532);  // is valid
            assertTrue(234532 == panel.getId());
        } catch (PelteRoInvalidIdException e) {
            fail("setId(+ve) - Should not have thrown an exception");
        }
        try {
            // Zero must be rejected even after a valid id is set. getId is not read afterwards, so
            // the test does not show whether 234532 is kept.
            panel.setId(0);  // not valid
            fail("setId(0) - Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
        try {
            panel.setId(-1123);  // not valid
            fail("setId(-ve) Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }

        // The panel definition id follows the same four steps as the panel id: unset getter,
        // positive, zero, negative.
        try {
            panel.getPanelDefinitionId();  // not set yet
            fail("getPanelDefId() - not set yet, should throw exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
        try {
            panel.setPanelDefinitionId(234532);  // is valid
            assertTrue(234532 == panel.getPanelDefinitionId());
        } catch (PelteRoInvalidIdException e) {
            fail("setPanelDefId(+ve) - Should not have thrown an exception");
        }
        try {
            panel.setPanelDefinitionId(0);  // not valid
            fail("setPanelDefId(0) - Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
        try {
            panel.setPanelDefinitionId(-1123);  // not valid
            fail("setPanelDefId(-ve) Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }

        // The patient id is checked with the same four steps.
        try {
            panel.getPatientId();  // not set yet
            fail("getPatientId() - not set yet, should throw exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
        try {
            panel.setPatientId(234532);  // is valid
            assertTrue(234532 == panel.getPatientId());
        } catch (PelteRoInvalidIdException e) {
            fail("setPatientId(+ve) - Should not have thrown an exception");
        }
        try {
            panel.setPatientId(0);  // not valid
            fail("setPatientId(0) - Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
        try {
            panel.setPatientId(-1123);  // not valid
            fail("setPatientId(-ve) Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }

        // Unlike the other ids, the single component id getter is not called before a value is
        // set, so its unset behaviour is not checked here.
        try {
            panel.setSingleComponentId(234532);  // is valid
            assertTrue(234532 == panel.getSingleComponentId());
        } catch (PelteRoInvalidIdException e) {
            fail("setSingleComponentId(+ve) - Should not have thrown an exception");
        }
        try {
            panel.setSingleComponentId(0);  // not valid
            fail("setSingleComponentId(0) - Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
        try {
            panel.setSingleComponentId(-1123);  // not valid
            fail("setSingleComponentId(-ve) Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) {
            // Do nothing
        }
    }

}
