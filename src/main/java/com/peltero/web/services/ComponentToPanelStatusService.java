/*
 * Reads and saves component-to-panel status lists through the status access layer, with an integer
 * selector choosing between the completed and normalcy lists. Every read queries the access layer
 * and stores the result in the inherited cache under LIST_ALL. Both save paths pass the list down
 * and then store null in that slot. The two list kinds share that single slot, so it holds
 * whichever list was read last.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ComponentToPanelStatusAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentToPanelStatus;
import com.peltero.datamodel.ComponentToPanelStatusList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComponentToPanelStatusService extends GenericService {

    public static final String SORT_NAME = "N";
	
	/**
	 * Selector values; the code below tests only for COMPLETED_LIST, so any integer other than 0,
	 * not just 1, picks the normalcy list.
	 */
	public static final int COMPLETED_LIST  = 0;
    public static final int NORMALCY_LIST  = 1;
    
    private static final Map comparators = new HashMap();
    static {
        comparators.put(SORT_NAME    , ComponentToPanelStatus.COMPARATOR_NAME 		);
    }

	protected Map getComparators() {
        return comparators;
    }
	
    /**
     * The cache is written but never read here, so each call hits the access layer. The caller
     * gets a new ArrayList built from the sorted result, so adding to or removing from it does not
     * alter the cached list object.
     */
    public ArrayList getList(Session loginSession, int whichList, SemanticStack ss ) throws PelteRoException {

    	ComponentToPanelStatusList list = null;
        ComponentToPanelStatusAccess componentToPanelStatusAccess = Accessors.getInstance().getComponentToPanelStatusAccess(loginSession);
    	if(whichList == COMPLETED_LIST){
        	list = componentToPanelStatusAccess.findCompletedComponentToPanelStatusAll(ss);
    	}
    	else {
        	list = componentToPanelStatusAccess.findNormalcyComponentToPanelStatusAll(ss);
    	}
        setCachedList(LIST_ALL, list);
    	return(new ArrayList(sortList(list)));

    }

	public void saveList(Session loginSession, ComponentToPanelStatusList componentToPanelStatusList, int whichList) throws PelteRoException {

    	// pass along the list to the underlying Access layer
        ComponentToPanelStatusAccess componentToPanelStatusAccess = Accessors.getInstance().getComponentToPanelStatusAccess(loginSession);
    	if(whichList == COMPLETED_LIST) {
            componentToPanelStatusAccess.saveCompletedComponentToPanelStatusList(componentToPanelStatusList);
    	}
    	else {
            componentToPanelStatusAccess.saveNormalcyComponentToPanelStatusList(componentToPanelStatusList);    		
    	}
    	// clear the cache
        setCachedList(LIST_ALL, null);

    }
	
	/**
	 * Copies the ArrayList's elements into a status list because the access layer saves only that
	 * type, then saves through the branch for the selected list.
	 */
	public void saveList(Session loginSession, ArrayList list, int whichList) throws PelteRoException {
		
		// create the SyncObject version of the list
		ComponentToPanelStatusList componentToPanelStatusList = new ComponentToPanelStatusList();
		componentToPanelStatusList.addAll(list);

		ComponentToPanelStatusAccess componentToPanelStatusAccess = Accessors.getInstance().getComponentToPanelStatusAccess(loginSession);
    	if(whichList == COMPLETED_LIST) {
            componentToPanelStatusAccess.saveCompletedComponentToPanelStatusList(componentToPanelStatusList);  		
    	}
    	else {
            componentToPanelStatusAccess.saveNormalcyComponentToPanelStatusList(componentToPanelStatusList);
    	}
		// clear the cache
        setCachedList(LIST_ALL, null);
	}
    
}
