package com.peltero.sampledata;

import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadActiveModules;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class PersistPreferenceTest extends TestCase {
    public void testLabPreferencesPersist() throws Exception {
        String conf = TestStore.configDir("PersistPreferenceTest");
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        SeedingToolsTest.run(LoadActiveModules.class, conf, "");
        SeedingToolsTest.run(PersistPreference.class, conf, "");
    }
}
