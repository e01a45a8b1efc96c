/*
 * Starts one backend store for the whole class with PcsTransport configured as its transport. It
 * then assigns an account to a second clinician through PcsBackend.assignPatient. Finally it reads
 * the last request recorded in HisStandIn.received to check that the receiver's mnemonic was sent.
 */
package com.peltero.pcs;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.standin.HisStandIn;
import com.peltero.testsupport.BackendStore;
import com.peltero.testsupport.TestStore;

import java.io.File;

import junit.framework.TestCase;

/** The PCS backend over PcsTransport, against the stand-in answering from pkConfig/pcsfiles. */
public class PcsBackendTest extends TestCase {
    /**
     * JUnit 3 builds a new instance and calls setUp for each test; this static field makes the
     * store start only once per class load.
     */
    static String dir;

    protected void setUp() throws Exception {
        if (dir != null) return;
        dir = TestStore.configDir("PcsBackendTest");
        BackendStore.start(dir, new File(dir, "pcsfiles"), "Backend.Transport=com.peltero.pcs.PcsTransport\n"
            + "Backend.Transport.Base=com.peltero.pcs.PcsTransport\nBackend.BaseUrl=http://localhost:0/\n");
    }

    /** A patient assigned to another clinician: the relationship is asked for that clinician. */
    public void testAssignPatientRelatesTheReceiver() throws Exception {
        Session s = BackendStore.login("doctor");
        PcsBackend be = (PcsBackend) BERepository.getInstance().createBEData(s);
        PKPersonnel receiver = new PKPersonnel();
        receiver.setMnemonic("DOC2");
        Account account = new Account();
        // The account's sync id comes from mapping the mnemonic V100 for the Account class, and
        // the relationship is attached to it before the call.
        account.setSyncId(PcsBackend.mapMnemonicForClass(s.getLog(), Account.class, "V100"));
        AccountPrsnlRelationship rel = new AccountPrsnlRelationship();
        rel.setId(1);
        rel.setTypeId(10014);
        account.addAccountPrsnlRelationship(rel);
        // Cleared so that the last entry read below must come from this call; if nothing is sent,
        // get(-1) throws instead of returning an older request.
        HisStandIn.received.clear();
        be.assignPatient(null, s.getUser(), s.getUser(), receiver, account, rel, s.getLog().getStack());
        String sent = (String) HisStandIn.received.get(HisStandIn.received.size() - 1);
        // The request text is the failure message; the tag must appear somewhere after its first
        // character.
        assertTrue(sent, sent.indexOf("<PrsnlNumber>DOC2</PrsnlNumber>") > 0);
    }
}
