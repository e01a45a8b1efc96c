/*
 * Adapts the storage-layer DefCustomPanelDefinitionAccess to PkCustomPanelDefinitionAccess. The
 * two find methods serve from the AccessBase cache when a non-null entry exists. Otherwise they
 * query storage, wrap the records with this session and policy, and cache the result. Creating,
 * saving and deleting unwrap their API arguments to datamodel form and call storage, and create
 * wraps the new record back. None of these three reads or writes the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkCustomPanelDefinition;
import com.peltero.pkapi.PkCustomPanelDefinitionAccess;
import com.peltero.pkapi.PkInstitution;
import com.peltero.storage.DefCustomPanelDefinitionAccess;

import java.util.Collection;

public class DefPkCustomPanelDefinitionAccess extends AccessBase
    implements PkCustomPanelDefinitionAccess {
  final DefCustomPanelDefinitionAccess custompaneldefinitionaccess;

  public DefPkCustomPanelDefinitionAccess(DefCustomPanelDefinitionAccess custompaneldefinitionaccess, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.custompaneldefinitionaccess = custompaneldefinitionaccess;
    
  }

  DefCustomPanelDefinitionAccess fromPk() {
    return custompaneldefinitionaccess;
  }
  

  public Session getSession() {
    return asession;
  }
  

  public Collection findCustomPanelDefinitionAll(                  ) throws PelteRoException {
    CacheableKey ckey = createKey("findCustomPanelDefinitionAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(custompaneldefinitionaccess.findCustomPanelDefinitionAll(), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
  

  public Collection findCustomPanelDefinitionForInstitution(PkInstitution institution) throws PelteRoException {
    // Keyed by method name plus institution, so each institution has its own entry.
    CacheableKey ckey = createKey("findCustomPanelDefinitionForInstitution").add(institution);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(custompaneldefinitionaccess.findCustomPanelDefinitionForInstitution(DefPkUtil.fromPkInstitution(institution)), asession, policy);
    // Only non-null results are stored; a null sends the next call back to storage.
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
  

  public PkCustomPanelDefinition createCustomPanelByInstitution(PkInstitution institution) throws PelteRoException {
    // The created record is wrapped with this session and policy and returned as is; it is not
    // added to the cached find results.
    PkCustomPanelDefinition result = DefPkUtil.toPkCustomPanelDefinition(custompaneldefinitionaccess.createCustomPanelByInstitution(DefPkUtil.fromPkInstitution(institution)), asession, policy);
    return result;
  }
  

  public void saveCustomPanelDefinitionList(Collection list) throws PelteRoException {
    CustomPanelDefinitionList convertedList = DefPkUtil.toCustomPanelDefinitionList(list);
    // Storage receives the converted list, and any cached find results stay as they were.
    custompaneldefinitionaccess.saveCustomPanelDefinitionList(convertedList);
  }
  

  public void deleteCustomPanel(PkCustomPanelDefinition def) throws PelteRoException {
    // The API definition is unwrapped before the storage delete call.
    custompaneldefinitionaccess.deleteCustomPanel(DefPkUtil.fromPkCustomPanelDefinition(def)                  );
  }
  

}
