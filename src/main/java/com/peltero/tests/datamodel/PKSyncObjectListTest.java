/*
 * Checks list behaviour that PatientList shares: addAll with a plain collection, addAll with
 * another PatientList, and getAllowedClass. Before each test, setUp makes two empty PatientLists,
 * an empty ArrayList and three patients with ids 1, 2 and 3. suite names the three tests as
 * strings, and main runs them in the text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test for the PKSyncObjectList object.  Does not test
 * specific class methods, but does test the use of the getAllowedClass
 * method and use of a Collection as an argument.
 *
 * @see PKSyncObjectList
 */
public class PKSyncObjectListTest extends TestCase {
    private PatientList patList;
    private Patient pat;
    private Patient pat2;
    private Patient pat3;
    /**
     * Second PatientList, used only as the source for addAll in testAddAllPKList.
     */
    private PatientList subList;
    private ArrayList arrList;


    public PKSyncObjectListTest(String name) {
        super(name);
    }


    public static void main(String[] args) {
        TestRunner.run(suite());
    }


    public void setUp() {
        patList = new PatientList();
        subList = new PatientList();
        arrList = new ArrayList();
        pat = new Patient();
        pat2 = new Patient();
        pat3 = new Patient();
        try {
            // A PelteRoInvalidIdException from these setters fails the test during setup instead
            // of leaving patients without ids.
            pat.setId(1);
            pat2.setId(2);
            pat3.setId(3);
        } catch (PelteRoInvalidIdException Id) {
            fail("PatientId was valid, should not have thrown exception");
        }
    }


    public static Test suite() {
        TestSuite suite = new TestSuite("All PKSyncObjectList Tests");
        suite.addTest(new PKSyncObjectListTest("testAddAllPKList"));
        suite.addTest(new PKSyncObjectListTest("testAddAllCollection"));
        suite.addTest(new PKSyncObjectListTest("testGetAllowedClass"));
        return suite;
    }


    /**
     * Test addAll(Collection collection)
     */
    public void testAddAllCollection() {
        try {
            patList.add(pat);
            arrList.add(pat2);
            arrList.add(pat3);
            // pat is already in patList, so adding pat2 and pat3 must bring the size to 1 + 2 = 3,
            // and id 2 must then be found.
            patList.addAll(arrList);
            assertTrue(patList.size() == 3);
            assertTrue(patList.contains(2));
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }


    /**
     * Test addAll(PKSyncObjectList.class list)
     */
    public void testAddAllPKList() {
        try {
            subList.add(pat);
            subList.add(pat3);
            // patList starts empty, so after taking the two entries of subList its size must be
            // exactly 2.
            patList.addAll(subList);
            assertTrue(patList.size() == 2);
            assertTrue(patList.contains(pat));
            assertTrue(patList.contains(pat3));
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }


    /**
     * Test getAllowedClass()
     */
    public void testGetAllowedClass() {
        // The allowed class is compared as a class-name string, not as a Class object.
        assertEquals(patList.getAllowedClass(), Patient.class.getName());
    }
}
