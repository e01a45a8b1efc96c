package com.peltero.subhandlers;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.AccountList;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.loader.DumpManuallyAddedPatients;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadActiveModules;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.PopulateDb;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.submit.SubmitEngine;
import com.peltero.submit.SubmitHandler;
import com.peltero.testsupport.BackendStore;
import com.peltero.testsupport.TestStore;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * A relationship a handheld user adds to an account (a pkPI Rltn record) goes to the PCS backend and marks the account
 * important; dumpmanuallyaddedpatients then lists the account and removes the relationship.
 */
public class AccountRelationshipSubmitTest extends TestCase {
    public void testAddedRelationshipReachesTheBackend() throws Exception {
        String conf = TestStore.configDir("AccountRelationshipSubmitTest");
        Class[] tools = {Create.class, LoadConfig.class, LoadActiveModules.class, PopulateDb.class};
        for (int i = 0; i < tools.length; i++) SeedingToolsTest.run(tools[i], conf, "AllTables");
        Mobilizer.getInstance().initialize(new String[] {"-configpath", conf});
        Session s = BackendStore.login("doctor");
        // as the handheld login (AuthenticationLogin) sets them
        s.setClientType(ClientType.parseClientType("PalmOS"));
        s.setBEData(BERepository.getInstance().createBEData(s));
        String x = new String(Files.readAllBytes(new File(conf, "XMLheaders/pkPI_Rltn.xml").toPath()));
        Hashtable xml = new Hashtable();
        xml.put(HHTableDefinition.makeHHTableDefinitionFromXMLString(x).getTableId(), x);
        s.setXmlHeaderFiles(xml);
        long account = s.getBEData().getHuplAccounts(s.getUser(), new AccountList(), new AccountList(), s.getLog().getStack())
            .getObjectByIndex(0).getId();
        // record header (reserved, status, length), ref, offset to offsets, filters AcctId and Type, their flags, end offset
        Hashtable files = new Hashtable();
        files.put("pkPIRltn", ByteBuffer.allocate(28).putInt(0).putShort((short) 0).putInt(18).putInt(0xf0000002)
            .putShort((short) 16).putInt((int) account).putInt(7).putShort((short) 0).putShort((short) 18).array());
        SubmitEngine engine = new SubmitEngine(s);
        engine.setSearchForTokens(false);
        // as PreSubmitTask and SubmitTask run them
        for (Iterator i = engine.preSubmitTask(files).values().iterator(); i.hasNext();) {
            SubmitHandler h = (SubmitHandler) i.next();
            h.sortRequests();
            h.runWithException();
        }
        Transaction trans = TransactionPool.getInstance().getTransaction();
        trans.start();
        // module, store, reference and status 0 (submitted)
        assertEquals("pkPIRltn\u00f0\0\0\2\0\0", new String(engine.generateResponse(trans).getContent(), "ISO-8859-1"));
        assertNotNull(new PAccountClient().getImportantIds(trans, s.getUser()).getAccountById(account));
        trans.end();

        // the loader's dump of important accounts lists it and removes the relationship, of its type from the backend
        DumpManuallyAddedPatients.main(new String[0]);
        File csv = new File("manuallyaddedpatients.csv");
        String dump = new String(Files.readAllBytes(csv.toPath()), "ISO-8859-1");
        csv.delete();
        assertTrue(dump, dump.contains("\"" + account + "\",\"" + s.getUser().getId() + "\",\"Greg\",\"House\""));
    }
}
