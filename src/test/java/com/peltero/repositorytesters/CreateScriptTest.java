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
            assertTrue(ddl, ddl.contains("ALTER TABLE PK_SYNCMARK ADD CONSTRAINT U0_SYNCMARK UNIQUE "
                + "(SYNCUSERID, NAME, SYNCID, SYNCROOTID, SYNCPARENTID, SYNCDELETED)"));
        } finally {
            script.delete();
        }
    }
}
