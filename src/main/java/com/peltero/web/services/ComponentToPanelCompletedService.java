/*
 * Fixes the status service's list selector to COMPLETED_LIST, so callers read and save the
 * completed component-to-panel status list without passing the selector themselves.
 */
package com.peltero.web.services;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentToPanelStatusList;

import java.util.ArrayList;

public class ComponentToPanelCompletedService extends ComponentToPanelStatusService {

    public ArrayList getList(Session loginSession, SemanticStack ss) throws PelteRoException {
        return(getList(loginSession,COMPLETED_LIST, ss));
    }
    
    public void saveList(Session loginSession, ComponentToPanelStatusList componentToPanelStatusList) throws PelteRoException {
        saveList(loginSession, componentToPanelStatusList, COMPLETED_LIST);
    }
    
    /**
     * Accepts a plain ArrayList; the parent copies its elements into a status list before saving.
     */
    public void saveList(Session loginSession, ArrayList list) throws PelteRoException {
        saveList(loginSession, list, COMPLETED_LIST);
    }


}
