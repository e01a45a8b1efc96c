/*
 * Appends an output folder setting, seeds a store once, then writes a procedurecommands.xml into
 * the working folder whose last command is ExportTypes and runs ProcedureAdmin in a child JVM. The
 * types file appearing shows that the earlier, failing Export command did not stop the run. conf
 * and out are static, so every test shares the store setUp made.
 */
package com.peltero.repositorytesters;

import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.testsupport.TestStore;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/** ProcedureAdmin runs the commands of procedurecommands.xml in the working folder, in order. */
public class ProcedureAdminTest extends TestCase {
    static String conf;
    static File out;

    protected void setUp() throws Exception {
        // Only the first test builds the store and appends the setting; later tests reuse them.
        if (conf != null) return;
        conf = TestStore.configDir("ProcedureAdminTest");
        out = new File(new File(conf).getParentFile(), "out");
        FileWriter w = new FileWriter(new File(conf, "pkConfiguration.properties"), true);
        // The leading newline keeps the setting on its own line even if the file lacks a final
        // newline.
        w.write("\nApplications.ProcedureKeeper.OutputDirectory=" + out + "\n");
        w.close();
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
    }

    /** Runs COMMAND then ExportTypes; true when ExportTypes wrote its file. */
    private boolean exportTypesRunsAfter(String command) throws Exception {
        File types = new File(out, "installedproceduretypes.xml"), cmds = new File("procedurecommands.xml");
        // Removed first so a file left by an earlier test cannot make this one pass.
        types.delete();
        FileWriter w = new FileWriter(cmds);
        w.write("<Commands>" + command + "<Command type=\"ExportTypes\"/></Commands>");
        w.close();
        try {
            TestStore.runJava(null, ProcedureAdmin.class.getName(), "-configpath", conf);
        } finally {
            // Removed whether or not the child JVM succeeds, so the next test writes its own
            // commands.
            cmds.delete();
        }
        return types.exists();
    }

    public void testExportOfUnknownProcedureType() throws Exception {
        assertTrue(exportTypesRunsAfter("<Command type=\"Export\" procedure=\"No Such Type\"/>"));
    }

    public void testExportForUnknownUser() throws Exception {
        assertTrue(exportTypesRunsAfter("<Command type=\"Export\" user=\"nobody\"/>"));
    }
}
