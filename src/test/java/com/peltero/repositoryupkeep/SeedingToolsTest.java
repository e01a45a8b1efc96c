/*
 * Seeds a store by running Create, LoadConfig, LoadActiveModules, PopulateDb and
 * PopulateHHMappableFields in that order, each in a child JVM through run. The test then reads the
 * mappable fields in this JVM. run is the shared launcher for the seeding tools in the other tests
 * shown here.
 */
package com.peltero.repositoryupkeep;


import com.peltero.central.Mobilizer;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PHHMappableFieldsClient;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.Create;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class SeedingToolsTest extends TestCase {
    /** Each tool starts the Mobilizer with its own mask, so each runs in a JVM of its own. */
    public static void run(Class tool, String conf, String defs) throws Exception {
        // defs is passed even when empty, so every tool receives the same argument shape.
        TestStore.runJava(null, tool.getName(), "-configpath", conf, "-defs", defs);
    }

    public void testPopulateDbThenMappableFields() throws Exception {
        String conf = TestStore.configDir("SeedingToolsTest");
        run(Create.class, conf, "AllTables");
        run(LoadConfig.class, conf, "");
        run(LoadActiveModules.class, conf, "");
        run(PopulateDb.class, conf, "");
        run(PopulateHHMappableFields.class, conf, "");
        // Initialized only after every tool has ended, so this JVM opens the store they filled,
        // with a mask of 1.
        Mobilizer.getInstance().initialize(new String[] {"-configpath", conf}, 1L);
        Transaction t = new Transaction();
        t.start();
        ReferenceDataValueList fields = (ReferenceDataValueList) new PHHMappableFieldsClient().getAll(t);
        // The transaction ends before the assertions, so a failed assertion leaves none open.
        t.end();
        assertEquals(28, fields.size());
        assertEquals("Admitting Physician", fields.getReferenceDataValueById(101).getName());
    }

    public void testCreateFailsOnUnknownTableSet() throws Exception {
        try {
            run(Create.class, TestStore.configDir("SeedingToolsTestUnknown"), "NoSuchTables");
        } catch (IllegalStateException e) {
            // Passing means run threw IllegalStateException; a normal return falls through to
            // fail.
            return;
        }
        fail("Create ended with status 0 though no table was created");
    }
}
