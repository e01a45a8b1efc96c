/*
 * Finds or names a panel by the component's order id, so the panel shares the order's id. The
 * shared instance lets callers use it without creating new objects. The panel definition id passed
 * to findPanel plays no part in the lookup.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.persistencemodel.PPanelClient;
import com.peltero.repository.Transaction;

class OrderIdPanelMaker extends PanelMaker
{
    static OrderIdPanelMaker instance = new OrderIdPanelMaker();
    
    Panel findPanel(PanelList panelList, Component component, long panelDefIdIgnored) throws PelteRoException
    {
        // A panel found here is marked not deleted again, so a panel flagged for deletion is kept
        // when a component still points at its order.
        Panel panel = panelList.getPanelById(component.getOrderId());
        if (panel != null)
        {
            panel.setDeleted(false);
        }
        return panel;
    }
    
    long generatePanelId(Component component, PPanelClient panelClient, Transaction trans)
        throws PelteRoException
    {
        return component.getOrderId();
    }
}
