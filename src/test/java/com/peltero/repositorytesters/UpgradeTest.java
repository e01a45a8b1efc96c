/*
 * Creates all tables, drops TIMEZONE from PK_INSTITUTION over plain JDBC with the bootstrap
 * properties' URL, schema and password, and runs Upgrade with -deneuter for PInstitution. The
 * database metadata then has to list the column again.
 */
package com.peltero.repositorytesters;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class UpgradeTest extends TestCase {
    public void testDeneuterPutsDroppedColumnBack() throws Exception {
        String conf = TestStore.configDir("UpgradeTest");
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        Properties p = new Properties();
        p.load(new FileInputStream(conf + "/pkBootstrap.properties"));
        String url = p.getProperty("Database.DataSource"), user = p.getProperty("Database.DataSource.Schema"),
            password = p.getProperty("Database.DataSource.Password");
        Connection c = DriverManager.getConnection(url, user, password);
        c.createStatement().execute("ALTER TABLE PK_INSTITUTION DROP COLUMN TIMEZONE");
        c.close();
        try {
            Upgrade.main(new String[] {"-configpath", conf, "-deneuter", "-defs", "PInstitution"});
        } finally {
            // Upgrade leaves upgrade.sql in the working folder; it is removed even when the run
            // fails.
            new File("upgrade.sql").delete();
        }
        c = DriverManager.getConnection(url, user, password);
        // next() is true only if the metadata query returned a row for that column.
        assertTrue(c.getMetaData().getColumns(null, null, "PK_INSTITUTION", "TIMEZONE").next());
        c.close();
    }
}
