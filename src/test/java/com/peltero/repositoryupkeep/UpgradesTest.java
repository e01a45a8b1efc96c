/*
 * Builds seeded stores with the MPI handheld module uploaded, runs upgrade tools in child JVMs and
 * checks their effect with SQL counts. store writes a small PRC file and a mapping file into the
 * store's palmapps folder before UploadPalmBinary runs. connect, count and update each open a
 * fresh JDBC connection to the store's H2 file and close it before returning. Other test classes
 * reuse store and count.
 */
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
        // PopulateDb runs before the module is uploaded, which is why the store's users lack the
        // module's preferences.
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        SeedingToolsTest.run(LoadActiveModules.class, conf, "");
        SeedingToolsTest.run(PopulateDb.class, conf, "");
        File apps = new File(conf, "palmapps");
        apps.mkdir();
        // a PRC: 32-byte name, 28 bytes, type, creator (the module id), 8 bytes, one 'tver' resource
        DataOutputStream prc = new DataOutputStream(new FileOutputStream(new File(apps, "MPI.prc")));
        // The 3 name bytes plus 57 zero bytes fill the 32-byte name and the 28 bytes after it: 3 +
        // 57 = 60 = 32 + 28.
        prc.write("MPI".getBytes());
        prc.write(new byte[57]);
        prc.writeBytes("appl");
        // The module id, cut to 32 bits, fills the creator field.
        prc.writeInt((int) MPI.MODULE_ID);
        prc.write(new byte[8]);
        prc.writeShort(1);
        prc.writeInt(0x74766572);
        prc.writeShort(1);
        // 88 is the count of bytes written before the version string: 60 + 4 + 4 + 8 + 2 + 4 + 2 +
        // 4.
        prc.writeInt(88);
        // The version text ends with a zero byte.
        prc.write("1.0\0".getBytes());
        prc.close();
        // The mapping names MPI.prc as the module's file, so UploadPalmBinary finds the PRC
        // written above.
        FileWriter w = new FileWriter(new File(apps, "PkApplicationMapping.xml"));
        w.write("<Apps><App><Id>pkPI</Id><Name>MPI</Name><Description>MPI</Description><Version>1.0</Version>"
            + "<Type>ModuleWithTab</Type><Filename>MPI.prc</Filename></App></Apps>");
        w.close();
        SeedingToolsTest.run(UploadPalmBinary.class, conf, "");
        return conf;
    }

    public static Connection connect(String name) throws Exception {
        // Oracle mode with VALUE allowed as a column name, which the PK_PREFERENCE and
        // PK_DPACCOUNTHISTORIC inserts need.
        return DriverManager.getConnection("jdbc:h2:file:" + new File("target/test-stores/" + name + "/db").getAbsolutePath()
            + ";MODE=Oracle;NON_KEYWORDS=VALUE", "pk", "pk");
    }

    public static int count(String name, String sql) throws Exception {
        Connection c = connect(name);
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            // Only the first column of the first row is read, so sql must be a query that returns
            // one number.
            rs.next();
            return rs.getInt(1);
        } finally {
            // Closed even when the query fails.
            c.close();
        }
    }

    static void update(String name, String sql) throws Exception {
        Connection c = connect(name);
        try {
            c.createStatement().executeUpdate(sql);
        } finally {
            // Closed even when the update fails.
            c.close();
        }
    }

    public void testUpgradePreferencesAddsTheModulesPreferences() throws Exception {
        String conf = store("UpgradesTest");
        String sql = "select count(*) from PK_PREFERENCE where OWNERTYPE = 3 and NAME = 'RequiresAttn'";
        // Zero after seeding, because the module arrived after PopulateDb; UpgradePreferences must
        // add the rows.
        assertEquals(0, count("UpgradesTest", sql));
        SeedingToolsTest.run(UpgradePreferences.class, conf, "");
        assertEquals(2, count("UpgradesTest", sql));
    }

    /** The R4 shape: the third MPI column as an institution preference of mappable field ids and names. */
    public void testUpgradeMPI3rdColumnJoinsTheMappableFields() throws Exception {
        String conf = store("UpgradeMPI3rdColumn");
        // The mappable fields must exist first, since the preference refers to field ids 103 and
        // 101.
        SeedingToolsTest.run(PopulateHHMappableFields.class, conf, "");
        // One institution preference whose VALUE lists field ids and whose VALUENAME lists their
        // names in the same order.
        update("UpgradeMPI3rdColumn", "insert into PK_PREFERENCE (SYNCCREATEDTIME, SYNCMODIFIEDTIME, SYNCVERSION, SYNCREPOSITORYID,"
            + " SYNCDELETED, SYNCID, HIDDEN, SORTORDER, INSTITUTIONID, OWNERTYPE, VALUE, VALUENAME, NAME) values (current_timestamp,"
            + " current_timestamp, 1, 9001, 0, 9001, 0, 0, 1, 1, '103,101', 'Referring Physician,Admitting Physician', 'MPIColumn3Fields')");
        SeedingToolsTest.run(UpgradeMPI3rdColumn.class, conf, "");
        // 103, listed first, must land at SORTORDER 0 and 101 at SORTORDER 1, each joined through
        // the repository id of its mappable field.
        assertEquals(2, count("UpgradeMPI3rdColumn", "select count(*) from PK_JMPICOLUMN3FIELD j, PK_HHMAPPABLEFIELDS f"
            + " where j.RHSID = f.SYNCREPOSITORYID and (f.SYNCID = 103 and j.SORTORDER = 0 or f.SYNCID = 101 and j.SORTORDER = 1)"));
    }

    /** Historic accounts from before the name columns: both names come from the account's properties. */
    public void testUpgradeAccountHistoricNamesFromEveryProperty() throws Exception {
        // A store from SendBatchTest that already holds an account historic row with
        // FINANCIALNUMBER FIN0.
        String conf = com.peltero.billing.SendBatchTest.store("UpgradeAccountHistoric", false);
        // Adds two property rows to that account, keyed by the GMEDI2 and SELFI2 hash keys, with
        // the values General Medicine and Self pay.
        update("UpgradeAccountHistoric", "insert into PK_DPACCOUNTHISTORIC (SYNCCREATEDTIME, SYNCMODIFIEDTIME, SYNCVERSION,"
            + " SYNCREPOSITORYID, SYNCDELETED, SYNCID, SYNCPARENTID, NAME, VALUE) select current_timestamp, current_timestamp, 1,"
            + " 640 + m.SYNCREPOSITORYID, 0, m.RESULTID, a.SYNCREPOSITORYID, m.HASHKEY, case m.HASHKEY when 'GMEDI2' then"
            + " 'General Medicine' else 'Self pay' end from PK_IDMAP m, PK_ACCOUNTHISTORIC a"
            + " where m.HASHKEY in ('GMEDI2', 'SELFI2') and a.FINANCIALNUMBER = 'FIN0'");
        SeedingToolsTest.run(UpgradeAccountHistoric.class, conf, "");
        // After the upgrade both names must sit in the account's own columns.
        assertEquals(1, count("UpgradeAccountHistoric", "select count(*) from PK_ACCOUNTHISTORIC where FINANCIALNUMBER = 'FIN0'"
            + " and MEDICALSERVICENAME = 'General Medicine' and FINANCIALCLASSNAME = 'Self pay'"));
    }
}
