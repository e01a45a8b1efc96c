package com.peltero.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;
import java.util.zip.ZipFile;

import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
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
        File[] days = new File(props.getProperty("Framework.Archiver.Path")).listFiles();
        assertNotNull(days);
        File[] zips = days[days.length - 1].listFiles();
        ZipFile zip = new ZipFile(zips[zips.length - 1]);
        String xml = new String(zip.getInputStream(zip.getEntry("archive.xml")).readAllBytes(), "ISO-8859-1");
        zip.close();
        assertTrue(xml, xml.startsWith("<ARCHIVE><TABLE_PK_LOG>") && xml.endsWith("</ARCHIVE>"));
    }

    public void testArchiveTableWithForeignKeyCycle() throws Exception {
        String conf = TestStore.configDir("ArchiveDatabaseCycleTest");
        File dir = new File(conf).getParentFile();
        FileWriter w = new FileWriter(conf + "/pkConfiguration.properties", true);
        w.write("\nFramework.Archiver.Tables=pkpersonnel\nFramework.Archiver.Path=" + new File(dir, "archive").getPath().replace('\\', '/') + "\n");
        w.close();
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        SeedingToolsTest.run(ArchiveDatabase.class, conf, "");
        File zipFile = new File(dir, "archive").listFiles()[0].listFiles()[0];
        ZipFile zip = new ZipFile(zipFile);
        String xml = new String(zip.getInputStream(zip.getEntry("archive.xml")).readAllBytes(), "ISO-8859-1");
        zip.close();
        assertTrue(xml, xml.startsWith("<ARCHIVE><TABLE_PK_PKPERSONNEL>") && xml.indexOf("<TABLE_PK_LOCATIONSET>") > 0);
    }
}
