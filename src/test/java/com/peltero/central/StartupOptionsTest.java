/*
 * Parses startup arguments: -configpath with -noverifydb clears only the verify-db bit from the
 * mobilizer mask, and -configpath as the last argument, with no value, throws BadOption.
 */
package com.peltero.central;

import junit.framework.TestCase;

public class StartupOptionsTest extends TestCase {
    public void testConfigPathAndNoVerifyDb() throws Exception {
        StartupOptions o = new StartupOptions(new String[] {"-configpath", "/tmp/conf", "-noverifydb"});
        assertEquals("/tmp/conf", o.getConfigPath());
        assertEquals(StartupOptions.SS_MOBILIZER & ~StartupOptions.SO_VERIFYDB, o.startupMask);
    }

    public void testTrailingConfigPathThrows() {
        try {
            new StartupOptions(new String[] {"-nologtable", "-configpath"});
            fail();
        } catch (StartupOptions.BadOption expected) {
        }
    }
}
