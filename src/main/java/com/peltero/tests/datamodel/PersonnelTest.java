/*
 * Checks Personnel's id rules and name fields in the same style as the Patient tests. getId throws
 * until a positive id is set, zero and negative ids are rejected, and the first and last names
 * reject null. suite() makes a new instance for each test name, so the public personnel field is
 * fresh in every test. The compareTo test builds Patient objects and checks ordering, equality and
 * hashing by id on them.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.Personnel;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PersonnelTest extends TestCase {
    /**
     * Each test instance gets its own Personnel, and testId relies on that object having no id
     * yet.
     */
    public Personnel personnel = new Personnel();

    public PersonnelTest(String name) {
        // TestCase class has a constructor which takes the test's name
        super(name);
    }

    public static void main(String[] args)  {
        TestRunner.run( suite() );
    }

    public static Test suite() {
        TestSuite suite = new TestSuite( "All Patient Tests" );

        suite.addTest( new PersonnelTest( "testId" ) );
        suite.addTest( new PersonnelTest( "testGeneralFields"));
        suite.addTest( new PersonnelTest( "testCompareToEqualsHashCode" ));

        return suite;
    }

    public void testGeneralFields() {
// One outer catch fails the test if any of the valid name setters throws
// PelteRoIllegalArgumentException.
try {

        try {
            // First and last names reject null with PelteRoIllegalArgumentException. Any
            // such exception from the valid calls below fails the test.
            personnel.setFirstName(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }

        try {
            personnel.setLastName(null);
            Assert.fail("Should throw IllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }

        // The full name is set directly here, not built from the first and last names, so the
        // check shows only that it is stored and returned as given.
        personnel.setFirstName("Joe");
        Assert.assertEquals("Joe", personnel.getFirstName());
        personnel.setLastName("Smith");
        Assert.assertEquals("Smith", personnel.getLastName());
        personnel.setFullName("Smith, Joe");
        Assert.assertEquals("Smith, Joe", personnel.getFullName());

} catch (PelteRoIllegalArgumentException e) {
    Assert.fail("PelteRoIllegalArgumentException: " + e.getMessage());
}
    }

    public void testId() {
        try {
            // While no id is set, getId throws instead of returning a default.
            personnel.getId();
            Assert.fail("getId() - not set yet, should throw exception");
        } catch (PelteRoInvalidIdException e) { }

        try {
            personnel.setId(234532);
            Assert.assertTrue(234532 == personnel.getId());
        } catch (PelteRoInvalidIdException e) {
            Assert.fail("setId(+ve) - Should not have thrown an exception");
        }

        try {
            // 0 is invalid just as negatives are, so only positive ids such as 234532 pass.
            personnel.setId(0);
            Assert.fail("setId(0) - Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) { }
        try {
            personnel.setId(-1123);
            Assert.fail("setId(-ve) Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) { }
    }

    public void testCompareToEqualsHashCode() {
        Patient first = new Patient();
        Patient second = new Patient();
        Patient third = new Patient();
        Patient tiedForThird = new Patient();

        try {
        first.setId(1);
        second.setId(2);
        third.setId(3);
        tiedForThird.setId(3);
        // Ids 1, 2, 3 and a second 3 give a negative, a positive and a zero comparison. The two
        // id-3 objects must also be equal.
        Assert.assertTrue(first.compareTo(second) < 0);
        Assert.assertTrue(third.compareTo(second) > 0);
        Assert.assertTrue(third.compareTo(tiedForThird) == 0);
        Assert.assertTrue(third.equals(tiedForThird));

        // Hashcodes differ for different ids and match for equal ids
        Assert.assertTrue(first.hashCode() != second.hashCode());
        Assert.assertTrue(third.hashCode() == tiedForThird.hashCode());
        } catch (PelteRoInvalidIdException e) { }
    }

}
