package com.peltero.wellogic;

import com.peltero.apps.MPI;
import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;
import com.peltero.testsupport.BackendStore;

import junit.framework.TestCase;

/**
 * The Wellogic SQL backend: login over the XML stand-in, a relationship added by POP2 in its H2
 * database, the HUPL read back by ReadHUPL.sql, the patients, their result and med order over XML.
 */
public class WellogicBackendTest extends TestCase {
    public void testLoginPop2HuplAndResult() throws Exception {
        BackendStore.start("wellogic", "WellogicBackendTest");
        Session session = BackendStore.login("doctor");
        assertEquals(101, session.getUser().getId());
        WellogicJDBCAdaptorForSubmission.callStoredProcedure(6002, 101, 33301, false);
        BEData be = BERepository.getInstance().createBEData(session);
        PatientList hupl = be.getPatientList(session.getUser(), be.getHupl(session.getUser(), null, null, session.getLog().getStack()), session.getLog().getStack());
        assertEquals(2, hupl.size());
        assertEquals("Smith", ((Patient) hupl.getObjectById(5001)).getLastName());
        MPI.getInstance().init(); // the preferences a started server has
        ResultKeeper.getInstance().init();
        session.getUser().getInstitution().initPreferences();
        ResultList results = be.getResultList(session.getUser(), be.getResultIdList(session.getUser(), hupl, session.getLog().getStack()), session.getLog().getStack());
        assertEquals("No acute cardiopulmonary process.", ((Result) results.getObjectById(8001)).getBody());
        MedOrder med = (MedOrder) be.getMedOrderList(session.getUser(), hupl, be.getMedOrderIdList(session.getUser(), hupl, session.getLog().getStack()), session.getLog().getStack()).getObjectById(9001);
        assertEquals("Acetaminophen 650 mg PO q6h", med.getDisplay());
    }

    /** CreateEventSet rebuilds the panel hierarchy it deletes: root, category, each panel and its components. */
    public void testCreateEventSetWritesTheHierarchy() throws Exception {
        CreateEventSet.main(new String[] { "stubs/standin/wellogic/codes.csv" });
        String sql = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("eventcodes.sql")));
        assertEquals(9, sql.split("INSERT INTO W_TREE_RELATION").length - 1);
    }
}
