/*
 * Saves a handheld update state holding one record, for a table definition read from a shipped XML
 * header, and dumps it back with StateDumper and StateDump. The two outputs must match each other
 * and an expected text. A second test pins the serialization id of HHUpdateState.
 */
package com.peltero.handheld;

import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.testsupport.TestStore;

import java.io.File;
import java.io.ObjectStreamClass;
import java.io.StringWriter;
import java.nio.file.Files;

import junit.framework.TestCase;

public class StateDumperTest extends TestCase {
    /** A state stored as the sync stores it (its tables not yet digested) is dumped by both tools. */
    public void testStoredStateIsDumped() throws Exception {
        String conf = TestStore.configDir("StateDumperTest");
        // Create builds all tables and LoadConfig loads the configuration, both in this settings
        // folder, before the Mobilizer starts on it.
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        Mobilizer.getInstance().initialize(new String[] {"-configpath", conf});
        Session s = Mobilizer.getInstance().createSession(false, new User());
        s.setClientType(ClientType.parseClientType("PalmOS"));
        HHTableDefinition def = HHTableDefinition.makeHHTableDefinitionFromXMLString(
            new String(Files.readAllBytes(new File(conf, "XMLheaders/pkPI_PtCt.xml").toPath())));
        HHUpdateState state = new HHUpdateState();
        byte[] record = {0, 0, 0x13, (byte) 0x89};
        state.getStateByDefinition(s, def).addRecordAndDigest(new ByteBuffer(record), record);
        User user = new User();
        user.setId(1028);
        Transaction t = new Transaction();
        t.start();
        // The state is saved under user id 1028 inside the open transaction, and both dumps below
        // look it up by that id before t.end().
        state.saveState(t, user);
        StringWriter a = new StringWriter(), b = new StringWriter();
        StateDumper.grabState(t, 1028, null, false, a);
        StateDump.grabState(t, 1028, null, false, b);
        t.end();
        assertEquals("pkPI_PtCt\npkPI_PtCt record: 5001\n", a.toString());
        assertEquals(a.toString(), b.toString());
    }

    /** A state is stored under the id the class declares, not one computed from its members. */
    public void testStateIsStoredUnderTheDeclaredId() {
        // ObjectStreamClass reports a declared serialVersionUID field when the class has one, so
        // this equality ties stored states to the constant rather than to the class's member
        // layout.
        assertEquals(HHUpdateState.serialVersionUID, ObjectStreamClass.lookup(HHUpdateState.class).getSerialVersionUID());
    }
}
