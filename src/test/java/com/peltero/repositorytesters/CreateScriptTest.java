/*
 * Runs CreateScript for the PSyncMark definitions and checks that the DDL it writes to
 * createscript.sql in the working folder holds the six-column unique constraint. It then runs that
 * DDL on a new in-memory H2 database in Oracle mode, after h2init.sql has run through INIT.
 */
package com.peltero.repositorytesters;

import java.io.File;
import java.nio.file.Files;

import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

public class CreateScriptTest extends TestCase {
    public void testSyncMarkUniqueConstraintInDdl() throws Exception {
        File script = new File("createscript.sql");
        try {
            CreateScript.main(new String[] {"-configpath", TestStore.configDir("CreateScriptTest"), "-defs", "PSyncMark"});
            String ddl = new String(Files.readAllBytes(script.toPath()), "ISO-8859-1");
            // The whole DDL is the assertion message, so a failure shows what was actually
            // written.
            assertTrue(ddl, ddl.contains("ALTER TABLE PK_SYNCMARK ADD CONSTRAINT U0_SYNCMARK UNIQUE "
                + "(SYNCUSERID, NAME, SYNCID, SYNCROOTID, SYNCPARENTID, SYNCDELETED)"));
            // and it runs on the H2 stand-in (a new store)
            org.h2.tools.RunScript.execute("jdbc:h2:mem:cs;MODE=Oracle;NON_KEYWORDS=VALUE;INIT=RUNSCRIPT FROM '"
                + TestStore.SHIPPED + "/h2init.sql'", "PK", "pk", script.getPath(), null, false);
        } finally {
            // Runs even when the assertion or the H2 run fails, so a later run cannot read this
            // run's script.
            script.delete();
        }
    }
}
