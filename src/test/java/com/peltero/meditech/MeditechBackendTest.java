/*
 * Runs the Meditech backend against MagicServer, which answers from stubs/data/meditech. setUp
 * builds one store per JVM and points the backend configuration at the server's port. login opens
 * a web session with its backend data, and the tests check what a logon brings, a refused password
 * and an account submit after the user setup.
 */
package com.peltero.meditech;

import com.peltero.apps.MPI;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UpgradePreferences;
import com.peltero.repositoryupkeep.UpgradesTest;
import com.peltero.repositoryupkeep.UserListConfig;
import com.peltero.submit.Action;
import com.peltero.submit.SubmitEngine;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

import stubs.meditech.MagicServer;

/**
 * The Meditech backend over MagicTransport against the MAGIC stand-in answering from
 * stubs/data/meditech: logon, HUPL, allergies, the user setup and an account submit.
 */
public class MeditechBackendTest extends TestCase {
    /**
     * Settings folder shared by all tests; once it is set, setUp returns at once, so the store and
     * server are built only for the first test in the JVM.
     */
    static String dir;

    protected void setUp() throws Exception {
        if (dir != null) return;
        dir = UpgradesTest.store("MeditechBackendTest");
        // Port 0 is passed, and the port the server actually uses is read back for the
        // configuration.
        int port = MagicServer.start(0, new File("stubs/data/meditech")).getPort();
        String props = new String(Files.readAllBytes(new File(dir, "backends/meditech.properties").toPath()), "ISO-8859-1");
        FileWriter w = new FileWriter(new File(dir, "pkConfiguration.properties"), true);
        // The file is opened for appending, so the meditech properties are added after the
        // existing settings, with each localhost:port rewritten to the server's port.
        w.write("\n" + props.replaceAll("localhost:\\d+", "localhost:" + port));
        w.close();
        // LoadConfig, UpgradePreferences and then the Mobilizer run only after the append, so all
        // of them read the edited configuration.
        SeedingToolsTest.run(LoadConfig.class, dir, "");
        SeedingToolsTest.run(UpgradePreferences.class, dir, "");
        Mobilizer.getInstance().initialize(new String[] {"-configpath", dir});
        MPI.getInstance().init();
    }

    static Session login(String password) throws Exception {
        // The same password goes into the session's user and into login; a wrong one makes login
        // throw PelteRoPasswordException, as the second test expects.
        Session s = Mobilizer.getInstance().createWebSession(false, new User("doctor", password, "NONE"));
        s.login("doctor", password, "NONE", s.getLog().getStack());
        s.setBEData(BERepository.getInstance().createBEData(s));
        return s;
    }

    public void testLogonBringsOwnPatientsAndAllergies() throws Exception {
        Session s = login("doctor");
        BEData be = s.getBEData();
        PatientList hupl = be.getHupl(s.getUser(), new AccountList(), new AccountList(), s.getLog().getStack());
        assertEquals(1, hupl.size());
        assertEquals("MRN100", hupl.getPatientByIndex(0).getMedicalRecordNumber());
        assertEquals(1, be.getPatientList(s.getUser(), hupl, s.getLog().getStack()).size()); // PATDEM|V100: that visit's patient
        AllergyList allergies = be.getAllergyIdList(s.getUser(), hupl, s.getLog().getStack());
        assertEquals(1, allergies.size());
        assertEquals(1, be.getVitalIdList(s.getUser(), hupl, new com.peltero.datamodel.VitalDefinitionInfoList(), s.getLog().getStack()).size());
    }

    public void testBadPasswordIsRefused() throws Exception {
        try {
            login("xyz");
            fail();
        } catch (PelteRoPasswordException e) {
        }
    }

    /** The setup of /PopulateUserServlet, then a declared relationship through meditech.AccountHandler. */
    public void testUserSetupThenAccountSubmit() throws Exception {
        // The user setup for DOCTOR runs before the login that follows.
        new UserListConfig().process(new ArrayList(Arrays.asList(new String[] {"DOCTOR"})));
        Session s = login("doctor");
        s.setClientType(ClientType.parseClientType("PalmOS"));
        MeditechBackend be = (MeditechBackend) s.getBEData();
        Account a = new Account();
        a.setVisitNumber("V100");
        // The account is known by its visit number V100 alone until mapMnemonicsToIds maps it.
        MeditechMnemonicHandler.mapMnemonicsToIds(s.getLog(), a);
        AccountPrsnlRelationship rel = new AccountPrsnlRelationship();
        rel.setId(1);
        rel.setTypeId(be.getPelteRoRelationshipType(s.getLog()).getId());
        a.addAccountPrsnlRelationship(rel);
        SubmitEngine engine = new SubmitEngine(s);
        engine.addRequestToList(a, Action.SUBMIT);
        // The request list is processed in a pooled transaction, which is committed and ended
        // before the manual patients are read.
        Transaction trans = TransactionPool.getInstance().getTransaction();
        engine.processRequestList(trans);
        trans.commit();
        trans.end();
        // the manual patient is the stand-in's patient of that account
        Patient p = new Patient();
        p.setPatientNumber("P100");
        // P100 is mapped the same way, so its id can be compared with the manual patient's.
        MeditechMnemonicHandler.mapMnemonicsToIds(s.getLog(), p);
        PatientList manual = new PatientList();
        // The list passed in is filled in place and must hold exactly that patient.
        be.getManualPatients(s.getUser(), manual, new AccountList());
        assertEquals(1, manual.size());
        assertEquals(p.getId(), manual.getPatientByIndex(0).getId());
    }
}
