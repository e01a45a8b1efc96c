/*
 * Attaches a component to a panel in a PanelList, either reusing one that findPanel returns or
 * creating a new one. Subclasses decide how panels are looked up and what id a new panel gets. All
 * state lives in the list, panel and component passed in.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.persistencemodel.PPanelClient;
import com.peltero.repository.Transaction;

abstract class PanelMaker
{
    abstract Panel findPanel(PanelList panelList, Component component, long panelDefId) throws PelteRoException;

    abstract long generatePanelId(Component component, PPanelClient panelClient, Transaction trans)
        throws PelteRoException;
    
    void addComponent(PanelList panelList, Component component, long panelDefId, PKPersonnel user,
        PPanelClient panelClient, Transaction trans) throws PelteRoException
    {
        Panel panel = findPanel(panelList, component, panelDefId);
        // On reuse, only the component and order id are refreshed. The changed flags are left
        // alone, unlike the creation branch.
        if (panel != null)
        {
            panel.setComponent(component);
            panel.setOrderId(component.getOrderId());
        }
        else
        {        
            panel = new Panel();
            // The id comes from the subclass. For example, OrderIdPanelMaker with order id 42
            // gives a new panel with id 42.
            panel.setId(generatePanelId(component, panelClient, trans));
            panel.setClinicalSignificantTime(component.getClinicalSignificantTime()); 
            panel.setOrderId(component.getOrderId());
            panel.setPanelDefinitionId(panelDefId);
            panel.setPatientId(component.getPatientId());
            panel.setSyncUserId(user.getId());
            panel.setComponent(component);
            panel.setDeleted(false);
            // Both the new panel and the component are flagged changed so that later persisting
            // picks them up.
            panel.setChanged(true);
            component.setChanged(true);
            panelList.add(panel);
        }
        // Runs on both branches, so afterwards the component always points at the panel it was
        // attached to.
        component.setPanelId(panel.getId());
    }
}
