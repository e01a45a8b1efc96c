package com.peltero.sampledata;

import java.io.File;
import java.io.FileWriter;

import com.peltero.repositorytesters.LoadBillingData;
import com.peltero.repositorytesters.LoadHpicker;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UpgradesTest;

import junit.framework.TestCase;

/** The routers harness, through its main, logged in as the PCS files' user, then the tools that build on the routers. */
public class PersistBillingRoutersTest extends TestCase {
    public void testMainStoresTheTwoRouters() throws Exception {
        String conf = UpgradesTest.store("PersistBillingRoutersTest");
        FileWriter w = new FileWriter(new File(conf, "pkBootstrap.properties"), true);
        w.write("\nTest.User=doctor\nTest.Password=doctor\n");
        w.close();
        SeedingToolsTest.run(PersistBillingRouters.class, conf, "");
        assertEquals(2, UpgradesTest.count("PersistBillingRoutersTest",
            "select count(*) from PK_BILLINGROUTER where NAME in ('HospitalRouter', 'ClinicRouter')"));
        // then departments on them, billing areas in those, and two visits on the shipped codes
        SeedingToolsTest.run(PersistDepartment.class, conf, "");
        SeedingToolsTest.run(PersistBillingArea.class, conf, "");
        SeedingToolsTest.run(LoadBillingData.class, conf, "");
        SeedingToolsTest.run(LoadHpicker.class, conf, "");
        SeedingToolsTest.run(PersistChargeTransaction.class, conf, "");
        assertEquals(6, UpgradesTest.count("PersistBillingRoutersTest", "select (select count(*) from PK_DEPARTMENT where NAME like '% Department')"
            + " + (select count(*) from PK_BILLINGAREA where NAME like '% Billing Area') + (select count(*) from PK_CHARGETRANSACTION)"));
    }
}
