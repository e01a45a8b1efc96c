package com.peltero.billing;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValue;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.Patient;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.LoadBillingData;
import com.peltero.repositorytesters.LoadHpicker;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UpgradeHeaderDefinition;
import com.peltero.repositoryupkeep.UpgradePreferences;
import com.peltero.repositoryupkeep.UpgradesTest;
import com.peltero.testsupport.TestStore;
import com.peltero.utils.PKTimestamp;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class SendBatchTest extends TestCase {
    /**
     * A store set up by the tools, each in a JVM of its own as a user runs them: users (given the
     * preferences of the MPI module uploaded after them), the charge header definitions, the
     * shipped billing data and codes, and charges for two posted visits and a draft (accounts FIN0
     * to FIN2) in the Cardiology Clinic, whose router is Michigan, each with a service site header
     * without text. With "send", the batch is sent there too.
     */
    public static String store(String name, boolean send) throws Exception {
        String dir = UpgradesTest.store(name);
        SeedingToolsTest.run(UpgradePreferences.class, dir, "");
        SeedingToolsTest.run(UpgradeHeaderDefinition.class, dir, "");
        run(SendBatchTest.class.getName(), dir);
        if (send) run(SendBatch.class.getName(), "-configpath", dir, "--routername", "Michigan");
        return dir;
    }

    static void run(String... args) throws Exception {
        TestStore.runJava(null, args);
    }

    public static void main(String[] a) throws Exception {
        String[] args = {"-configpath", a[0]};
        // started as SendBatch starts it: the loaders' own start has no accessors for the charges
        Mobilizer.getInstance().initialize(args, 1077L);
        LoadBillingData.main(args);
        LoadHpicker.main(args);
        Transaction t = new Transaction();
        t.start();
        long area = new PBillingAreaClient().getByName(t, "Cardiology Clinic").getId();
        long user = new PPKPersonnelClient().getPKPersonnelByUsername(t, "doctor").getSyncId();
        PChargeTransactionClient client = new PChargeTransactionClient(null, false);
        String[] codes = {"99213", "93000", "99214"};
        for (int i = 0; i < codes.length; i++) {
            ChargeTransaction tx = new ChargeTransaction();
            tx.setId(client.getUniqueId(t));
            tx.setSyncUserId(user);
            tx.setInstitutionId(1);
            tx.setPositionId(1);
            tx.setPatient(new Patient(client.getUniqueId(t)));
            tx.getPatient().setLastName("Patient" + i);
            Account acct = new Account();
            acct.setId(client.getUniqueId(t));
            acct.setFinancialNumber("FIN" + i);
            tx.setAccount(acct);
            tx.setBillingAreaId(area);
            tx.setStatus(i < 2 ? ChargeTransaction.STATUS_POSTED : ChargeTransaction.STATUS_DRAFT);
            tx.setServiceDate(new PKTimestamp());
            tx.setSubmissionDate(new PKTimestamp());
            Charge c = new Charge();
            c.setId(client.getUniqueId(t));
            Nomenclature n = new PChargeNomenclatureClient().getByCode(t, codes[i]);
            c.setNomenclatureId(n.getSyncId());
            c.setDescription(n.getDescription());
            c.setQuantity(1);
            tx.addCharge(c);
            ChargeTransactionHeaderValue site = new ChargeTransactionHeaderValue();
            site.setId(client.getUniqueId(t));
            site.setFieldId(5);    // a service site without text, as loadcharges stores it
            tx.addHeaderValue(site);
            client.persistIt(t, tx);
        }
        t.end();
        System.exit(0);
    }

    /**
     * Checks the only report in batches/Michigan (its work copy moved to billing/sent): the two
     * posted visits and not the draft. Answers the batch id, and clears the folder.
     */
    static String checkReport(String conf) throws Exception {
        File[] sent = new File(conf, "batches/Michigan").listFiles();
        assertEquals(1, sent.length);
        assertTrue(new File(conf, "billing/sent/" + sent[0].getName()).exists());
        String report = new String(Files.readAllBytes(sent[0].toPath()), "ISO-8859-1");
        assertTrue(report, report.contains("FIN0") && report.contains("99213      Office visit level 3")
            && report.contains("FIN1") && report.contains("93000      Electrocardiogram") && !report.contains("FIN2"));
        sent[0].delete();
        return sent[0].getName().replaceAll("\\D", "");
    }

    public void testNewBatchThenResend() throws Exception {
        String conf = store("SendBatchTest", false);
        SendBatch.main(new String[] {"-configpath", conf, "--routername", "Michigan"});
        String id = checkReport(conf);
        SendBatch.main(new String[] {"-configpath", conf, "--batch", id});
        assertEquals(id, checkReport(conf));
    }
}
