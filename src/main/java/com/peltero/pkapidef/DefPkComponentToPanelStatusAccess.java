/*
 * Adapts the storage-layer DefComponentToPanelStatusAccess to the PkComponentToPanelStatusAccess
 * interface. The two find methods first look in the cache inherited from AccessBase under a key
 * named after the method. On a miss they query storage, wrap each record into API objects with
 * toPkCollection using this session and policy, and cache the wrapped collection. The two save
 * methods convert an API collection into a ComponentToPanelStatusList and pass it to storage
 * without reading or writing the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentToPanelStatusList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponentToPanelStatusAccess;
import com.peltero.pkapi.PkContext;
import com.peltero.storage.DefComponentToPanelStatusAccess;

import java.util.Collection;

public class DefPkComponentToPanelStatusAccess extends AccessBase
    implements PkComponentToPanelStatusAccess {
  final DefComponentToPanelStatusAccess componenttopanelstatusaccess;

  public DefPkComponentToPanelStatusAccess(DefComponentToPanelStatusAccess componenttopanelstatusaccess, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.componenttopanelstatusaccess = componenttopanelstatusaccess;
    
  }

  DefComponentToPanelStatusAccess fromPk() {
    return componenttopanelstatusaccess;
  }
  

  public Session getSession() {
    return asession;
  }
  

  public Collection findCompletedComponentToPanelStatusAll(PkContext context) throws PelteRoException {
    // The key holds only the method name; the context argument goes to the storage query but not
    // into the key, so calls with different contexts build the same key.
    CacheableKey ckey = createKey("findCompletedComponentToPanelStatusAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(componenttopanelstatusaccess.findCompletedComponentToPanelStatusAll(DefPkUtil.fromPkContext(context)), asession, policy);
    // A null result is not stored, so a null from storage leads to a fresh query on the next call.
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
  

  public Collection findNormalcyComponentToPanelStatusAll(PkContext context) throws PelteRoException {
    CacheableKey ckey = createKey("findNormalcyComponentToPanelStatusAll");
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(componenttopanelstatusaccess.findNormalcyComponentToPanelStatusAll(DefPkUtil.fromPkContext(context)), asession, policy);
    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }
  

  public void saveCompletedComponentToPanelStatusList(Collection componentToPanelStatusList) throws PelteRoException {
    // Conversion to the datamodel list happens here; storage sees only the converted list.
    ComponentToPanelStatusList convertedList = DefPkUtil.toComponentToPanelStatusList(componentToPanelStatusList);
    componenttopanelstatusaccess.saveCompletedComponentToPanelStatusList(convertedList);
  }
  

  public void saveNormalcyComponentToPanelStatusList(Collection componentToPanelStatusList) throws PelteRoException {
    ComponentToPanelStatusList convertedList = DefPkUtil.toComponentToPanelStatusList(componentToPanelStatusList);
    componenttopanelstatusaccess.saveNormalcyComponentToPanelStatusList(convertedList);
  }
  

}
