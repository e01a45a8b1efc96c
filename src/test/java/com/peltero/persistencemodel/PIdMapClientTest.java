/*
 * Creates a store, looks up the Report id space in a short transaction, and then asks an
 * IdMapCachingEngine twice for the id of the same three-byte key. A page-out runs between the two
 * lookups, and both lookups must give the same id.
 */
package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.repository.Transaction;
import com.peltero.repositorytesters.Create;
import com.peltero.testsupport.TestStore;
import com.peltero.utils.IdMapCachingEngine;

import junit.framework.TestCase;

public class PIdMapClientTest extends TestCase {
    /** The id a cache miss hands out is the one the write-behind stores for its key. */
    public void testWriteBehindKeepsId() throws Exception {
        Create.main(new String[] {"-configpath", TestStore.configDir("PIdMapClientTest"), "-defs", "AllTables"});
        Transaction t = new Transaction();
        t.start();
        // The id space number is read in its own transaction, ended before the engine is used.
        int space = new PIdSpaceClient().getIdspaceByName(t, "Report", false);
        t.end();
        IdMapCachingEngine engine = new IdMapCachingEngine();
        engine.setLog(new Log("PIdMapClientTest"));
        byte[] key = {1, 2, 3};
        long id = engine.lookupId(null, space, key);
        // The write-behind runs between the lookups, so the second lookup happens after the key's
        // id has been written out.
        engine.runPageout();
        assertEquals(id, engine.lookupId(null, space, key));
    }
}
