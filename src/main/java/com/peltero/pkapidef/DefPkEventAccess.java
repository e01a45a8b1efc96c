/*
 * Wraps a DefEventAccess so that event queries come back as Pk collections bound to this session
 * and policy. Each query result is cached under a key made of the method name plus its arguments.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEventAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefEventAccess;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

public class DefPkEventAccess extends AccessBase implements PkEventAccess {
    final DefEventAccess eventaccess;

    public DefPkEventAccess(final DefEventAccess eventaccess, final Session asession, final PkAccessPolicy policy) {
        super(asession,policy);
        this.eventaccess=eventaccess;
    }

    DefEventAccess fromPk() { return this.eventaccess; }

    public Session getSession() { return this.asession; }

    public Collection getListByLogId(final long logId)
        throws PelteRoException {
        // The key holds the method name plus the log id, so each id is cached separately; on a
        // hit, the cached collection is returned without touching storage.
        final CacheableKey ckey = createKey("getListByLogId").add(logId);
        Collection result = getCacheableResult(ckey,true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(this.eventaccess.getListByLogId(logId),this.asession,this.policy);
        // A null result is not stored, so a query that yields null runs again on the next call.
        if (result != null) {
            putCacheableResult(ckey,result,true);
        }
        return result;
    }

    public Collection getListByUserAndTime(final PkUser user,final PKTimestamp start,final PKTimestamp end)
        throws PelteRoException {
        CacheableKey ckey = createKey("getListByUserAndTime").add(user).add(start).add(end);
        Collection result = getCacheableResult(ckey,true);
        if (result != null) return result;
        // The Pk user is unwrapped to its model form before the query, while the cache key uses
        // the Pk user, start and end exactly as given.
        result = UtilBase.toPkCollection(this.eventaccess.getListByUserAndTime(DefPkUtil.fromPkUser(user),start,end),this.asession,this.policy);
        if (result != null) {
            putCacheableResult(ckey,result,true);
        }
        return result;
    }
}
