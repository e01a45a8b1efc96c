/*
 * Adapts the storage-layer DefCustomComponentDefinitionAccess to
 * PkCustomComponentDefinitionAccess. Both find methods read the AccessBase cache first. On a miss
 * they query storage, wrap the records into API objects with this session and policy, and cache
 * the wrapped collection when it is not null. Saving converts an API collection into a
 * CustomComponentDefinitionList and hands it to storage directly.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCustomComponentDefinitionAccess;
import com.peltero.pkapi.PkInstitution;
import com.peltero.storage.DefCustomComponentDefinitionAccess;

import java.util.Collection;

public class DefPkCustomComponentDefinitionAccess extends AccessBase
    implements PkCustomComponentDefinitionAccess {
  final DefCustomComponentDefinitionAccess customcomponentdefinitionaccess;

  public DefPkCustomComponentDefinitionAccess(DefCustomComponentDefinitionAccess customcomponentdefinitionaccess, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.customcomponentdefinitionaccess = customcomponentdefinitionaccess;
    
  }

  DefCustomComponentDefinitionAccess fromPk() {
    return customcomponentdefinitionaccess;
  }
  

  public Session getSession() {
    return asession;
  }
  

  public Collection findCustomComponentDefinitionAll() throws PelteRoException {
    CacheableKey ckey = createKey("findCustomComponentDefinitionAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(customcomponentdefinitionaccess.findCustomComponentDefinitionAll(), asession, policy);
    // Null is never cached, so a null storage result is queried again on each call.
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
  

  public Collection findCustomComponentDefinitionForInstitution(PkInstitution institution) throws PelteRoException {
    // The institution is added to the key, so each institution gets its own cached collection,
    // apart from the all-definitions entry.
    CacheableKey ckey = createKey("findCustomComponentDefinitionForInstitution").add(institution);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    // The API institution is unwrapped to its datamodel form before the storage call, and only the
    // wrapped result is cached.
    result = UtilBase.toPkCollection(customcomponentdefinitionaccess.findCustomComponentDefinitionForInstitution(DefPkUtil.fromPkInstitution(institution)), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
  

  public void saveCustomComponentDefinitionList(Collection list) throws PelteRoException {
    CustomComponentDefinitionList convertedList = DefPkUtil.toCustomComponentDefinitionList(list);
    customcomponentdefinitionaccess.saveCustomComponentDefinitionList(convertedList);
  }
  

}
