package com.peltero.sampledata;

import java.io.File;
import java.io.FileWriter;

import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UpgradesTest;

import junit.framework.TestCase;

/** The routers harness, through its main, logged in as the PCS files' user. */
public class PersistBillingRoutersTest extends TestCase {
    public void testMainStoresTheTwoRouters() throws Exception {
        String conf = UpgradesTest.store("PersistBillingRoutersTest");
        FileWriter w = new FileWriter(new File(conf, "pkBootstrap.properties"), true);
        w.write("\nTest.User=doctor\nTest.Password=doctor\n");
        w.close();
        SeedingToolsTest.run(PersistBillingRouters.class, conf, "");
        assertEquals(2, UpgradesTest.count("PersistBillingRoutersTest",
            "select count(*) from PK_BILLINGROUTER where NAME in ('HospitalRouter', 'ClinicRouter')"));
    }
}
