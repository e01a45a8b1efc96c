/*
 * JUnit test that logs in, prints the institution's MaxDiagnosesPerTransaction, sets it to 5, then
 * expects setting -1 to be rejected with PelteRoIllegalArgumentException, printing the value at
 * each step. main runs it through MobilizerRunner.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import junit.framework.Assert;

public class TestChargeKeeperPref extends MobilizerTestCase {
    public TestChargeKeeperPref(String name) {
        super(name);
    }

    public void testPref() throws Exception {
        Session session = defaultLogin();
        User user = session.getUser();
        Institution institution = user.getInstitution();
        outputln("Max D: "
                + institution.getPreferenceList().getIntPreference("MaxDiagnosesPerTransaction"));
        institution.getPreferenceList().setIntPreference("MaxDiagnosesPerTransaction", 5);
        outputln("Max D: "
                + institution.getPreferenceList().getIntPreference("MaxDiagnosesPerTransaction"));
        try {
            // -1 must fail with PelteRoIllegalArgumentException. Reaching Assert.fail means
            // the value was accepted. Any other exception type propagates and fails the test.
            institution.getPreferenceList().setIntPreference("MaxDiagnosesPerTransaction", -1);
            Assert.fail("did not validate");
        } catch (PelteRoIllegalArgumentException ex) {
            outputln("validated: " + ex.getMessage());
        }
        // Printed again after the rejected set so the output shows whether the value stayed.
        outputln("Max D: "
                + institution.getPreferenceList().getIntPreference("MaxDiagnosesPerTransaction"));
    }

    /**
     * Holds the test class once main has loaded it by name.
     */
    static Class testChargeKeeperPrefClass;

    public static void main(String[] args) {
        MobilizerRunner.run(args, testChargeKeeperPrefClass == null ? (testChargeKeeperPrefClass = loadClass("com.peltero.apps.TestChargeKeeperPref")) : testChargeKeeperPrefClass);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so main needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
