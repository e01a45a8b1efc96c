package com.peltero.duke;

import com.peltero.apps.LabKeeper;
import com.peltero.apps.MPI;
import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Mobilizer;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.User;
import com.peltero.standin.HisStandIn;
import com.peltero.testsupport.BackendStore;
import com.peltero.utils.UniqueIdGenerator;

import junit.framework.TestCase;

/** The Duke backend against its stand-in: login and its sURL cookie, the HUPL with active lists, its labs and a result, an NPL flag. */
public class DukeBackendTest extends TestCase {
    /**
     * Shared by every test. setUp logs it in only while it is still null.
     */
    static Session session;

    protected void setUp() throws Exception {
        if (session == null) {
            BackendStore.start("duke", "DukeBackendTest");
            session = BackendStore.login("doctor");
            MPI.getInstance().init(); // their preferences, as a started server has them
            LabKeeper.getInstance().init();
            // The institution's preferences are loaded only after the keepers above are
            // initialized.
            session.getUser().getInstitution().initPreferences();
        }
    }

    public void testLoginFetchesPatientsThroughTheCookieAddress() throws Exception {
        assertEquals(101, session.getUser().getId());
        BEData be = BERepository.getInstance().createBEData(session);
        PatientList ids = be.getHupl(session.getUser(), null, null, session.getLog().getStack());
        // getHupl gives only ids; this call fills them in as full patients.
        PatientList hupl = be.getPatientList(session.getUser(), ids, session.getLog().getStack());
        assertEquals(2, ids.size());
        // The backend key D100 is mapped to the local id the patient list uses.
        assertEquals("Blue", ((Patient) hupl.getObjectById(UniqueIdGenerator.getGlobalInstance().mapToId(session.getLog(), ".Patient", "D100"))).getLastName());
        assertEquals("/duke/session", HisStandIn.paths.get(HisStandIn.paths.size() - 1));
    }

    public void testLabsOfTheUsersPatients() throws Exception {
        Session sync = Mobilizer.getInstance().createSession(false, new User("doctor", "doctor", "NONE")); // labs need its transaction
        sync.setType("WEB"); // stores no sync marks (they need the user's patients stored)
        SemanticStack ss = sync.getLog().getStack();
        sync.login("doctor", "doctor", "NONE", ss);
        sync.getUser().getInstitution().initPreferences();
        BEData be = BERepository.getInstance().createBEData(sync);
        PatientList hupl = be.getHupl(sync.getUser(), null, null, ss);
        // Component ids are fetched first, then the components for them.
        ComponentList labs = be.getComponentList(sync.getUser(), hupl, be.getComponentIdList(sync.getUser(), hupl, null, ss), null, ss);
        assertEquals(3, labs.size());
        assertTrue(HisStandIn.received.toString().indexOf("T23:54:59.999Z</DateTime>") > 0); // the window opens 5 minutes early
        UniqueIdGenerator ids = UniqueIdGenerator.getGlobalInstance();
        // The lab with backend key E3 has value 131 and belongs to patient D200, both mapped to
        // local ids.
        Component na = (Component) labs.getObjectById(ids.mapToId(session.getLog(), ".Component", "E3"));
        assertEquals("131", na.getValue());
        assertEquals(ids.mapToId(session.getLog(), ".Patient", "D200"), na.getPatientId());
        ResultKeeper.getInstance().init(); // the result types a started server has
        assertEquals("Chest X-Ray", ((Result) be.getResultList(sync.getUser(), be.getResultIdList(sync.getUser(), hupl, ss), ss).getObjectById(8021)).getType());
    }

    public void testNplFlagReachesTheStandIn() throws Exception {
        Npl npl = (Npl) session.getUser().getNplList().getObjectByIndex(0);
        // The flag carries only the NPL id, type 1 and needsSync false. The test then checks that
        // these go out as the update message.
        Npl flag = new Npl(npl.getId());
        flag.setType(1);
        flag.setNeedsSync(false);
        ((DukeBackend) BERepository.getInstance().createBEData(session)).updateNplStatus(session.getUser(), flag, session.getLog().getStack());
        String sent = (String) HisStandIn.received.get(HisStandIn.received.size() - 1);
        assertTrue(sent, sent.indexOf("<id>4001</id><NeedsData>0</NeedsData>") > 0);
    }
}
