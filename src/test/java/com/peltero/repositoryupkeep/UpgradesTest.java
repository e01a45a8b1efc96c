package com.peltero.repositoryupkeep;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import com.peltero.apps.MPI;
import com.peltero.repositorytesters.Create;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

/** A release upgrade through its main, on a store seeded before the MPI module was installed. */
public class UpgradesTest extends TestCase {
    /** A seeded store, then the MPI handheld module uploaded: its users lack MPI's preferences. */
    public static String store(String name) throws Exception {
        String conf = TestStore.configDir(name);
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        SeedingToolsTest.run(LoadActiveModules.class, conf, "");
        SeedingToolsTest.run(PopulateDb.class, conf, "");
        File apps = new File(conf, "palmapps");
        apps.mkdir();
        // a PRC: 32-byte name, 28 bytes, type, creator (the module id), 8 bytes, one 'tver' resource
        DataOutputStream prc = new DataOutputStream(new FileOutputStream(new File(apps, "MPI.prc")));
        prc.write("MPI".getBytes());
        prc.write(new byte[57]);
        prc.writeBytes("appl");
        prc.writeInt((int) MPI.MODULE_ID);
        prc.write(new byte[8]);
        prc.writeShort(1);
        prc.writeInt(0x74766572);
        prc.writeShort(1);
        prc.writeInt(88);
        prc.write("1.0\0".getBytes());
        prc.close();
        FileWriter w = new FileWriter(new File(apps, "PkApplicationMapping.xml"));
        w.write("<Apps><App><Id>pkPI</Id><Name>MPI</Name><Description>MPI</Description><Version>1.0</Version>"
            + "<Type>ModuleWithTab</Type><Filename>MPI.prc</Filename></App></Apps>");
        w.close();
        SeedingToolsTest.run(UploadPalmBinary.class, conf, "");
        return conf;
    }

    public static int count(String name, String sql) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:file:" + new File("target/test-stores/" + name + "/db").getAbsolutePath()
            + ";MODE=Oracle;NON_KEYWORDS=VALUE", "pk", "pk");
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    public void testUpgradePreferencesAddsTheModulesPreferences() throws Exception {
        String conf = store("UpgradesTest");
        String sql = "select count(*) from PK_PREFERENCE where OWNERTYPE = 3 and NAME = 'RequiresAttn'";
        assertEquals(0, count("UpgradesTest", sql));
        SeedingToolsTest.run(UpgradePreferences.class, conf, "");
        assertEquals(2, count("UpgradesTest", sql));
    }
}
