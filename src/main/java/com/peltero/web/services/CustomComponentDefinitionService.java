/*
 * Keeps an institution's custom component definitions for the web layer. The list is loaded once
 * through the access layer and held in the inherited cache under LIST_BY_INSTITUTION. Both save
 * paths write through the access layer and then empty that slot, so the next read reloads. A
 * current definition is also tracked, and getList sets it to the first entry after sorting when
 * none has been chosen yet.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.CustomComponentDefinitionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.Institution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomComponentDefinitionService extends GenericService {

    public static final String SORT_NAME = "N";

    private static final Map comparators = new HashMap();
    static {
        comparators.put(SORT_NAME    , CustomComponentDefinition.COMPARATOR_NAME );
    }

    protected Map getComparators() {
        return comparators;
    }
	
    /**
     * Stays null until set explicitly or by getList on a non-empty list. A save does not reset it,
     * so after a reload it can still refer to an object from the earlier list.
     */
    private CustomComponentDefinition currentCustomComponentDefinition = null;
    public CustomComponentDefinition getCurrentCustomComponentDefinition()
    {
    	return currentCustomComponentDefinition;
    }
    
    public void setCurrentCustomComponentDefinition(CustomComponentDefinition newCustomComponentDefinition)
    {
    	currentCustomComponentDefinition = newCustomComponentDefinition;
    }
    	
    private CustomComponentDefinitionList currentCustomComponentDefinitionList = null;
    
    public CustomComponentDefinitionList getList(Session loginSession, Institution institution ) throws PelteRoException {
    	// The cache slot is not keyed by institution, so once it is filled the cached list is
    	// returned for any institution argument until a save empties it.
    	CustomComponentDefinitionList list = (CustomComponentDefinitionList)getCachedList(LIST_BY_INSTITUTION);
        if (list == null) {  	
        	CustomComponentDefinitionAccess customComponentDefinitionAccess = 
			    Accessors.getInstance().getCustomComponentDefinitionAccess(loginSession);
        	list = customComponentDefinitionAccess.findCustomComponentDefinitionForInstitution(institution);
        	setCachedList(LIST_BY_INSTITUTION, list);	
        }
        sortList(list);
        
        // Defaulting happens after sortList runs, so the pick is whatever sits at index 0 at that
        // point; an empty list leaves the current definition null.
        if (getCurrentCustomComponentDefinition() == null && !list.isEmpty()){
        	setCurrentCustomComponentDefinition(list.getCustomComponentDefinitionByIndex(0));	
        }	    
        return(list);
    }

    public void saveList(Session loginSession, CustomComponentDefinitionList customComponentDefinitionList) throws PelteRoException {

    	// pass along the list to the underlying Access layer
    	CustomComponentDefinitionAccess customComponentDefinitionAccess = Accessors.getInstance().getCustomComponentDefinitionAccess(loginSession);
    	customComponentDefinitionAccess.saveCustomComponentDefinitionList(customComponentDefinitionList);
    	
    	// clear the cache
    	setCachedList(LIST_BY_INSTITUTION, null);

    }
	
	/**
	 * Copies the ArrayList's elements into a definition list, the type the access layer saves,
	 * then empties the cache slot.
	 */
	public void saveList(Session loginSession, ArrayList customComponentDefinitionArrayList) throws PelteRoException {
		
		// create the SyncObject version of the list
    	CustomComponentDefinitionList customComponentDefinitionList = new CustomComponentDefinitionList();
    	customComponentDefinitionList.addAll(customComponentDefinitionArrayList);
		
		// pass along the list to the underlying Access layer
    	CustomComponentDefinitionAccess customComponentDefinitionAccess = Accessors.getInstance().getCustomComponentDefinitionAccess(loginSession);
		customComponentDefinitionAccess.saveCustomComponentDefinitionList(customComponentDefinitionList);
		
		// clear the cache
    	setCachedList(LIST_BY_INSTITUTION, null);
	}
    
}
