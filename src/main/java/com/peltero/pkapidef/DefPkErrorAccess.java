/*
 * Exposes stored error entries through PkErrorAccess with one cached finder that returns the
 * entries for a session id, wrapped with this accessor's session and access policy.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkErrorAccess;
import com.peltero.storage.DefErrorAccess;

import java.util.Collection;

public class DefPkErrorAccess extends AccessBase implements PkErrorAccess {
  final DefErrorAccess erroraccess;

  public DefPkErrorAccess(DefErrorAccess erroraccess, Session asession,
      PkAccessPolicy policy) {
    super(asession, policy);
    this.erroraccess = erroraccess;
  }

  DefErrorAccess fromPk() {
    return this.erroraccess;
  }

  public Session getSession() {
    return this.asession;
  }

  public Collection findErrorEntriesForSession(long sessionId) throws PelteRoException {
    // The key uses the sessionId argument, not the accessor's own session, so one accessor can
    // cache entries for several sessions.
    CacheableKey ckey = createKey("findErrorEntriesForSession").add(sessionId);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(erroraccess.findErrorEntriesForSession(sessionId), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
}
