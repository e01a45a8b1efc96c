/*
 * Tests that the backend's patient id list, and the patient details fetched for it, carry sync
 * keys and contain no patient whose key is "-1". testPatients logs in, builds a BEData from
 * BERepository, and hands the id list from getPatientIdList to getPatientList, which fetches full
 * records for those ids and repeats the key checks. getHUPL chains the same two steps with a
 * Patient.HUPL filter between them, so other tests such as TestProblems can reuse this validated
 * retrieval.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.Session;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

import junit.framework.Assert;

/**
 * JUnit test class for patients
 */
public class TestPatients extends MobilizerTestCase {

    public TestPatients(final String name) {
        super(name);
    }

    /**
     * Testcase that test that patients are retrieved correctly
     * @exception Exception
     */
    public void testPatients() throws Exception {
        Session session = defaultLogin();
        BEData backend = BERepository.getInstance().createBEData(session);

        PatientList idlist = getPatientIdList(session, backend);
        getPatientList(session, backend, idlist);
    }

    public PatientList getPatientIdList(Session session, BEData backend) throws Exception {
        int negCount = 0;
        int idSize = 0;

        Log.rawDebugln("Retrieving Id List");
        PatientList idList = backend.getPatientIdList(session.getUser(), session.getLog().getStack());

        idSize = idList.size();

        Log.rawDebugln("Checking Patient Keys");
        Iterator iter = idList.iterator();
        while (iter.hasNext()) {
            Patient p = (Patient) iter.next();
            // A patient fails here only when both the sync key and its modified time are null; a
            // patient with just one of them set passes this check.
            if ((p.getSyncKey() == null) && (p.getSyncKeyModifiedTime() == null)) {
                //not sure if having one or the other is ok
                throw new PelteRoCriticalException("Patient key problem: " + p);
            }

            // Using "-1".equals tolerates a null sync key, which can reach this line when only the
            // modified time is set. The count is collected rather than thrown at once, so all such
            // patients are logged first: three of them give three log lines, then one exception
            // with count 3.
            if ("-1".equals(p.getSyncKey())) {
                Log.rawDebugln("Patient with key = -1" + p);
                negCount++;
            }

        }
        Log.rawDebugln("Patients with key = -1:  " + negCount);

        // This throws PelteRoCriticalException rather than calling Assert, so JUnit reports an
        // error, not an assertion failure.
        if (negCount > 0)
            throw new PelteRoCriticalException("Patient(s) with negative key: " + negCount);

        Log.rawDebugln("IdSize: " + idList.size());
        return idList;
    }

    public PatientList getPatientList(Session session, BEData backend, PatientList idList) throws Exception {
        // The backend receives the id list and returns detailed records for those patients, using
        // the same session user and semantic stack.
        PatientList list = backend.getPatientList(session.getUser(), idList, session.getLog().getStack());

        Log.rawDebugln("list size: " + list.size());
        // Only the counts are compared; the check does not confirm that each id has a matching
        // record.
        Assert.assertTrue("Id size = list size", idList.size() == list.size());
        Iterator iter;

        int negCount = 0;
        Patient p;
        Log.rawDebugln("Checking Patient Keys");
        iter = list.iterator();
        while (iter.hasNext()) {
            p = (Patient) iter.next();

            if ((p.getSyncKey() == null) && (p.getSyncKeyModifiedTime() == null)) {
                throw new PelteRoCriticalException("Patient key problem: " + p);
            }

            // A null or empty medical record number is only logged and never fails the test.
            if (p.getMedicalRecordNumber() == null || "".equals(p.getMedicalRecordNumber())) {
                Log.rawDebugln("no MRN: " + p);
            }

            if ("-1".equals(p.getSyncKey())) {
                Log.rawDebugln("Patient with key = -1" + p);
                negCount++;
            }

        }

        Log.rawDebugln("Patients with key = -1:  " + negCount);

        if (negCount > 0)
            throw new PelteRoCriticalException("Patient(s) with negative key: " + negCount);

        return list;

    }

    public PatientList getHUPL(Session session, BEData backend) throws Exception {
        PatientList idlist0 = getPatientIdList(session, backend);
        // The full id list is still key-checked by getPatientIdList before this filter, so a bad
        // key anywhere aborts even patients outside the HUPL subset.
        PatientList idlist = idlist0.getPatientList(Patient.HUPL);

        return getPatientList(session, backend, idlist);
    }

    /**
     * Prints the id, names, SSN and MRN of one patient.
     */
    public void showPatient(Patient p) {
        try {
            outputln("  Patient: " + p.getId());
            outputln("    FirstName: " + p.getFirstName());
            outputln("    LastName: " + p.getLastName());
            outputln("    SSN: " + p.getSocialSecurityNumber());
            outputln("    MRN: " + p.getMedicalRecordNumber());
        } catch (PelteRoInvalidIdException ex) {
            Log.rawDebugln("Patient has invalid id: " + ex);
        }
    }

    public static void main(String args[]) {
        // The test Class is resolved on the first call, cached in m_class and passed with args to
        // MobilizerRunner.
        MobilizerRunner.run(args, m_class == null ? (m_class = classForName("com.peltero.cerner.TestPatients"))
                : m_class);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so main needs neither
     * try nor throws.
     */
    static Class classForName(String className) {
        try {
            return (java.lang.Class.forName(className));
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class m_class;

}
