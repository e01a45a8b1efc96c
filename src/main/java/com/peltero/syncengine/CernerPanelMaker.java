/*
 * Places components from the Cerner source into panels. New panels get ids from the panel client's
 * default generator. findPanel first tries the panel the component already names, accepting it
 * only when definition, clinical time and patient all match; otherwise it scans the list for a
 * panel with that same key which does not yet hold a component of the same definition.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelList;
import com.peltero.persistencemodel.PPanelClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

class CernerPanelMaker extends PanelMaker 
{
    /**
     * One shared instance, created when the class loads.
     */
    static CernerPanelMaker instance = new CernerPanelMaker();
    
    long generatePanelId( Component component, PPanelClient panelClient, Transaction trans ) 
            throws PelteRoException 
    {
        // use default id generator
        return panelClient.getUniqueId(trans);
    }
    
    Panel findPanel( PanelList panelList, Component component, long panelDefId ) throws PelteRoException 
    {
        Panel panel = null;
        long panelId = 0;
        try {
            // An invalid panel id is ignored; panelId stays 0, so the direct lookup is skipped and
            // the scan runs.
            panelId = component.getPanelId();
        }
        catch (PelteRoInvalidIdException e)
        { 
        }

        Panel foundPanel = null;
        if  ( panelId > 0 )
            foundPanel = panelList.getPanelById(panelId);

        // Times are compared as milliseconds, so two Date objects for the same instant match.
        if  ( foundPanel != null &&
              foundPanel.getPanelDefinitionId() == panelDefId &&
              foundPanel.getClinicalSignificantTime().getTime() == component.getClinicalSignificantTime().getTime() &&
              foundPanel.getPatientId() == component.getPatientId())
        {
            // Reusing the referenced panel clears both its deleted and changed flags.
            panel = foundPanel;
            panel.setDeleted(false);
            panel.setChanged(false);
        }
        else
        {
            Iterator   iter = panelList.iterator();
            Panel      existing  = null;
            while (iter.hasNext()) {
                existing = (Panel) iter.next();
                
                // Example: if a panel matching on definition, time and patient already holds a
                // component of definition 12, a new definition 12 component skips it and the scan
                // goes on to the next matching panel.
                if ( existing.getPanelDefinitionId() == panelDefId &&
                     existing.getClinicalSignificantTime().getTime() == component.getClinicalSignificantTime().getTime() &&
                     existing.getPatientId() == component.getPatientId()) 
                {
                    // check that the panel does not already contain the component
                    ComponentList compList = existing.getComponentList();
                    Iterator      compiter = compList.iterator();
                    boolean       alreadyInPanel = false;
                    while ( compiter.hasNext()) {
                        Component existcomp = (Component) compiter.next();
                        if (existcomp.getComponentDefinitionId() == component.getComponentDefinitionId()) {
                            alreadyInPanel = true;
                            break;
                        }
                    }
                    
                    if (!alreadyInPanel) {
                        existing.setDeleted( false );
                        // The component, not the panel, is flagged changed when it joins an
                        // existing panel.
                        component.setChanged(true);
                        // found!
                        return existing;
                    }
                }
            }
        }
        
        // Null when neither the referenced panel nor the scan yields a match.
        return panel;
    }
}
