/*
 * Checks that an HHRecord's encoding follows a field changed after an earlier toDataStore call:
 * the changed record and a record given the final values from the start must encode to the same
 * bytes.
 */
package com.peltero.handheld;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.security.HandheldClient;
import com.peltero.testsupport.TestStore;

import java.util.Arrays;

import junit.framework.TestCase;

public class HHRecordTest extends TestCase {
    /** A field set after a conversion appears in the next conversion. */
    public void testSetValueAfterConversion() throws Exception {
        Mobilizer.getInstance().initialize(new String[] {"-configpath", TestStore.configDir("HHRecordTest")}, 0L);
        Log log = new Log(false, "test");
        HHTable t = HandheldClient.hhTable(HandheldClient.REQS, log);
        HHRecord r = new HHRecord(t, null), fresh = new HHRecord(t, null);
        r.setValue(0, 1L);
        r.setValue(1, "old");
        // This conversion comes before the change, so a result kept from it would still carry
        // "old" in the last comparison.
        r.toDataStore(log);
        r.setValue(1, "new");
        fresh.setValue(0, 1L);
        fresh.setValue(1, "new");
        assertTrue(Arrays.equals(fresh.toDataStore(log).getBytes(), r.toDataStore(log).getBytes()));
    }
}
