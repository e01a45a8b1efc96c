/*
 * Declares reads and writes of component-to-panel status entries, kept as two separate sets,
 * completed and normalcy. Each set has one find-all that takes a SemanticStack and two save
 * overloads, one typed and one raw.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ComponentToPanelStatusList;

import java.util.ArrayList;

public interface ComponentToPanelStatusAccess
{
    public ComponentToPanelStatusList findCompletedComponentToPanelStatusAll(SemanticStack s) throws PelteRoException;
    public ComponentToPanelStatusList findNormalcyComponentToPanelStatusAll(SemanticStack s) throws PelteRoException;
    public void saveCompletedComponentToPanelStatusList(ComponentToPanelStatusList componentToPanelStatusList) throws PelteRoException;
    /**
     * Raw ArrayList overload of the save above; the signature does not fix the element type.
     */
    public void saveCompletedComponentToPanelStatusList(ArrayList componentToPanelStatusList) throws PelteRoException;
    public void saveNormalcyComponentToPanelStatusList(ComponentToPanelStatusList componentNormalcyToPanel) throws PelteRoException;
    /**
     * Raw ArrayList counterpart for the normalcy set, matching the completed-set pair.
     */
    public void saveNormalcyComponentToPanelStatusList(ArrayList componentToPanelStatusList) throws PelteRoException;
}
