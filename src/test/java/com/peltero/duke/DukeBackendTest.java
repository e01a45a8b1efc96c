package com.peltero.duke;

import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.datamodel.Npl;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.standin.HisStandIn;
import com.peltero.testsupport.BackendStore;

import junit.framework.TestCase;

/** The Duke backend against its stand-in: login and its sURL cookie, the HUPL with active lists, an NPL flag. */
public class DukeBackendTest extends TestCase {
    static Session session;

    protected void setUp() throws Exception {
        if (session == null) {
            BackendStore.start("duke", "DukeBackendTest");
            session = BackendStore.login("doctor");
        }
    }

    public void testLoginFetchesPatientsThroughTheCookieAddress() throws Exception {
        assertEquals(101, session.getUser().getId());
        if (!MPI.getInstance().isInitialized()) MPI.getInstance().init(); // its preferences, as a started server has them
        session.getUser().getInstitution().initPreferences();
        BEData be = BERepository.getInstance().createBEData(session);
        PatientList hupl = be.getPatientList(session.getUser(), be.getHupl(session.getUser(), null, null, session.getLog().getStack()), session.getLog().getStack());
        assertEquals(2, hupl.size());
        assertEquals("Blue", ((Patient) hupl.getObjectByIndex(0)).getLastName());
        assertEquals("/duke/session", HisStandIn.paths.get(HisStandIn.paths.size() - 1));
    }

    public void testNplFlagReachesTheStandIn() throws Exception {
        Npl npl = (Npl) session.getUser().getNplList().getObjectByIndex(0);
        Npl flag = new Npl(npl.getId());
        flag.setType(1);
        flag.setNeedsSync(false);
        ((DukeBackend) BERepository.getInstance().createBEData(session)).updateNplStatus(session.getUser(), flag, session.getLog().getStack());
        String sent = (String) HisStandIn.received.get(HisStandIn.received.size() - 1);
        assertTrue(sent, sent.indexOf("<id>4001</id><NeedsData>0</NeedsData>") > 0);
    }
}
