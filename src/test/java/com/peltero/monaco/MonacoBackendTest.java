/*
 * Drives a backend from HL7 input to backend queries: it starts a store, logs in a user, loads the
 * monaco mapping into a Transformer, and parses ORU text that the Transformer writes into the
 * store. It then reads the patient list and its lab components back through the backend, and the
 * patient's results through DefResultAccess. All steps share the store opened by
 * BackendStore.start and the session returned by login. Each parse must therefore come before the
 * component query that checks it.
 */
package com.peltero.monaco;

import com.peltero.apps.LabKeeper;
import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;
import com.peltero.monaco.transform.Transformer;
import com.peltero.storage.DefResultAccess;
import com.peltero.testsupport.BackendStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;

/**
 * The Monaco backend: login over the Wellogic stand-ins, a lab that the monaco Transformer
 * stores in the JBR tables, fetched for the HUPL patient through its WL2 MRN; its results as
 * Wellogic's.
 */
public class MonacoBackendTest extends TestCase {
    public void testLoginFetchesLabComponentsByMrn() throws Exception {
        // update lets Hibernate create missing tables and columns on the store the backend opens,
        // so a fresh test store gets its schema.
        System.setProperty("hibernate.hbm2ddl.auto", "update");
        BackendStore.start("monaco", "wellogic", "MonacoBackendTest");
        Session session = BackendStore.login("doctor");
        MonacoBackend be = (MonacoBackend) BERepository.getInstance().createBEData(session);
        Transformer t = new Transformer();
        t.load("src/main/resources/monaco.vmd");
        // The time of the run, in HL7 timestamp form, goes into the MSH and OBR segments of both
        // messages in place of a fixed date.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Segments are separated by carriage returns; one OBR with one OBX gives a single glucose
        // value of 102, the one component asserted below.
        t.parseMessage("MSH|^~\\&|LAB|GENHOSP|MONACO|PELTERO|" + now + "||ORU^R01|MSG1|P|2.3\r"
            + "PID|1||7123456^^^GENHOSP||SMITH^JOHN^||19500314|M||W\r"
            + "OBR|1|ORD1|LAB1|GLU^GLUCOSE FASTING|||" + now + "\r"
            + "OBX|1|NM|GLU^GLUCOSE||102|MG/DL|70-99|H|||F\r", null);
        LabKeeper.getInstance().init(); // its preferences (Mobilizer reads no installed module on a fresh store)
        // The patient list fetched here is passed to every later query, so the components and
        // results are looked up for these patients.
        PatientList hupl = be.getHupl(session.getUser(), null, null, session.getLog().getStack());
        ComponentList labs = be.getComponentIdList(session.getUser(), hupl, null, session.getLog().getStack());
        assertEquals(1, labs.size());
        Component glu = (Component) labs.getObjectByIndex(0);
        assertEquals("102", glu.getValue());
        assertEquals(5001, glu.getPatientId());
        // A second message for the same PID, which the loop extends with eleven OBR and OBX pairs.
        String k = "MSH|^~\\&|LAB|GENHOSP|MONACO|PELTERO|" + now + "||ORU^R01|MSG2|P|2.3\rPID|1||7123456^^^GENHOSP||SMITH^JOHN^||19500314|M||W\r";
        // i runs from 2 to 12, so each pair has its own order ORDi and a potassium value from 4.2
        // (i=2) through 4.10 (i=10) to 4.12 (i=12).
        for (int i = 2; i < 13; i++)
            k += "OBR|1|ORD" + i + "|LAB" + i + "|K^POTASSIUM|||" + now + "\rOBX|1|NM|K^POTASSIUM||4." + i + "|MMOL/L|3.5-5.0|N|||F\r";
        t.parseMessage(k, null);
        // LabMaxInstance (10) holds for each code: the glucose and 10 of the 11 potassium results
        assertEquals(11, be.getComponentIdList(session.getUser(), hupl, null, session.getLog().getStack()).size());
        // Initialised before the result query, as LabKeeper was before the lab query.
        ResultKeeper.getInstance().init();
        ResultList results = new DefResultAccess(session).findResultListForPatients(hupl, true, session.getLog().getStack());
        // Chest X-Ray is in neither parsed message, so this first result comes from data the store
        // holds for the patient, not from the lab input above.
        assertEquals("Chest X-Ray", ((Result) results.getObjectByIndex(0)).getType());
    }
}
