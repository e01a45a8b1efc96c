/*
 * Finds or names a panel by the component's own panel id, so a component that already carries a
 * panel id keeps it. It also keeps one shared instance, and findPanel ignores the panel definition
 * id.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.persistencemodel.PPanelClient;
import com.peltero.repository.Transaction;

class PanelIdPanelMaker extends PanelMaker
{
    static PanelIdPanelMaker instance = new PanelIdPanelMaker();
    
    Panel findPanel(PanelList panelList, Component component, long panelDefIdIgnored) throws PelteRoException
    {
        // A panel found by this id is marked not deleted, so it stays in the list.
        Panel panel = panelList.getPanelById(component.getPanelId());
        if (panel != null)
        {
            panel.setDeleted(false);
        }
        return panel;
    }
    
    long generatePanelId(Component component, PPanelClient panelClient, Transaction trans)
        throws PelteRoException
    {
        return component.getPanelId();
    }
}
