/*
 * Runs the backend created through BERepository against HisStandIn, which records each request it
 * gets in received. One logged-in session is kept in a static field, so the store starts and the
 * doctor logs in once, whichever test runs first; the result test makes its own sync session
 * instead. The tests read patients, problems, results and reference sets back, and check added
 * problems and password changes by searching the recorded requests.
 */
package com.peltero.cerner;

import com.peltero.apps.MPI;
import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.BEData;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.standin.HisStandIn;
import com.peltero.testsupport.BackendStore;
import com.peltero.utils.PKTimestamp;

import junit.framework.TestCase;

/** The Cerner backend against its stand-in: login, the HUPL, problems, results, a problem added. */
public class CernerBackendTest extends TestCase {
    /**
     * Null until the first setUp, then shared by every test in this JVM.
     */
    static Session session;

    protected void setUp() throws Exception {
        if (session == null) {
            BackendStore.start("cerner", "CernerBackendTest");
            session = BackendStore.login("doctor");
        }
    }

    public void testLoginFetchesPatientsAndProblems() throws Exception {
        // 101 is the doctor's user id, used again as the patients' sync user in the result test.
        assertEquals(101, session.getUser().getId());
        BEData be = BERepository.getInstance().createBEData(session);
        PatientList hupl = be.getPatientList(session.getUser(), be.getHupl(session.getUser(), null, null, session.getLog().getStack()), session.getLog().getStack());
        assertEquals("Smith", ((Patient) hupl.getObjectByIndex(0)).getLastName());
        // Problem ids are asked for the whole HUPL, then the problems for those ids.
        ProblemList problems = be.getProblemList(session.getUser(),
            be.getProblemIdList(session.getUser(), hupl, session.getLog().getStack()), session.getLog().getStack());
        assertEquals("Hypertension", ((Problem) problems.getObjectByIndex(0)).getDescription());
    }

    public void testResultsComeByQueryMarksAndDocuments() throws Exception {
        MPI.getInstance().init(); // the preferences a started server has
        ResultKeeper.getInstance().init(); // the result types a started server has
        Session sync = Mobilizer.getInstance().createSyncSession("doctor"); // keeps sync marks in its update transaction
        // Type and login are set before the backend is created for this session.
        sync.setType("HH");
        sync.login("doctor", "doctor", "NONE", sync.getLog().getStack());
        BEData be = BERepository.getInstance().createBEData(sync);
        SemanticStack ss = sync.getLog().getStack();
        PatientList hupl = be.getPatientList(sync.getUser(), be.getHupl(sync.getUser(), null, null, ss), ss);
        for (int i = 0; i < hupl.size(); i++) hupl.getObjectByIndex(i).setSyncUserId(101);
        new PPatientClient().persistIt(sync.getUpdateTransaction(), hupl); // as the sync does before results
        // Result ids for the stored HUPL, then the results; three come back, one looked up below
        // by id 8001.
        ResultList results = be.getResultList(sync.getUser(), be.getResultIdList(sync.getUser(), hupl, ss), ss);
        assertEquals(3, results.size());
        Result r = (Result) results.getObjectById(8001);
        assertEquals("Chest X-Ray", r.getType());
        assertEquals(5001, r.getPatientId());
        assertEquals("No acute cardiopulmonary process.", r.getBody());
    }

    public void testAddedProblemReachesTheStandIn() throws Exception {
        Problem p = new Problem();
        // Id 1 is the client's own; the backend answer replaces it with 7002.
        p.setId(1);
        p.setPatientId(5002);
        p.setDescription("Gout");
        Problem added = BERepository.getInstance().createBEData(session).addProblem(session.getUser(), p, session.getLog().getStack());
        assertEquals(7002, added.getId());
        assertEquals(5002, added.getPatientId());
        assertEquals("Gout", added.getDescription());
        // received holds every request sent, so its text must contain an AddProblems transaction.
        assertTrue(HisStandIn.received.toString().indexOf("<TransactionName>AddProblems</TransactionName>") > 0);
        // A fresh backend object reads the problems again, showing the added problem now comes
        // back from the backend under its new id.
        BEData be = BERepository.getInstance().createBEData(session);
        SemanticStack ss = session.getLog().getStack();
        PatientList hupl = be.getPatientList(session.getUser(), be.getHupl(session.getUser(), null, null, ss), ss);
        assertEquals("Gout", ((Problem) be.getProblemList(session.getUser(), be.getProblemIdList(session.getUser(), hupl, ss), ss).getObjectById(7002)).getDescription());
    }

    /** The password change (as loader.NSHUserDeactivate makes it) goes to the stand-in as ModifyPassword. */
    public void testPasswordChangeReachesTheStandIn() throws Exception {
        // Arguments are user, old password and new password; the assertion checks the payload
        // fields in that order, with the domain NONE.
        BERepository.getInstance().createBackend(session).setBackendPassword("doctor", "doctor", "IllegalLoginGronk", session.getLog().getStack());
        assertTrue(HisStandIn.received.toString().indexOf("<TransactionName>ModifyPassword</TransactionName><Payload>"
            + "<Username>doctor</Username><Password>doctor</Password><Domain>NONE</Domain><NewPassword>IllegalLoginGronk</NewPassword>") > 0);
    }

    /** Under sync marks the results are pruned to maxInstances per patient and event code. */
    public void testPruneCountsEachPatientsResults() throws Exception {
        PatientList hupl = new PatientList();
        ComponentList labs = new ComponentList();
        // Two patients, 5001 and 5002, each with one component of event code 9 timed now.
        for (int i = 1; i <= 2; i++) {
            Patient p = new Patient();
            p.setId(5000 + i);
            hupl.add(p);
            Component c = new Component();
            c.setId(i);
            c.setPatientId(5000 + i);
            c.setEventCodeId(9);
            c.setClinicalSignificantTime(new PKTimestamp());
            labs.add(c);
        }
        // With at most 1 instance kept per patient and event code, each patient keeps its own
        // component, so 2 remain; counting across patients would leave 1.
        labs.prune(hupl, PKTimestamp.generateBeginOfDayToday(), 1, new ComponentList());
        assertEquals(2, labs.size());
    }

    /** Patient dynamic properties asked for with the code set 43: the address type set (212) fetched to build them is dropped, 43 is kept. */
    public void testCodeSetAskedForWithPatientPropertiesIsKept() throws Exception {
        ReferenceDataSetList ids = new ReferenceDataSetList();
        ids.add(new ReferenceDataSet(43));
        // A second set id next to 43, whose values the last check reads.
        ids.add(new ReferenceDataSet(999999999));
        ReferenceDataSetList sets = BERepository.getInstance().createBEData(session).getReferenceDataSetList(session.getUser(), ids, session.getLog().getStack());
        assertEquals("Course", sets.getReferenceDataSetById(43).getName());
        // Not returned, though its value 212014 shows up in the other set's value list below.
        assertNull(sets.getReferenceDataSetById(212));
        assertNotNull(sets.getReferenceDataSetById(999999999).getReferenceDataValueList().getReferenceDataValueById(212014));
    }

    /**
     * Logging in as "xyz" must raise PelteRoPasswordException; the static session stays as it was.
     */
    public void testWrongPasswordIsRefused() throws Exception {
        try {
            BackendStore.login("xyz");
            fail();
        } catch (PelteRoPasswordException e) {
        }
    }
}
