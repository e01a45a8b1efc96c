/*
 * Creates and looks up panels through a wrapped DefPanelAccess, converting between API-level and
 * storage-level types with DefPkUtil and UtilBase. Both finders follow a cache-first pattern:
 * build a key from the method name and arguments, and return any cached hit. On a miss they query
 * storage, wrap the result with the session and access policy, and cache it if non-null.
 * createPanel touches neither storage nor the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Panel;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPanel;
import com.peltero.pkapi.PkPanelAccess;
import com.peltero.pkapi.PkPatient;
import com.peltero.storage.DefPanelAccess;

import java.util.Collection;

public class DefPkPanelAccess
    extends AccessBase
  implements PkPanelAccess
{
  /**
   * Constructor for DefPkPanelAccess that takes a Session and a 
   * PanelAccess.
   */
  public DefPkPanelAccess(DefPanelAccess panelaccess, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.panelaccess = panelaccess;
  }

  DefPanelAccess fromPk()
  {
    return panelaccess;
  }

  final DefPanelAccess panelaccess;

  public Session getSession()
  {
    return asession;
  }

  /**
   * Create a new empty Panel instance with the given id.
   */
  public PkPanel createPanel(long id) throws PelteRoException 
  {
    // The panel is only built in memory with its id set; nothing is read from or written to
    // storage here.
    Panel newpanel = new Panel();
    newpanel.setId(id);
    PkPanel result = new DefPkPanel(newpanel, asession, policy);
    return result;
  }

  /**
   * Finds the Panel matching the given panel. Results are cached.
   */
  public PkPanel findPanel(PkPanel panel, PkContext context) throws PelteRoException 
  {
    CacheableKey ckey = createKey("findPanel").add(panel);
    // The class object for PkPanel is resolved by name on first use and kept in the static field
    // for later calls.
    PkPanel result = (PkPanel)getCacheable(pkPanelClass != null ? pkPanelClass : (pkPanelClass = classForName("com.peltero.pkapi.PkPanel")), ckey, true);
    if (result != null) return result;
    result = DefPkUtil.toPkPanel(panelaccess.findPanel(DefPkUtil.fromPkPanel(panel), DefPkUtil.fromPkContext(context)), asession, policy);
    if (result != null) putCacheable(ckey, result, true);
    return result;
  }

  /**
   * Find the panels for a patient. Results are cached.
   */
  public Collection findPanelsByPatient(PkPatient patient, boolean populated, boolean populateComp, PkContext context) throws PelteRoException 
  {
    // Both population flags go into the key, so each combination of them is cached separately for
    // the same patient.
    CacheableKey ckey = createKey("findPanelsByPatient").add(patient).add(populated).add(populateComp);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) return result;
    result = UtilBase.toPkCollection(panelaccess.findPanelsByPatient(DefPkUtil.fromPkPatient(patient), populated, populateComp, DefPkUtil.fromPkContext(context)), asession, policy);
    if (result != null) putCacheableResult(ckey, result, true);
    return result;
  }

  static Class pkPanelClass;
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException is rethrown as an Error, so findPanel need not declare
      // it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
