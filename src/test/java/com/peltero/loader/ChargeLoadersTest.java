/*
 * Runs the billing loaders end to end, each in a JVM of its own through LoaderStore. Codes, a
 * service site and a batch are loaded first, then charge files. The outcome is read from the
 * printed output, from the work folder, and finally from the database through a Mobilizer started
 * in this JVM.
 */
package com.peltero.loader;

import java.io.File;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.BillingBatch;
import com.peltero.persistencemodel.PBillingBatchClient;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeTransaction;
import com.peltero.repositoryobjects.PPersonnelHistoric;

import junit.framework.TestCase;

/** loadcharges writes the charges of clean files into their batch and moves them to processed/; a file with an unknown code stays. */
public class ChargeLoadersTest extends TestCase {
    public void testLoadBatchAndCharges() throws Exception {
        LoaderStore s = new LoaderStore("ChargeLoadersTest").seed(true);
        s.run("com.peltero.repositoryupkeep.UpgradeHeaderDefinition", "-configpath", s.conf);
        s.run("com.peltero.repositorytesters.LoadBillingData", "-configpath", s.conf);
        s.write("sh.csv", "#Code,Description\n99213,Office visit\n");
        // loadcpt4 gets sh.csv as both its files, so 99213 exists as a charge code before any
        // charge refers to it.
        s.dispatch("loadcpt4", "sh.csv", "sh.csv");
        s.write("sites.csv", "id,name,abbrev_name,type\n501,Main Clinic,MC,office\n");
        // Site MC is created here; the charge rows name their site in the s_text column by this
        // abbreviation, and XX later matches none.
        s.dispatch("loadservicesites", "sites.csv");
        s.write("batch.csv", "ref,created_time,user,billing_router\nB1,10-01-2005 08:30:00,doctor,Michigan\n");
        // Batch B1 is the one the batchid column of every charge row names.
        s.dispatch("loadbatch", "batch.csv");
        String head = "a_account,a_first_name,a_last_name,a_birth_date,c_charge_code,c_text,diagnosis_codes,"
            + "e_billingarea,u_name,event_date,quantity,s_text,batchid,modifiers,p__created_time,a_attending_first_name,a_attending_last_name\n";
        s.write("good.csv", head + "A1,John,Doe,1950/02/03,99213,Visit,,Cardiology Clinic,doctor,2005/10/02,1,MC,B1,,1128200000,Gregory,House\n");
        s.write("bad.csv", head + "A2,Jim,Roe,1950/02/03,11111,Visit,,Cardiology Clinic,doctor,2005/10/02,1,MC,B1,,1128200000,,\n");
        // The summary counts across both files: one row inserted from good.csv and one rejected
        // from bad.csv.
        String out = s.dispatch("loadcharges", "good.csv", "bad.csv");
        assertTrue(out, out.contains("Rejected bad.csv(1), ChargeNomenclature not found: 11111"));
        assertTrue(out.contains("Total elapsed: ") && out.contains(" inserted: 1 rejected: 1"));
        assertTrue(new File(s.work, "processed/good.csv").exists());
        assertTrue(new File(s.work, "bad.csv").exists());
        s.write("site.csv", head + "A3,Ann,Poe,1950/02/03,99213,Visit,,Cardiology Clinic,doctor,2005/10/02,1,XX,B1,,1128200000,,\n");
        out = s.dispatch("loadcharges", "site.csv");
        assertTrue(out, out.contains("Rejected site.csv(1), ") && out.contains(" not found: XX"));

        // The Mobilizer here starts only after every loader process has finished, on the same
        // store they wrote.
        Mobilizer.getInstance().initialize(new String[] {"-configpath", s.conf}, 1L);
        Transaction t = new Transaction();
        t.start();
        BillingBatch batch = (BillingBatch) new PBillingBatchClient(null).getAll(t).iterator().next();
        assertEquals("B1", batch.getName());
        PChargeTransaction match = new PChargeTransaction();
        match.setValue("BATCHID", batch.getId());
        assertEquals(1, PKPersistentObjectBase.getMatchingPersistentObjects(t, match, null).size());
        PPersonnelHistoric attending = new PPersonnelHistoric();
        // The attending columns of good.csv come back as a personnel record of type id 6, whose
        // full name is the last name, a comma and the first name.
        attending.setValue("TYPEID", 6L);
        attending.setValue("FIRSTNAME", "Gregory");
        attending.setValue("FULLNAME", "House, Gregory");
        assertEquals(1, PKPersistentObjectBase.getMatchingPersistentObjects(t, attending, null).size());
        t.end();
    }
}
