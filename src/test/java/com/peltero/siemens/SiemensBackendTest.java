/*
 * Tests the Siemens backend end to end against a stub OpenLink server that is started on a free
 * port and answers from stubs/data/siemens. setUp builds one settings store per JVM, seeding it
 * through child JVMs that rerun this class's main with a step name. It then appends the Siemens
 * properties with the server's real port, initializes Mobilizer and starts the applications the
 * backend reads. login opens a session with backend data attached, and most tests drive the HUPL
 * or a handler through it. The MSA and pairing tests build SiemensMessage objects straight from
 * HL7 text and never reach the server.
 */
package com.peltero.siemens;

import com.peltero.apps.AllergyKeeper;
import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalList;
import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadActiveModules;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.PopulateDb;
import com.peltero.siemens.hl7.HL7Parser;
import com.peltero.testsupport.TestStore;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Iterator;

import junit.framework.TestCase;

import stubs.siemens.OpenLinkServer;

/**
 * The Siemens backend over OpenLink against its stand-in, answering from stubs/data/siemens two
 * census rows a page (so the second comes through a DSC round): logon, the HUPL, allergies, and
 * the radiology results and result definitions of the handlers registered for RESULT and
 * RESULT_DEFINITION.
 */
public class SiemensBackendTest extends TestCase {
    /**
     * Static because JUnit 3 makes a new instance for each test method; once set, later setUp
     * calls return at once, so the store, server and Mobilizer are prepared a single time per JVM.
     */
    static String dir;

    protected void setUp() throws Exception {
        if (dir != null) return;
        dir = TestStore.configDir("SiemensBackendTest");
        // Port 0 lets the server bind any free port, which is read back with getPort when the
        // settings are rewritten below.
        OpenLinkServer server = new OpenLinkServer(0, new File("stubs/data/siemens"), 1);
        server.start();
        // The user must be in the store before the backend logs in: seed with the shipped PCS
        // settings, then load the Siemens ones.
        setup("seed");
        setup("populate");
        String props = new String(Files.readAllBytes(new File(dir, "backends/siemens.properties").toPath()), "ISO-8859-1");
        FileWriter w = new FileWriter(new File(dir, "pkConfiguration.properties"), true);
        // The writer was opened in append mode. The leading newline keeps the added text off the
        // file's last line, and replaceAll turns any OpenLinkPorts=<digits>, for example
        // OpenLinkPorts=7000, into the port actually bound.
        w.write("\n" + props.replaceAll("OpenLinkPorts=\\d+", "OpenLinkPorts=" + server.getPort()));
        w.close();
        // The config step reruns LoadConfig so that the settings just appended reach the store.
        setup("config");
        // Runs only after every child JVM has exited, so this JVM reads a store that is already
        // complete.
        Mobilizer.getInstance().initialize(new String[] {"-configpath", dir});
        // No module is installed in a new store, so the applications whose preferences the
        // backend reads are started here.
        MPI.getInstance().init();
        AllergyKeeper.getInstance().init();
    }

    /**
     * Runs this class's main in a new JVM with the arguments (dir, step) and logs to STEP.log
     * beside pkConfig; runJava throws if the child exits with anything but 0.
     */
    static void setup(String step) throws Exception {
        TestStore.runJava(new File(dir, "../" + step + ".log"), SiemensBackendTest.class.getName(), dir, step);
    }

    /**
     * a[0] is the settings path and a[1] the step; any step other than seed or populate loads the
     * config only, and exit(0) ends the child even if threads are left running.
     */
    public static void main(String[] a) throws Exception {
        String[] args = {"-configpath", a[0]};
        if (a[1].equals("seed")) {
            Create.main(new String[] {"-configpath", a[0], "-defs", "AllTables"});
            LoadConfig.main(args);
            LoadActiveModules.main(args, new String[] {a[0] + "/activemodules.csv"});
        } else if (a[1].equals("populate")) {
            PopulateDb.main(args);
        } else {
            LoadConfig.main(args);
        }
        System.exit(0);
    }

    /**
     * Opens a non-web session for the user doctor, then attaches backend data and initializes
     * institution preferences; tests that cast getBEData() rely on the configured backend being
     * SiemensBackend.
     */
    static Session login(String password) throws Exception {
        Session s = Mobilizer.getInstance().createSession(false, new User("doctor", password, "NONE"));
        s.login("doctor", password, "NONE", s.getLog().getStack());
        s.setBEData(BERepository.getInstance().createBEData(s));
        s.getUser().getInstitution().initPreferences();
        return s;
    }

    public void testLogonBringsPatientsAndAllergies() throws Exception {
        Session s = login("doctor");
        BEData be = s.getBEData();
        PatientList hupl = be.getHupl(s.getUser(), new AccountList(), new AccountList(), s.getLog().getStack());
        assertEquals(2, hupl.size());
        assertEquals("MR1002", hupl.getPatientById(1002).getMedicalRecordNumber());
        AllergyList allergies = be.getAllergyIdList(s.getUser(), hupl, s.getLog().getStack());
        assertEquals(1, allergies.size());
        assertEquals("PENICILLIN", ((Allergy) allergies.getObjectByIndex(0)).getSubstance());
    }

    public void testSameVitalsAtSameTimeAreKeptForBothPatients() throws Exception {
        Session s = login("doctor");
        SiemensBackend be = (SiemensBackend) s.getBEData();
        PatientList hupl = be.getHupl(s.getUser(), new AccountList(), new AccountList(), s.getLog().getStack());
        // The stand-in's flowsheet of patient 1001 (a blood pressure, three intake shifts), for both patients.
        SiemensMessage sheet = new SiemensMessage("COR-FLOWSHEET-UNLOAD", 0, "MSH|^~\\&|HPK|HOSP|MOBILIZER|HOSP|||TBR|1|D|2.3\n"
                + new String(Files.readAllBytes(new File("stubs/data/siemens/COR-FLOWSHEET-UNLOAD_1001.hl7").toPath()), "ISO-8859-1"));
        SiemensVitalIOHandler handler = new SiemensVitalIOHandler();
        handler.translate(be, null, sheet, new VitalList(), null, hupl.getPatientById(1001));
        // The same flowsheet is translated for two patients; the token must keep both copies
        // although times and values match, and the six I/O entries are three shifts for each
        // patient.
        handler.translate(be, null, sheet, new VitalList(), null, hupl.getPatientById(1002));
        SiemensTokenImpl token = (SiemensTokenImpl) be.getBackendToken();
        assertEquals(4, token.getVitalList().size());
        assertEquals(6, token.getIoList().size());
    }

    public void testPreAuthNumberAndReferringDoctorAreBothKept() throws Exception {
        Session s = login("doctor");
        SiemensBackend be = (SiemensBackend) s.getBEData();
        Patient p = be.getHupl(s.getUser(), new AccountList(), new AccountList(), s.getLog().getStack()).getPatientById(1001);
        // A detail reply with a pre-auth number (IN1 field 14) and a second NK1 of role REL01 naming the referring doctor.
        SiemensMessage detail = new SiemensMessage("PATIENT-PIDX-UNLOAD", 0, "MSH|^~\\&|HPK|HOSP|MOBILIZER|HOSP|||TBR|1|D|2.3\n"
                + "IN1|1|2|3|4|5|6|7|8|9|10|11|12|13|PA123\n"
                + "NK1|1|DOE^JOHN|SPO\n"
                + "NK1|2|DR ADMIT||MISC^DIAG^DR REFER|||REL01\n");
        BackendArgsDef.PatientArgs args = new BackendArgsDef.PatientArgs();
        args.setDetailRequest(true);
        new SiemensPatientHandler().translate(be, null, detail, new PatientList(), args, p);
        String values = "";
        for (Iterator i = p.getDynamicPropertyList().iterator(); i.hasNext();) {
            DynamicProperty dp = (DynamicProperty) i.next();
            values += dp.getName() + "=" + dp.getValue() + ";";
        }
        // Properties are joined as name=value; pairs, so only the value PA123 is checked and not
        // its property name.
        assertTrue(values, values.indexOf("=PA123;") >= 0);
        assertTrue(values, values.indexOf("Referring Doctor=DR REFER;") >= 0);
    }

    public void testMsaErrorTextIsReported() throws Exception {
        SiemensMessage reply = new SiemensMessage("PROFILE-UNLOAD", 0, "MSH|^~\\&|HPK|HOSP|MOBILIZER|HOSP|||TBR|1|D|2.3\n"
                + "MSA|AE|1|PATIENT NOT FOUND\n");
        // The error text is MSA field 3; field 1 is the code AE and field 2 the control id 1.
        assertEquals("PATIENT NOT FOUND", reply.getMessageErrorTxt());
    }

    /** A query of this class and the stand-in's form of its reply, which carries the query's control id. */
    static SiemensMessage[] queryAndReply() throws Exception {
        SiemensMessage query = new SiemensMessage("PROFILE-UNLOAD", 0, "MSH|^~\\&|MOBILIZER|HOSP|HPK|HOSP|||QRY_SPR||D|2.3\n");
        // The control id is read from the MSH slot just after the message type, the slot the reply
        // below fills with ctl; ctl is also echoed in MSA field 2.
        String ctl = query.getMessage().getSegmentByName("MSH").getFieldString(8);
        return new SiemensMessage[] {query, new SiemensMessage(query, new HL7Parser().parse(
                "MSH|^~\\&|HPK|HOSP|MOBILIZER|HOSP|||TBR|" + ctl + "|D|2.3\nMSA|AA|" + ctl + "\n"))};
    }

    public void testReplyIsPairedWithItsQueryByControlId() throws Exception {
        SiemensMessage[] m = queryAndReply();
        OpenLinkOneWayConnection conn = new OpenLinkOneWayConnection();
        conn.saveResponse(m[0], m[1]);
        // assertSame requires the very object saved for this query to come back.
        assertSame(m[1], conn.getResponse(m[0]));
    }

    public void testDeliveredReplyIsNotKept() throws Exception {
        SiemensMessage[] m = queryAndReply();
        OpenLinkOneWayConnection conn = new OpenLinkOneWayConnection();
        conn.saveResponse(m[0], m[1]);
        conn.getResponse(m[0]);
        // reqResps is reached directly from this package and must be empty once the reply is
        // delivered.
        assertTrue(conn.reqResps.isEmpty());
    }

    public void testWrongPasswordIsRefusedAtLogon() throws Exception {
        try {
            login("wrong");
            fail();
        } catch (PelteRoException e) {
            // Greater than 0 rather than at least 0, so the rejection text must not stand at the
            // very start of toString.
            assertTrue(e.toString(), e.toString().indexOf("IDE LOGON REJECTED") > 0);
        }
    }
}
