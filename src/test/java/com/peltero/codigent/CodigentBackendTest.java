package com.peltero.codigent;

import com.peltero.apps.MPI;
import com.peltero.apps.NoteKeeper;
import com.peltero.apps.ResultKeeper;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.User;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UpgradePreferences;
import com.peltero.repositoryupkeep.UpgradesTest;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;

import junit.framework.TestCase;

import stubs.codigent.SecurityServer;

/**
 * The Codigent backend over CodigentTransport: the cache rows CacheEngine pages in from
 * stubs/data/codigent (its result dated today), the password checked by the HTTP Basic stand-in;
 * logon, HUPL (its account related to the user), allergies, results, notes.
 */
public class CodigentBackendTest extends TestCase {
    static String dir;

    protected void setUp() throws Exception {
        if (dir != null) return;
        dir = UpgradesTest.store("CodigentBackendTest");
        // Port 0 lets the server take any free port; the port it gets is read back and written
        // into the configuration below.
        int port = SecurityServer.start(0, new File("stubs/data/codigent/users.txt")).getAddress().getPort();
        File cache = new File(dir, "../cache");
        cache.mkdirs();
        File[] data = new File("stubs/data/codigent").listFiles();
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        // Only the .xml files are copied. ISO-8859-1 maps each byte to one char and back, so all
        // bytes except the replaced date come through unchanged.
        for (int i = 0; i < data.length; i++)
            if (data[i].getName().endsWith(".xml")) Files.write(new File(cache, data[i].getName()).toPath(),
                new String(Files.readAllBytes(data[i].toPath()), "ISO-8859-1").replace("2026-12-17", today).getBytes("ISO-8859-1"));
        String props = new String(Files.readAllBytes(new File(dir, "backends/codigent.properties").toPath()), "ISO-8859-1");
        // Opened for appending; the leading newline keeps the first appended property off the
        // file's last line.
        FileWriter w = new FileWriter(new File(dir, "pkConfiguration.properties"), true);
        w.write("\n" + props.replaceAll("localhost:\\d+", "localhost:" + port).replaceAll("data/codigent", dir + "/.."));
        w.close();
        SeedingToolsTest.run(LoadConfig.class, dir, "");
        SeedingToolsTest.run(UpgradePreferences.class, dir, "");
        Mobilizer.getInstance().initialize(new String[] {"-configpath", dir});
        MPI.getInstance().init();
        ResultKeeper.getInstance().init();
        NoteKeeper.getInstance().init();
        // Loads the prepared cache files before any test reads from the backend.
        new CacheEngine().pagein(null);
    }

    static Session login(String password) throws Exception {
        Session s = Mobilizer.getInstance().createWebSession(false, new User("doctor", password, "NONE"));
        s.login("doctor", password, "NONE", s.getLog().getStack());
        s.setBEData(BERepository.getInstance().createBEData(s));
        return s;
    }

    public void testLogonBringsOwnPatientsAllergiesResultsAndNotes() throws Exception {
        Session s = login("doctor");
        BEData be = s.getBEData();
        PatientList hupl = be.getHupl(s.getUser(), new AccountList(), new AccountList(), s.getLog().getStack());
        assertEquals(1, hupl.size());
        assertEquals("MRN100", hupl.getPatientById(5001).getMedicalRecordNumber());
        AccountList accounts = be.getHuplAccounts(s.getUser(), new AccountList(), new AccountList(), s.getLog().getStack());
        // The user's relationships to account 6001 count 1, so the HUPL account is tied to the
        // logged-in user.
        assertEquals(1, accounts.getAccountById(6001).getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipList(s.getUser()).size());
        AllergyList allergies = be.getAllergyIdList(s.getUser(), hupl, s.getLog().getStack());
        assertEquals(1, allergies.size());
        assertEquals(1, be.getResultIdList(s.getUser(), hupl, s.getLog().getStack()).size());
        assertEquals(1, be.getNoteIdList(s.getUser(), hupl, s.getLog().getStack()).size());
    }

    public void testLongListHoldsThePatientsOfTheUsersFacilities() throws Exception {
        Session s = login("doctor");
        PatientList hpl = s.getBEData().getPatientIdList(s.getUser(), s.getLog().getStack());
        assertNotNull(hpl.getPatientById(5001));
        assertNotNull(hpl.getPatientById(5002)); // not the user's: only on the long list
    }

    public void testPositionsComeFromThePersonnelCache() throws Exception {
        Session s = login("doctor");
        PositionList p = s.getBEData().getPositionIdList(s.getUser(), s.getLog().getStack());
        assertEquals("Physician", p.getPositionById(100).getName());
    }

    /**
     * "X" stands where the file name needs a number. The note file, whose name is well formed, is
     * gone once pagein returns, which shows pagein still handled it.
     */
    public void testFileWithUnparsableNameDoesNotStopPagein() throws Exception {
        File cache = new File(dir, "../cache");
        Files.write(new File(cache, "LABDATA_X_6001_9002.xml").toPath(), "<a/>".getBytes());
        File note = new File(cache, "NOTEDATA_5001_6001_9102.xml");
        Files.write(note.toPath(), "<a/>".getBytes());
        new CacheEngine().pagein(null);
        assertFalse(note.exists());
    }

    public void testWrongPasswordIsRefused() throws Exception {
        try {
            login("wrong");
            fail();
        } catch (PelteRoException e) {
        }
    }
}
