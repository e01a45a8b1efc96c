/*
 * Tests the archiver through the seeding tool runner: each test builds a store with Create and
 * LoadConfig, then runs ArchiveDatabase. Two tests open a zip it wrote and check archive.xml; the
 * third queries PK_ERROR to see which rows are left. The archivingStore helper appends archiver
 * settings to the properties file before seeding and points the archive at a folder beside the
 * settings folder.
 */
package com.peltero.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.zip.ZipFile;

import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.repositoryupkeep.UpgradesTest;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class ArchiveDatabaseTest extends TestCase {
    public void testArchiveWritesZipOfTables() throws Exception {
        String conf = TestStore.configDir("ArchiveDatabaseTest");
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        SeedingToolsTest.run(ArchiveDatabase.class, conf, "");
        Properties props = new Properties();
        props.load(new FileInputStream(conf + "/pkConfiguration.properties"));
        // The archiver writes folders under its configured path; the last folder listed is taken,
        // and within it the last zip.
        File[] days = new File(props.getProperty("Framework.Archiver.Path")).listFiles();
        assertNotNull(days);
        File[] zips = days[days.length - 1].listFiles();
        ZipFile zip = new ZipFile(zips[zips.length - 1]);
        // The archive.xml entry is read whole and decoded as ISO-8859-1.
        String xml = new String(zip.getInputStream(zip.getEntry("archive.xml")).readAllBytes(), "ISO-8859-1");
        zip.close();
        // In the default setup the PK_LOG table comes first, and the document must close with the
        // ARCHIVE end tag.
        assertTrue(xml, xml.startsWith("<ARCHIVE><TABLE_PK_LOG>") && xml.endsWith("</ARCHIVE>"));
    }

    /** A seeded store NAME whose archiver takes TABLE into its folder archive; returns its settings folder. */
    static String archivingStore(String name, String table) throws Exception {
        String conf = TestStore.configDir(name);
        // Opened in append mode, so the existing settings stay and the archiver lines are added
        // after a leading newline.
        FileWriter w = new FileWriter(conf + "/pkConfiguration.properties", true);
        // Backslashes become forward slashes because Properties loading treats a backslash as an
        // escape and would corrupt a Windows path.
        w.write("\nFramework.Archiver.Tables=" + table + "\nFramework.Archiver.Path=" + new File(new File(conf).getParentFile(), "archive").getPath().replace('\\', '/') + "\n");
        w.close();
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        return conf;
    }

    public void testArchiveTableWithForeignKeyCycle() throws Exception {
        String conf = archivingStore("ArchiveDatabaseCycleTest", "pkpersonnel");
        SeedingToolsTest.run(ArchiveDatabase.class, conf, "");
        // The first folder in the archive beside the settings folder, and the first file in it.
        File zipFile = new File(new File(conf).getParentFile(), "archive").listFiles()[0].listFiles()[0];
        ZipFile zip = new ZipFile(zipFile);
        String xml = new String(zip.getInputStream(zip.getEntry("archive.xml")).readAllBytes(), "ISO-8859-1");
        zip.close();
        // Archiving pkpersonnel also brings in PK_LOCATIONSET, after PK_PKPERSONNEL in the output.
        assertTrue(xml, xml.startsWith("<ARCHIVE><TABLE_PK_PKPERSONNEL>") && xml.indexOf("<TABLE_PK_LOCATIONSET>") > 0);
    }

    /** Deleted rows modified before DaysBack are archived and removed; newer and live rows stay. */
    public void testArchivedRowsAreDeleted() throws Exception {
        String conf = archivingStore("ArchiveDatabaseDeleteTest", "error");
        Connection c = UpgradesTest.connect("ArchiveDatabaseDeleteTest");
        // Three rows: id 1 deleted and modified 400 days ago, id 2 deleted one day ago, id 3 live
        // and modified 400 days ago; only id 1 should go.
        c.createStatement().execute("insert into PK_ERROR (SYNCVERSION, SYNCREPOSITORYID, SYNCDELETED, SYNCID, SYNCMODIFIEDTIME) values "
            + "(1, 1, 1, 1, DATEADD('DAY', -400, CURRENT_TIMESTAMP)), (1, 2, 1, 2, DATEADD('DAY', -1, CURRENT_TIMESTAMP)), "
            + "(1, 3, 0, 3, DATEADD('DAY', -400, CURRENT_TIMESTAMP))");
        c.close();
        SeedingToolsTest.run(ArchiveDatabase.class, conf, "");
        c = UpgradesTest.connect("ArchiveDatabaseDeleteTest");
        ResultSet rs = c.createStatement().executeQuery("select SYNCID from PK_ERROR order by SYNCID");
        String ids = "";
        while (rs.next()) ids += rs.getLong(1) + " ";
        c.close();
        // The loop adds a space after each id, hence the trailing space.
        assertEquals("2 3 ", ids);
    }
}
