package com.peltero.wellogic;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.testsupport.BackendStore;

import junit.framework.TestCase;

/**
 * The Wellogic SQL backend: login over the XML stand-in, a relationship added by POP2 in its H2
 * database, the HUPL read back by ReadHUPL.sql, the patients over XML.
 */
public class WellogicBackendTest extends TestCase {
    public void testLoginPop2AndHuplFromDatabase() throws Exception {
        BackendStore.start("wellogic", "WellogicBackendTest");
        Session session = BackendStore.login("doctor");
        assertEquals(101, session.getUser().getId());
        WellogicJDBCAdaptorForSubmission.callStoredProcedure(6002, 101, 33301, false);
        BEData be = BERepository.getInstance().createBEData(session);
        PatientList hupl = be.getPatientList(session.getUser(), be.getHupl(session.getUser(), null, null, session.getLog().getStack()), session.getLog().getStack());
        assertEquals(2, hupl.size());
        assertEquals("Smith", ((Patient) hupl.getObjectById(5001)).getLastName());
    }
}
