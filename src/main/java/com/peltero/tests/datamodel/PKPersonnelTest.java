/*
 * Checks three parts of PKPersonnel: its completeness calculation, its login failure count, and
 * how it gathers preferences from its institution, its position and itself. setUp builds an empty
 * personnel, an institution, a position and five preferences. Four of the preferences go into a
 * PreferenceList owned by that personnel. duppref shares its name with pref3 but has a different
 * value and id, and it is kept out of that list. testPrefs wires these objects together and then
 * asks for preference lists by owner type. suite names the tests as strings, and main runs them in
 * the text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit tests for the PKPersonnel object
 *
 * @see PKPersonnel
 */
public class PKPersonnelTest extends TestCase {
    private PKPersonnel personnel;
    /**
     * Built in setUp with the personnel as its owner and filled with pref1 to pref4, so the
     * position in testPrefs receives all four.
     */
    private PreferenceList prefs;

    /**
     * Shares its name with pref3 so testPrefs can check which of the two each lookup returns. It
     * is added to the personnel directly, not to prefs.
     */
    private Preference duppref;
    private Preference pref1;
    private Preference pref2;
    private Preference pref3;
    private Preference pref4;
    private Position position;
    private Institution institution;


    public PKPersonnelTest(String name) {
        super(name);
    }


    public static void main(String[] args) {
        TestRunner.run(suite());
    }


    public void setUp() {
        try {
            institution = new Institution();
            position = new Position();
            duppref = new Preference();
            pref1 = new Preference();
            pref2 = new Preference();
            pref3 = new Preference();
            pref4 = new Preference();
            // pref2 and pref4 get only a name, so the list holds preferences both with and without
            // values. Of these, only pref3 and duppref are given ids.
            pref1.setName("LocationSortOrder");
            pref1.setValue("1,3,2");
            pref1.setValueName("ER,NurseUnit1,Surgery");
            pref2.setName("HHPersonnel");
            pref3.setName("HHBatteryLevel");
            pref3.setValue("100");
            pref3.setId(3);
            duppref.setName("HHBatteryLevel");
            duppref.setValue("50");
            duppref.setId(25);
            pref4.setName("AdminPersonnel");
            personnel = new PKPersonnel();
            prefs = new PreferenceList(personnel);
            prefs.add(pref1);
            prefs.add(pref2);
            prefs.add(pref3);
            prefs.add(pref4);
        } catch (PelteRoIllegalArgumentException e) {
            fail("PelteRoIllegalArgumentException: " + e.getMessage());
        } catch (PelteRoInvalidIdException e) {
            fail("PelteRoInvalidIdException: " + e.getMessage());
        }

    }


    public static Test suite() {
        TestSuite suite = new TestSuite("All Patient Tests");
        suite.addTest(new PKPersonnelTest("testGeneralFields"));
        suite.addTest(new PKPersonnelTest("testCalculateComplete"));
        suite.addTest(new PKPersonnelTest("testLocationSortOrder"));
        suite.addTest(new PKPersonnelTest("testPrefs"));
        return suite;
    }


    /**
     * Test various calculate complete tests
     */
    public void testCalculateComplete() {
        try {
            // A new personnel with no institution, position or preference list must not count as
            // complete. It must still not be complete after the institution, and then the
            // position, are set.
            assertTrue(!personnel.calculateComplete());
            personnel.setInstitution(institution);
            assertTrue(!personnel.calculateComplete());
            personnel.setPosition(position);
            assertTrue(!personnel.calculateComplete());
            personnel.setPreferenceList(prefs);
        } catch (PelteRoIllegalArgumentException e) {
            fail("PelteRoIllegalArgumentException: " + e.getMessage());
        } catch (PelteRoInvalidObjectException e) {
            fail("PelteRoInvalidObjectException: " + e.getMessage());
        }

    }


    /**
     * Test general object fields and methods
     */
    public void testGeneralFields() {
        try {
            // The login failure count must round-trip, and getComplete must stay false on a
            // personnel that has had no parts attached.
            personnel.setLoginFailures(2);
            assertTrue(personnel.getLoginFailures() == 2);
            assertTrue(!personnel.getComplete());
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }

    public void testLocationSortOrder() {
    }


    /**
     * Test general preference methods
     */
    public void testPrefs() {
        // JUnit 3 passes no arguments; getHHPreferenceList below needs a session and the store of
        // a started server.
        Session session = null;
        try {
            // Preferences come from three places here: pref1 on the institution, prefs (which
            // holds pref3) on the position, and duppref added to the personnel itself.
            institution.setPreference(pref1);
            personnel.setInstitution(institution);
            position.setPreferenceList(prefs);
            personnel.setPosition(position);
            personnel.addPreference(duppref);
            assertTrue(prefs.contains(pref3));
            // Owner type 3 is expected to give duppref and owner type 2 to give pref3, so the two
            // HHBatteryLevel entries stay apart by where they were attached.
            assertTrue(personnel.getPreferenceListByOwnerType(3).contains(duppref));
            assertTrue(personnel.getPreferenceListByOwnerType(2).contains(pref3));
            // Both the HH list and the owner type 4 list are expected to contain duppref, the
            // entry added to the personnel itself.
            assertTrue(personnel.getHHPreferenceList(session).contains(duppref));
            assertTrue(personnel.getPreferenceListByOwnerType(4).contains(duppref));
        } catch (PelteRoException e) {
            fail("PelteRoException: " + e.getMessage());
        }
    }
}
