/*
 * Runs PatientList through a single population scenario: an empty list, two added patients of
 * different list types, filtering by type, removal, and conversion to an iterator, array and
 * ArrayList. setUp gives each test a new list plus fresh patients with ids 1 to 3. testPopulation
 * builds its own four patients and adds two of them to that list. suite() registers only
 * testPopulation, and main hands that suite to the JUnit text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoLogException;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PatientListTest extends TestCase {
    /**
     * JUnit calls setUp before each test method, and setUp replaces this list, so every test
     * begins with an empty PatientList.
     */
    private PatientList patientList = new PatientList();

    private Patient pat1;
    private Patient pat2;
    private Patient pat3;

    private ArrayList patients;

    public PatientListTest(String name) {
        // TestCase class has a constructor which takes the test's name
        super(name);
    }

    public static void main(String[] args)  {
        TestRunner.run( suite() );
    }

    public static Test suite() {
        TestSuite suite = new TestSuite( "All PatientList Tests" );

        // The name must match a public test method, because JUnit uses the name to find and invoke
        // the method by reflection.
        suite.addTest( new PatientListTest( "testPopulation" ) );

        return suite;
    }

    public void testPopulation() {
// The whole scenario shares one try, so a PelteRoLogException from any list call ends the test
// with a failure message instead of an error.
try {
        Patient pat;
        Patient patient1 = new Patient();
        Patient patient2 = new Patient();
        Patient patient3 = new Patient();
        Patient patient4 = new Patient();

        // Setup patient ids and list types
        try {
            // These ids are all positive, which Patient accepts. Only patient1 (HPL) and patient2
            // (HUPL) are ever added, so patient3 and patient4 do not affect the counts below.
            patient1.setId(1);
            patient1.setListType(Patient.HPL);
            patient2.setId(2);
            patient2.setListType(Patient.HUPL);
            patient3.setId(3);
            patient3.setListType(Patient.HPL);
            patient4.setId(4);
            patient4.setListType(Patient.HPL);
        } catch (PelteRoInvalidIdException e) {}

        // empty list
        Assert.assertTrue(patientList.isEmpty());
        try {
            // On an empty list, lookup by index throws IndexOutOfBoundsException, while lookup by
            // id below returns null instead of throwing.
            pat = patientList.getPatientByIndex(0);
            Assert.fail("List is empty - should throw exception");
        } catch (IndexOutOfBoundsException e) { }
        pat = patientList.getPatientById(1);
        Assert.assertTrue(pat == null);
        
        // add one patient

        patientList.add(patient1);

        Assert.assertTrue(!patientList.isEmpty());

        // After one add, index 0 holds the only entry.
        pat = patientList.getPatientByIndex(0);
        Assert.assertTrue(pat != null );
        try { Assert.assertTrue(pat.getId() == 1); }
        catch (PelteRoInvalidIdException e) {
            Assert.fail("pat.getId() should not have thrown an exception");
        }

        // add 2nd patient
        patientList.add(patient2);

        Assert.assertTrue(patientList.size() == 2);
        pat = patientList.getPatientById(2);
        Assert.assertTrue(pat != null);
        try { Assert.assertTrue(pat.getId() == 2); }
        catch (PelteRoInvalidIdException e) {
            Assert.fail("pat.getId() should not have thrown an exception");
        }

        Assert.assertTrue(patientList.contains(patient1));
        // contains is checked in two ways: with the Patient object, and with the numeric id read
        // through getId.
        try { Assert.assertTrue(patientList.contains(patient2.getId())); }
        catch (PelteRoInvalidIdException e) {
            Assert.fail("Should not have thrown PelteRoInvalidIdException");
        }
        Assert.assertTrue(!patientList.isEmpty());

        // The list holds just patient1 (HPL) and patient2 (HUPL), so each type filter yields a
        // list of size 1.
        PatientList HUPList = patientList.getPatientList(Patient.HUPL);
        Assert.assertTrue(HUPList != null && HUPList.size() == 1);
        PatientList HPList = patientList.getPatientList(Patient.HPL);
        Assert.assertTrue(HPList != null && HPList.size() == 1);

        // Removing patient1 leaves only patient2, so the iterator, array and ArrayList below each
        // cover exactly one element.
        patientList.remove(patient1);
        Assert.assertTrue(!patientList.contains(patient1));
        Assert.assertTrue(patientList.contains(patient2));
        Assert.assertTrue(patientList.size() == 1);

        Iterator iter = patientList.iterator();
        Assert.assertTrue(iter != null);

        Patient[] plArray = patientList.toArray();
        Assert.assertTrue(plArray.length == 1);

        ArrayList<Patient> plArrayList = patientList.toArrayList();
        Assert.assertTrue(plArrayList != null);
        Assert.assertTrue(plArrayList.size() == 1);


} catch (PelteRoLogException e) {
    // Any PelteRoLogException raised by the list operations fails the test with its message.
    Assert.fail("PelteRoLogException: " + e.getMessage());
}

    }

    /**
     * Runs before every test method, so each test gets a new PatientList and three patients whose
     * ids are already set.
     */
    public void setUp() {
        patientList = new PatientList();
        patients = new ArrayList();

        pat1 = new Patient();
        pat2 = new Patient();
        pat3 = new Patient();
        try {
            pat1.setId(1);
            pat2.setId(2);
            pat3.setId(3);
        } catch (PelteRoInvalidIdException e) {
            Assert.fail("PatientList setup should not have thrown id exception");
        }
    }

    public void testToArrayList() {
        
    }
}
