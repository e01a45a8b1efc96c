/*
 * Caches a plain ArrayList of two DefPkComment objects through an anonymous AccessBase and reads
 * it back under the same key. The result comes back as a ThinListWrapper whose PK list yields the
 * ids 41 and 42 in insertion order.
 */
package com.peltero.pkapidef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.peltero.datamodel.Comment;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;

import junit.framework.TestCase;

public class AccessBaseTest extends TestCase {
    /** A cached result that is no wrapped PKList (here an ArrayList) reads back with its objects. */
    public void testCacheableResultOfPlainCollection() throws Exception {
        PkAccessPolicy policy = new PkAccessPolicy(false);
        AccessBase access = new AccessBase(null, policy) {};
        ArrayList comments = new ArrayList();
        // Two comments with ids 41 and 42, each wrapped with the same policy the access object
        // uses.
        for (long id = 41; id <= 42; id++) {
            Comment c = new Comment();
            c.setId(id);
            comments.add(new DefPkComment(c, null, policy));
        }
        CacheableKey key = access.createKey("plainCollection");
        access.putCacheableResult(key, comments, true);
        Collection cached = access.getCacheableResult(key, true);
        assertEquals(2, cached.size());
        // The cast holds even though an ArrayList was put in, so the stored list comes back
        // wrapped.
        Iterator i = ((ThinListWrapper) cached).getPkList().iterator();
        assertEquals(41, ((PKSyncObject) i.next()).getId());
        assertEquals(42, ((PKSyncObject) i.next()).getId());
    }
}
