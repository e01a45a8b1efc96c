/*
 * Two checks of the configuration tools, each on its own store directory. LoadConfig's settings
 * are read back from DumpConfig's dump file, and GenerateSiteConfigFile must refuse a
 * configuration holding an invalid value. Each test deletes the files its tool writes into the
 * working folder.
 */
package com.peltero.repositoryupkeep;

import java.io.File;
import java.io.FileWriter;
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
            // The newline in each expected string ends the match at the line's end, so a longer
            // value such as PCSX would not pass.
            assertTrue(text, text.contains("Backend.Name=PCS\n"));
            assertTrue(text, text.contains("Setup.Admin.User=doctor\n"));
        } finally {
            dump.delete();
        }
    }

    public void testGenerateSiteConfigFileRefusesAWrongType() throws Exception {
        String conf = TestStore.configDir("GenerateSiteConfigFile");
        FileWriter w = new FileWriter(new File(conf, "pkConfiguration.properties"), true);
        // Appended after the shipped settings as the one bad value.
        w.write("Framework.Security.useSSL=maybe\n");
        w.close();
        String[] out = {"pkBootstrap.properties.site.generated", "pkConfiguration.properties.site.all.generated",
            "pkConfiguration.properties.site.generated"};
        try {
            TestStore.runJava(new File(conf, "generate.log"), GenerateSiteConfigFile.class.getName(), "-configpath", conf);
            // The test passes only when runJava throws IllegalStateException; a normal return
            // reaches this fail.
            fail("an invalid setting was written out");
        } catch (IllegalStateException refused) {
        } finally {
            // Removes all three generated files, even those a refusing run never wrote.
            for (int i = 0; i < out.length; i++) new File(out[i]).delete();
        }
    }
}
