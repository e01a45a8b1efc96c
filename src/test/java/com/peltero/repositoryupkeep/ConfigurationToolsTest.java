package com.peltero.repositoryupkeep;

import java.io.File;
import java.nio.file.Files;

import com.peltero.repositorytesters.Create;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class ConfigurationToolsTest extends TestCase {
    public void testLoadConfigThenDumpConfig() throws Exception {
        String conf = TestStore.configDir("ConfigurationToolsTest");
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        File dump = new File("pkConfiguration.properties.dump");
        try {
            DumpConfig.main(new String[] {"-configpath", conf});
            String text = new String(Files.readAllBytes(dump.toPath()), "ISO-8859-1");
            assertTrue(text, text.contains("Backend.Name=PCS\n"));
            assertTrue(text, text.contains("Setup.Admin.User=doctor\n"));
        } finally {
            dump.delete();
        }
    }
}
