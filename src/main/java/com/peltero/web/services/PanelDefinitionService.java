/*
 * Supplies panel definitions to the web layer: the full list is loaded once through the panel
 * definition accessor and kept in GenericService's list cache, and callers can sort it or filter
 * it by free text. The text filter matches panels by their own names and by the names of their
 * components. Lookups by id go to the accessor rather than through the cache. An instance also
 * tracks the panel definition the user is working on.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PanelDefinitionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKClinicalEventSetDefinition;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PanelDefinitionService extends GenericService {

  /** Sort name. */
  public static final String SORT_NAME = "N";

  /** Sort abbrev name. */
  public static final String SORT_ABBREV_NAME = "A";

  private static final Map comparators = new HashMap();
  
  static{
    // These keys feed GenericService's sortList, which getSortedList uses.
    comparators.put(SORT_NAME, PKClinicalEventSetDefinition.COMPARATOR_NAME);
    comparators.put(SORT_ABBREV_NAME, PKClinicalEventSetDefinition.COMPARATOR_ABBREV);
  }

  @Override
  protected Map getComparators() {
    return PanelDefinitionService.comparators;
  }

  /** Gets the PanelDefinition currently being focused on.*/
  public PanelDefinition getCurrentPanelDefinition() {
    return currentPanelDefinition;
  }

  /** Sets the PanelDefinition that the user is now working with.*/
  public void setCurrentPanelDefinition(PanelDefinition newPanelDefinition) {
    this.currentPanelDefinition = newPanelDefinition;
  }
  
  public PanelDefinitionList getList(Session loginSession, SemanticStack ss) throws PelteRoException {
    // After the first load the cached list is returned whatever SemanticStack is passed; the stack
    // matters only for the uncached load.
    PanelDefinitionList list = (PanelDefinitionList) getCachedList(LIST_ALL);
    if(list == null){
      PanelDefinitionAccess panelDefAccess = getAccessor(loginSession);
      list = panelDefAccess.findPanelDefinitionAll(ss);
      setCachedList(LIST_ALL, list);
    }
    return list;
  }
  
  public PanelDefinitionList searchList(PanelDefinitionList list, String searchText)
      throws PelteRoException {
    // Lowered once here, and each name below is lowered too, so every comparison is
    // case-insensitive.
    final String lowerText = searchText.toLowerCase();
    return (PanelDefinitionList)list.
        getMatchList(new PanelDefinitionList(), new PKSyncObjectList.Match() { 
      // A panel matches when the text occurs in its name or abbreviation, or in the name or
      // abbreviation of any component; null names are skipped. For example, "NA" matches a panel
      // named "Renal Panel", since both sides are lowered.
      public boolean match(PKSyncObject obj) throws PelteRoException {
        PanelDefinition def = (PanelDefinition)obj;
        if(null != def.getName() && -1 != def.getName().toLowerCase().indexOf(lowerText)) return true;
        if(null != def.getAbbrevName() && -1 != def.getAbbrevName().toLowerCase().indexOf(lowerText)) return true;
        ComponentDefinitionList comps = def.getComponentDefinitionList();
        Iterator i = comps.iterator();
        while(i.hasNext()) {
          ComponentDefinition comp = (ComponentDefinition)i.next();
          if(null != comp.getName() && -1 != comp.getName().toLowerCase().indexOf(lowerText)) return true;
          if(null != comp.getAbbrevName() && -1 != comp.getAbbrevName().toLowerCase().indexOf(lowerText)) return true;
        }
        // Reached only when no name or abbreviation contains the text.
        return false;
      }});
  }
  
  public PanelDefinition getPanelDefinitionById(Session loginSession, 
                                                long id,
                                                SemanticStack ss)
    throws PelteRoException
  {
    // Asks the accessor for the full list on each call instead of using the cached one, then picks
    // the entry with the given id from it.
    return getAccessor(loginSession).findPanelDefinitionAll(ss).getPanelDefinitionById(id);
  }

  public List getSortedList(Session loginSession, SemanticStack ss) throws PelteRoException {
    PanelDefinitionList pList = this.getList(loginSession, ss);
    // Starts from the cached list and orders it by the current sort order through GenericService.
    return sortList(pList);
  }

  private PanelDefinitionAccess getAccessor(Session loginSession) {
    PanelDefinitionAccess panelDefAccess = 
        Accessors.getInstance().getPanelDefinitionAccess(loginSession);
    return panelDefAccess;
  }

  /** Currently focused on PanelDefinition.*/
  private PanelDefinition currentPanelDefinition = null;

}
