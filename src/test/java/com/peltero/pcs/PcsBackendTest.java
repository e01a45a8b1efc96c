package com.peltero.pcs;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repositoryupkeep.PopulateDb;
import com.peltero.standin.HisStandIn;
import com.peltero.testsupport.BackendStore;
import com.peltero.testsupport.TestStore;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/** The PCS backend over PcsTransport, against the stand-in answering from pkConfig/pcsfiles. */
public class PcsBackendTest extends TestCase {
    static String dir;

    protected void setUp() throws Exception {
        if (dir != null) return;
        dir = TestStore.configDir("PcsBackendTest");
        int port = new HisStandIn(new File(dir, "pcsfiles")).start(0);
        FileWriter w = new FileWriter(new File(dir, "pkConfiguration.properties"), true);
        w.write("\nBackend.Transport=com.peltero.pcs.PcsTransport\nBackend.Transport.Base=com.peltero.pcs.PcsTransport\n"
            + "Backend.BaseUrl=http://localhost:" + port + "/\n");
        w.close();
        TestStore.runJava(new File(dir, "../setup.log"), BackendStore.class.getName(), dir);
        Mobilizer.getInstance().initialize(new String[] {"-configpath", dir});
        new PopulateDb().run();
    }

    /** A patient assigned to another clinician: the relationship is asked for that clinician. */
    public void testAssignPatientRelatesTheReceiver() throws Exception {
        Session s = BackendStore.login("doctor");
        PcsBackend be = (PcsBackend) BERepository.getInstance().createBEData(s);
        PKPersonnel receiver = new PKPersonnel();
        receiver.setMnemonic("DOC2");
        Account account = new Account();
        account.setSyncId(PcsBackend.mapMnemonicForClass(s.getLog(), Account.class, "V100"));
        AccountPrsnlRelationship rel = new AccountPrsnlRelationship();
        rel.setId(1);
        rel.setTypeId(10014);
        account.addAccountPrsnlRelationship(rel);
        HisStandIn.received.clear();
        be.assignPatient(null, s.getUser(), s.getUser(), receiver, account, rel, s.getLog().getStack());
        String sent = (String) HisStandIn.received.get(HisStandIn.received.size() - 1);
        assertTrue(sent, sent.indexOf("<PrsnlNumber>DOC2</PrsnlNumber>") > 0);
    }
}
