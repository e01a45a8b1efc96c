/*
 * Checks PanelDefinition's name fields and how it holds component definitions, whether they arrive
 * as a whole ComponentDefinitionList or one at a time. setUp makes a fresh PanelDefinition for
 * each test. suite names both tests, and main runs them in the text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PanelDefinition;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for the PanelDefinition object
 *
 * @see PanelDefinition
 */
public class PanelDefinitionTest extends TestCase {
    private PanelDefinition paneldef;


    public PanelDefinitionTest(String name) {
        super(name);
    }


    public static void main(String[] args) {
        TestRunner.run(suite());
    }


    public void setUp() {
        paneldef = new PanelDefinition();
    }


    public static Test suite() {
        TestSuite suite = new TestSuite("All Component Tests");
        suite.addTest(new PanelDefinitionTest("testGeneralFields"));
        suite.addTest(new PanelDefinitionTest("testCompDefList"));
        return suite;
    }


    /**
     * Test setting and getting compdeflists and adding compdefs
     */
    public void testCompDefList() {
        // The inner try blocks catch AssertionFailedError and fail again with a label, so the
        // report shows whether the single-definition stage or the two-definition stage broke. The
        // outer catch handles a PelteRoException from any step.
        try {
            ComponentDefinitionList compdeflist = new ComponentDefinitionList();
            ComponentDefinition compdef = new ComponentDefinition();
            compdef.setId(1);
            compdeflist.add(compdef);
            ComponentDefinition compdef2 = new ComponentDefinition();
            compdef2.setId(2);
            try {
                paneldef.setDefinitionList(compdeflist);
                assertTrue(paneldef.getComponentDefinitionList().size() == 1);
                assertTrue(paneldef.getComponentDefinitions().size() == 1);
                // compdef is already in the list set above, so setting it again must leave the
                // count at 1, not 2.
                paneldef.setComponentDefinition(compdef);
                assertTrue(paneldef.getComponentDefinitions().size() == 1);
            } catch (AssertionFailedError e) {
                fail("Single compdef failed: " + e.getMessage());
            }
            try {
                // compdef2 has the new id 2, so the count must rise to 2 in both the list and
                // getComponentDefinitions.
                paneldef.setComponentDefinition(compdef2);
                assertTrue(paneldef.getComponentDefinitionList().size() == 2);
                assertTrue(paneldef.getComponentDefinitions().size() == 2);
            } catch (AssertionFailedError e) {
                fail("Two compdefs failed: " + e.getMessage());
            }

        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }


    /**
     * Test general object fields and methods
     */
    public void testGeneralFields() {
        try {
            // In these assertEquals calls the expected value comes first and the getter result
            // second.
            paneldef.setAbbrevName("Chem7");
            assertEquals("Chem7", paneldef.getAbbrevName());
            paneldef.setCategory("Chemistry");
            assertEquals("Chemistry", paneldef.getCategory());
            paneldef.setName("Chemistry7");
            assertEquals("Chemistry7", paneldef.getName());
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }
}
