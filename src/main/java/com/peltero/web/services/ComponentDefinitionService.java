/*
 * Serves component definitions to the web layer in three views. The full list is queried once
 * through the access layer and then held in the inherited cache under LIST_ALL. The category view
 * merges, without duplicates, the definitions reachable through panels of one category. The search
 * view is a case-insensitive match on name and abbreviation over the cached full list. The map
 * returned by getComparators links each one-letter sort code to a comparator for the base class.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ComponentDefinitionAccess;
import com.peltero.accessmodel.PanelDefinitionAccess;
import com.peltero.central.Log;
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
import java.util.Map;

public class ComponentDefinitionService extends GenericService {

    /**
     * One-letter sort codes, each a key in the comparators map below, so adding a code needs a
     * matching entry there.
     */
    public static final String SORT_NAME = "N";
    public static final String SORT_SORTORDER = "O";
    public static final String SORT_ABBREV  = "A";
    public static final String SORT_SUBLIST = "S";

    /**
     * Shared by every instance and filled once at class load; the sublist ordering is the only
     * comparator built here rather than taken from the event-set definition class.
     */
    private static final Map comparators = new HashMap();
    static {
        comparators.put(SORT_NAME    , PKClinicalEventSetDefinition.COMPARATOR_NAME 		);
        comparators.put(SORT_SORTORDER, PKClinicalEventSetDefinition.COMPARATOR_SORTORDER);
        comparators.put(SORT_ABBREV  , PKClinicalEventSetDefinition.COMPARATOR_ABBREV );
        comparators.put(SORT_SUBLIST , new SublistComparator());
    }

    protected Map getComparators() {
        return comparators;
    }
    
    /**
     * The access layer is queried only while the LIST_ALL slot is empty. Later calls return that
     * same cached list object, so a caller that changes the result changes what every later caller
     * sees.
     */
    public ComponentDefinitionList getList(Session loginSession, SemanticStack ss ) throws PelteRoException {

        ComponentDefinitionList list = (ComponentDefinitionList)getCachedList(LIST_ALL);
        if (list == null) {  	
            ComponentDefinitionAccess componentDefinitionAccess = Accessors.getInstance().getComponentDefinitionAccess(loginSession);
            list = componentDefinitionAccess.findComponentDefinitionsAll(ss);
            setCachedList(LIST_ALL, list);
        }
        return(list);
    }
    
    public ComponentDefinitionList getListForCategory(Session loginSession, final String category, SemanticStack ss ) throws PelteRoException {
    	
    	// Panels are queried fresh on every call, and the merged result is never cached.
    	PanelDefinitionAccess panelAccess = Accessors.getInstance().getPanelDefinitionAccess(loginSession);
        PanelDefinitionList panels = panelAccess.findPanelDefinitionAll(ss);
        
        // Keeps only panels whose category equals the argument exactly, case included; category
        // must be final for the anonymous matcher to read it.
        panels = (PanelDefinitionList)panels.getMatchList(new PanelDefinitionList(), new PKSyncObjectList.Match() {
           public boolean match(PKSyncObject obj) throws PelteRoException {
                return category.equals(((PanelDefinition)obj).getCategory());
            }
        });
    	
        ComponentDefinitionList results = new ComponentDefinitionList();
        ComponentDefinition compDef;

        Iterator i = panels.iterator();
        while(i.hasNext()){
        	PanelDefinition p = (PanelDefinition)i.next();
        	Iterator itrCompDef = p.getComponentDefinitionList().iterator();
            while(itrCompDef.hasNext()){
            	compDef = (ComponentDefinition)itrCompDef.next();
            	// A component listed by several panels is added once, at the position of the first
            	// panel that lists it, so results follow panel order and then component order.
            	if(!results.contains(compDef)){
                	results.add(compDef);
                }
            }      		
        }
    	
        return(results);
    }

    public ComponentDefinitionList getSearchedList(Session loginSession, String searchString, SemanticStack ss) throws PelteRoException {
    	
    	ComponentDefinitionList cdl = null;
    	ComponentDefinitionList newCdl = new ComponentDefinitionList();
    	ComponentDefinition cd = null;
		
    	cdl = getList(loginSession, ss);
    	
    	// Only the exact literal "*" returns the cached full list itself; " * " is not trimmed
    	// here and is searched as text.
    	if (searchString.equals("*"))
    		return cdl;
    	
    	Log log = loginSession.getLog();
    	log.debugln(Log.WEB, 3, "returned component defs...");
    	
    	Iterator i = cdl.iterator();
    	while (i.hasNext()){
    		cd = (ComponentDefinition) i.next();
    		
    		// Matches when the trimmed, lower-cased search text occurs anywhere in the lower-cased
    		// name or abbreviation; for example " Sod " becomes "sod" and matches "Sodium". A
    		// search that is empty after trimming matches every entry, because indexOf("") returns
    		// 0.
    		if (cd.getName().toLowerCase().indexOf(searchString.trim().toLowerCase()) >= 0 || 		
    				cd.getAbbrevName().toLowerCase().indexOf(searchString.trim().toLowerCase()) >= 0)
    			newCdl.add(cd);
    	}
  	
    	log.debugln(Log.WEB, 3, "Found "+ newCdl.size() + " matching component definitions");
    	
    	return newCdl;
	}
}
