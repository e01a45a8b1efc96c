/*
 * Manages an institution's custom panel definitions: it loads and caches the list under
 * LIST_BY_INSTITUTION, saves it, creates new custom panels and tracks a current one.
 * initCustomPanelDefinitions must run before the Chem7 and CBC getters return anything. It checks
 * the custom panels named Chem7 and CBC against the full panel list, keeps the ones that still
 * point to a panel with the recorded name, and deletes the rest. Saves and those deletions empty
 * the cache slot, so the next getList reloads.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.CustomPanelDefinitionAccess;
import com.peltero.accessmodel.PanelDefinitionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomPanelDefinitionService extends GenericService {

    public static final String SORT_NAME = "N";
    public static final String SORT_ABBREV_NAME = "A";

    private static final Map comparators = new HashMap();
    static {
        comparators.put(SORT_NAME    , CustomPanelDefinition.COMPARATOR_NAME 		);
        comparators.put(SORT_ABBREV_NAME    , CustomPanelDefinition.COMPARATOR_ABBREV 		);
    }

    protected Map getComparators() {
        return comparators;
    }
	
    private CustomComponentDefinition currentCustomComponentDefinition = null;
    private CustomPanelDefinition currentCustomPanelDefinition = null;
    /**
     * Set only by initCustomPanelDefinitions and cleared by it or by clearCustomPanelDefinitions;
     * null means no valid panel of that name was found.
     */
    private CustomPanelDefinition chem7PanelDefinition = null;
    private CustomPanelDefinition cbcPanelDefinition = null;
    public CustomPanelDefinition getCurrentCustomPanelDefinition()
    {
    	return currentCustomPanelDefinition;
    }
    
    public void setCurrentCustomPanelDefinition(CustomPanelDefinition newCustomPanelDefinition)
    {
    	currentCustomPanelDefinition = newCustomPanelDefinition;
    }
    	
    public CustomPanelDefinition getChem7CustomPanelDefinition() {
    	return chem7PanelDefinition;
    }
    
    public CustomPanelDefinition getCBCCustomPanelDefinition() {
    	return cbcPanelDefinition;
    }
    
    /**
     * Reads the custom list through getList, which may also set the current panel to the first
     * entry. Only entries whose PK name is Chem7 or CBC, ignoring case, are examined, and every
     * other entry is left alone.
     */
    public void initCustomPanelDefinitions(Session loginSession, SemanticStack ss) throws PelteRoException {
    	PanelDefinitionAccess panelAccess = Accessors.getInstance().getPanelDefinitionAccess(loginSession);
        PanelDefinitionList panels = panelAccess.findPanelDefinitionAll(ss);
    	CustomPanelDefinitionList customPanelList = getList(loginSession, loginSession.getUser().getInstitution());
    	CustomPanelDefinitionList newList = new CustomPanelDefinitionList();
    	CustomPanelDefinition cDef = null;
    	if (customPanelList != null) {
	    	Iterator iter = customPanelList.iterator();
	    	while (iter.hasNext()) {
	    		cDef = (CustomPanelDefinition)iter.next();
				if ("Chem7".equalsIgnoreCase(cDef.getPKName())) {
					PanelDefinition panel = panels.getPanelDefinitionById(cDef.getPanelDefinitionId());
					// A Chem7 entry is kept only when its panel id still resolves and that panel's
					// name equals the name stored on the entry. For example, if the referenced
					// panel was renamed, the names differ and the entry is deleted.
					if (null != panel && panel.getName().equals(cDef.getPanelDefinitionName())) {
						chem7PanelDefinition = cDef;
						newList.add(cDef);
						continue;
					} else {
		            	CustomPanelDefinitionAccess cpAccess =
		            		Accessors.getInstance().getCustomPanelDefinitionAccess(loginSession);
		            	// The entry is deleted through the access layer and the cache slot
		            	// emptied, so the next getList reloads without it; the list being iterated
		            	// is not changed. If several entries share a name, the last one seen
		            	// decides the field, and a later stale one sets it back to null.
		            	cpAccess.deleteCustomPanel(cDef);
		            	setCachedList(LIST_BY_INSTITUTION, null);
		            	chem7PanelDefinition = null;
		            	continue;
		            }
				}else if ("CBC".equalsIgnoreCase(cDef.getPKName())) {
					// Same check and cleanup as the Chem7 branch, applied to the CBC field.
					PanelDefinition panel = panels.getPanelDefinitionById(cDef.getPanelDefinitionId());
					if (null != panel && panel.getName().equals(cDef.getPanelDefinitionName())) {
						cbcPanelDefinition = cDef;
						newList.add(cDef);
						continue;
					} else {
		            	CustomPanelDefinitionAccess cpAccess =
		            		Accessors.getInstance().getCustomPanelDefinitionAccess(loginSession);
		            	cpAccess.deleteCustomPanel(cDef);
		            	setCachedList(LIST_BY_INSTITUTION, null);
		            	cbcPanelDefinition = null;
		            	continue;
		            }
				}
	    	}

    	}
    }
    
    /**
     * Resets only the two remembered panels; the current panel and the cached list stay as they
     * are.
     */
    public void clearCustomPanelDefinitions() {
		chem7PanelDefinition = null;
		cbcPanelDefinition = null;
    }
    
    /**
     * Asks the access layer to create a panel for the logged-in user's institution and returns it
     * without adding it to the cached list or saving any list.
     */
    public CustomPanelDefinition createCustomPanel(Session loginSession) throws PelteRoException {
        CustomPanelDefinitionAccess customPanelDefinitionAccess = Accessors.getInstance().getCustomPanelDefinitionAccess(loginSession);
        CustomPanelDefinition newCustomPanel = customPanelDefinitionAccess.createCustomPanelByInstitution(loginSession.getUser().getInstitution());
        return newCustomPanel;
    }
    	
    /**
     * The cache slot ignores the institution argument, so a filled cache is returned for any
     * institution until a save, or a deletion in initCustomPanelDefinitions, empties it. When no
     * current panel is set and the list is non-empty, the entry at index 0 after sorting becomes
     * current.
     */
    public CustomPanelDefinitionList getList(Session loginSession, Institution institution ) throws PelteRoException {
    	CustomPanelDefinitionList list = (CustomPanelDefinitionList)getCachedList(LIST_BY_INSTITUTION);
        if (list == null) {  	
        	CustomPanelDefinitionAccess customPanelDefinitionAccess = 
			    Accessors.getInstance().getCustomPanelDefinitionAccess(loginSession);
        	list = customPanelDefinitionAccess.findCustomPanelDefinitionForInstitution(institution);
        	setCachedList(LIST_BY_INSTITUTION, list);	
        }
        sortList(list);
        
        if (getCurrentCustomPanelDefinition() == null && !list.isEmpty()){
        	setCurrentCustomPanelDefinition(list.getCustomPanelDefinitionByIndex(0));	
        }	    
        return(list);
    }

    public void saveList(Session loginSession, CustomPanelDefinitionList customPanelDefinitionList) throws PelteRoException {

    	// pass along the list to the underlying Access layer
    	CustomPanelDefinitionAccess customPanelDefinitionAccess = Accessors.getInstance().getCustomPanelDefinitionAccess(loginSession);
    	customPanelDefinitionAccess.saveCustomPanelDefinitionList(customPanelDefinitionList);
    	
    	// clear the cache
    	setCachedList(LIST_BY_INSTITUTION, null);

    }

	/**
	 * Copies the ArrayList's elements into a panel definition list, the type the access layer
	 * saves, then empties the cache slot.
	 */
	public void saveList(Session loginSession, ArrayList customPanelDefinitionArrayList) throws PelteRoException {
		
		// create the SyncObject version of the list
	    	CustomPanelDefinitionList customPanelDefinitionList = new CustomPanelDefinitionList();
	    	customPanelDefinitionList.addAll(customPanelDefinitionArrayList);
			
			// pass along the list to the underlying Access layer
	    	CustomPanelDefinitionAccess customPanelDefinitionAccess = 
	    		Accessors.getInstance().getCustomPanelDefinitionAccess(loginSession);
	    	customPanelDefinitionAccess.saveCustomPanelDefinitionList(customPanelDefinitionList);
			
			// clear the cache
	    	setCachedList(LIST_BY_INSTITUTION, null);
	}
}
