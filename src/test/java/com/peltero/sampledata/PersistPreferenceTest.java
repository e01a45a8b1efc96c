/*
 * Seeds a store, inserts one institution (id 100) and five positions over JDBC, runs
 * PersistPreference in a child JVM, and counts the preference rows tied to that institution or
 * those positions.
 */
package com.peltero.sampledata;

import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadActiveModules;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UpgradesTest;
import com.peltero.testsupport.TestStore;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import junit.framework.TestCase;

public class PersistPreferenceTest extends TestCase {
    public void testLabPreferencesPersist() throws Exception {
        String conf = TestStore.configDir("PersistPreferenceTest");
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        SeedingToolsTest.run(LoadActiveModules.class, conf, "");
        // the institution and positions the tool names
        Connection c = DriverManager.getConnection("jdbc:h2:file:" + new File(conf, "../db").getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE", "pk", "pk");
        c.createStatement().executeUpdate("insert into PK_INSTITUTION (SYNCID, NAME) values (100, 'Sample')");
        // One position row per value in the VALUES list, all in institution 100; H2 names that
        // list's only column C1.
        c.createStatement().executeUpdate("insert into PK_POSITION (SYNCID, NAME, INSTITUTIONID) select C1, 'Sample', 100 from (values 3451, 3450, 62594, 46100, 248)");
        c.close();
        // The expected count below is 3 + 5 × 2 = 13.
        SeedingToolsTest.run(PersistPreference.class, conf, "");
        // three of the institution, two of each position
        assertEquals(13, UpgradesTest.count("PersistPreferenceTest", "select count(*) from PK_PREFERENCE where INSTITUTIONID = 100 or POSITIONID in (3451, 3450, 62594, 46100, 248)"));
    }
}
