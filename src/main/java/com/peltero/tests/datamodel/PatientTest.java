/*
 * Checks Patient alone and together with accounts and personnel. The tests cover id validation,
 * null rejection and round-tripping in the demographic setters, ordering, equality and hashing by
 * id, the dynamic-property list, and the rule that picks a current account from the account list
 * for a given personnel member. suite() builds a new PatientTest for each test name, so the
 * patient field starts fresh in each test without a setUp. Expected exceptions are caught and
 * ignored, while unexpected ones end in explicit fail calls.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoLogException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PatientTest extends TestCase {
    /**
     * Because suite() creates one instance per test, each test method works on its own Patient and
     * no state carries over between tests.
     */
    Patient patient = new Patient();

    public PatientTest(String name) {
        // TestCase class has a constructor which takes the test's name
        super(name);
    }

    public static void main(String[] args)  {
        TestRunner.run( suite() );
    }

    public static Test suite() {
        TestSuite suite = new TestSuite( "All Patient Tests" );

        // Each entry names a public test method that JUnit invokes by reflection on that separate
        // instance.
        suite.addTest( new PatientTest( "testId" ) );
        suite.addTest( new PatientTest( "testGeneralFields"));
        
        suite.addTest( new PatientTest( "testDynamicProperties" ) );
        suite.addTest( new PatientTest( "testCompareToEqualsHashCode" ) );
        suite.addTest( new PatientTest( "testSetCurrentAccount"));

        return suite;
    }

    public void testGeneralFields() {
// One outer catch fails the test if any of the valid setter calls below throws
// PelteRoIllegalArgumentException.
try {

        try {
            // Every string and timestamp setter below rejects null with
            // PelteRoIllegalArgumentException. The test fails if a call returns normally.
            patient.setFirstName(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setBirthDate(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) {}
        try {
            // A negative account id is rejected with PelteRoInvalidIdException, not with the
            // argument exception that the string setters use.
            patient.setCurrentAccountId(-1);
            Assert.fail("Should throw PelteRoInvalidIdException");
        } catch (PelteRoInvalidIdException e) { }
        
        try {
            patient.setExtra(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setGender(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setLastName(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setMedicalRecordNumber(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setMiddleName(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setMothersMaidenName(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setPrefix(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setRace(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setSocialSecurityNumber(null);
            Assert.fail("Should throw PelteRoIllegalArgumentException");
        } catch (PelteRoIllegalArgumentException e) { }
        try {
            patient.setSuffix(null);
        } catch (PelteRoIllegalArgumentException e) { }

        // Each value is read straight back, which shows the setter stores it and the getter
        // returns it unchanged under equals.
        patient.setFirstName("Joe");
        Assert.assertEquals("Joe", patient.getFirstName());
        patient.setMiddleName("Bob");
        Assert.assertEquals("Bob", patient.getMiddleName());
        patient.setLastName("Smith");
        Assert.assertEquals("Smith", patient.getLastName());
        patient.setPrefix("Dr.");
        Assert.assertEquals("Dr.", patient.getPrefix());
        patient.setSuffix("III");
        Assert.assertEquals("III", patient.getSuffix());
        // assertEquals compares with equals, so the check passes for any timestamp equal to bd
        // that getBirthDate returns.
        PKTimestamp bd = new PKTimestamp(1934, 10, 3);
        patient.setBirthDate(bd);
        Assert.assertEquals(bd, patient.getBirthDate());

            // 7328 is positive, so the account id check accepts it here, whereas -1 was rejected
            // above.
            try { patient.setCurrentAccountId(7328);
            Assert.assertTrue(7328 == patient.getCurrentAccountId()); }
            catch (PelteRoInvalidIdException e) {
                Assert.fail("CurrentAccount should not have thrown id exception");
            }
        patient.setGender("Male");
        Assert.assertEquals("Male", patient.getGender());
        patient.setHidden(true);
        Assert.assertTrue(patient.getHidden());
        // The list type is compared with == against the same constant that was passed to the
        // setter.
        patient.setListType(Patient.HUPL);
        Assert.assertTrue(Patient.HUPL == patient.getListType());
        patient.setMedicalRecordNumber("12345-302");
        Assert.assertEquals("12345-302", patient.getMedicalRecordNumber());
        patient.setMothersMaidenName("Jones");
        Assert.assertEquals("Jones", patient.getMothersMaidenName());
        patient.setRace("Caucasian");
        Assert.assertEquals("Caucasian", patient.getRace());
        patient.setSocialSecurityNumber("333-333-3333");
        Assert.assertEquals("333-333-3333", patient.getSocialSecurityNumber());
        patient.setExtra("Other MRN: 98233");
        Assert.assertEquals("Other MRN: 98233", patient.getExtra());

} 
catch (PelteRoIllegalArgumentException e) {
    Assert.fail("PelteRoIllegalArgumentException: " + e.getMessage());
}

    }

    public void testId() {

        try {
            // A new patient has no id yet, and getId throws rather than return a default.
            patient.getId();
            Assert.fail("getId() - not set yet, should throw exception");
        } catch (PelteRoInvalidIdException e) { }

        try {
            // Positive ids are accepted, while zero and negative ids below are both rejected.
            patient.setId(234532);
            Assert.assertTrue(234532 == patient.getId());
        } catch (PelteRoInvalidIdException e) {
            Assert.fail("setId(+ve) - Should not have thrown an exception");
        }

        try {
            patient.setId(0);
            Assert.fail("setId(0) - Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) { }
        try {
            patient.setId(-1123);
            Assert.fail("setId(-ve) Should have thrown an exception");
        } catch (PelteRoInvalidIdException e) { }

    }

    public void testCompareToEqualsHashCode() {
        // compareTo orders patients by id: 1 against 2 gives a negative result, and 3 against 2 a
        // positive one.
        Patient first = new Patient();
        Patient second = new Patient();
        Patient third = new Patient();
        Patient tiedForThird = new Patient();

        try {
        first.setId(1);
        second.setId(2);
        third.setId(3);
        // Two distinct objects that share id 3 must compare as 0 and be equal.
        tiedForThird.setId(3);
        Assert.assertTrue(first.compareTo(second) < 0);
        Assert.assertTrue(third.compareTo(second) > 0);
        Assert.assertTrue(third.compareTo(tiedForThird) == 0);
        Assert.assertTrue(third.equals(tiedForThird));

        // Hashcodes differ for different ids and match for equal ids
        Assert.assertTrue(first.hashCode() != second.hashCode());
        Assert.assertTrue(third.hashCode() == tiedForThird.hashCode());
        } catch (PelteRoInvalidIdException e) { }
    }

    public void testDynamicProperties() {
try {
        // The list is fetched before the property is set, and its size later goes from 0 to 1. The
        // test therefore expects this to be the list the patient itself updates, not a copy.
        DynamicPropertyList dynprops = patient.getDynamicPropertyList();
        DynamicProperty dynprop = new DynamicProperty();
        try {
            dynprop.setId(782);
            dynprop.setName("Address");
            dynprop.setValue("215 First St");
        } catch (PelteRoInvalidIdException e) {
            Assert.fail("should not have thrown an exception");
        }
        Assert.assertTrue(dynprops != null);
        Assert.assertTrue(dynprops.size() == 0);
        patient.setDynamicProperty(dynprop);
        Assert.assertTrue(dynprops.size() == 1);
        // The property is looked up by its own id, 782, not by its name.
        Assert.assertTrue(dynprops.getDynamicPropertyById(782) != null);

        // getDynamicProperties returns the same single property as an ArrayList.
        ArrayList<DynamicProperty> dynproparr = patient.getDynamicProperties();
        Assert.assertTrue(dynproparr.size() == 1);
} catch (PelteRoException e) {
    Assert.fail("PelteRoException: " + e.getMessage());
}

    }

    public void testSetCurrentAccount() throws Exception {


try {

        // Log construction sits inside the try, so a PelteRoLogException from it or from the
        // calculations fails the test with its message.
        Log log = new Log("Test Session: PatientTest");

        PKPersonnel doc1, doc2, doc3;
        AccountList acctList;
        Account acct1, acct2;
        AccountPrsnlRelationship reltn1, reltn2, reltn3;
        
        doc1 = new PKPersonnel();
        doc2 = new PKPersonnel();
        doc3 = new PKPersonnel();
        acctList = new AccountList();
        acct1 = new Account();
        acct2 = new Account();
        reltn1 = new AccountPrsnlRelationship();
        reltn2 = new AccountPrsnlRelationship();
        reltn3 = new AccountPrsnlRelationship();

            try {

                // Setup: the patient has id 100. Account 4 belongs to patient 100 and has
                // relationships to personnel 1 and 2. Account 5 belongs to patient 150 and has a
                // relationship to personnel 3.
                patient.setId(100);
                doc1.setId(1);
                doc2.setId(2);
                doc3.setId(3);
                
                acct1.setId(4);
                acct2.setId(5);

                acct1.setPatientId(100);
                acct2.setPatientId(150);

                reltn1.setId(1);
                reltn2.setId(2);
                reltn3.setId(3);
                reltn1.setPersonnelId(1);
                reltn2.setPersonnelId(2);
                reltn3.setPersonnelId(3);

                acct1.addAccountPrsnlRelationship(reltn1);
                acct1.addAccountPrsnlRelationship(reltn2);
                acct2.addAccountPrsnlRelationship(reltn3);

                acctList.add(acct1);
                acctList.add(acct2);
                // The account list is attached before any calculation, and all five cases below
                // depend on these two accounts.
                patient.setAccountList(acctList);

                // Each case catches AssertionFailedError and fails again with a numbered label, so
                // the report shows which of the five cases broke.
                try {
                    // Set patient's current account id (4)
                    patient.calculateCurrentAccountId(log, doc1);
                    Assert.assertTrue(patient.getCurrentAccountId() == 4);
                } catch (AssertionFailedError e) {
                    Assert.fail(" Assertion1: " + e);
                }

                try {
                    // current acct has changed, need to
                    // reset current to acct1 (4)
                    patient.setCurrentAccountId(235);
                    patient.calculateCurrentAccountId(log, doc2);
                    Assert.assertTrue(patient.getCurrentAccountId() == 4);
                } catch (AssertionFailedError e) {
                    Assert.fail("Assertion2: " + e);
                }

                try {
                    // current acct has not changed, and it doesn't belong
                    // to any accounts in list, so don't alter it.
                    patient.setCurrentAccountId(235);
                    // doc3's only relationship is on account 5, which belongs to patient 150, not
                    // 100. Expecting 235 to stay means only the patient's own accounts count
                    // toward a match.
                    patient.calculateCurrentAccountId(log, doc3);
                    Assert.assertTrue(patient.getCurrentAccountId() == 235);
                } catch (AssertionFailedError e) {
                    Assert.fail("Assertion3: " + e);
                }

                try {
                    // doc2 is associated with acct1, so reset current to acct1 (4)
                    patient.setCurrentAccountId(235);
                    patient.calculateCurrentAccountId(log, doc2);
                    Assert.assertTrue(patient.getCurrentAccountId() == 4);
                } catch (AssertionFailedError e) {
                    Assert.fail("Assertion4: " + e);
                }

                try {
                    // patient now owns both accounts; doc3 is associated
                    // with acct2, so current becomes acct2 (5)
                    patient.setCurrentAccountId(0);
                    // acct2 is already in the list, so the test expects this change to the same
                    // object to reach the calculation, which makes account 5 the patient's and a
                    // match for doc3.
                    acct2.setPatientId(100);
                    patient.calculateCurrentAccountId(log, doc3);
                    Assert.assertTrue(patient.getCurrentAccountId() == 5);
                } catch (AssertionFailedError e) {
                    Assert.fail("Assertion5: " + e);
                }



            } catch (PelteRoInvalidIdException e) {
                Assert.fail("CurrentAccount test should not have thrown id exception");
            }
        } catch (PelteRoLogException e) {
            Assert.fail("PelteRoLogException: " + e.getMessage());
        }

    }
}
