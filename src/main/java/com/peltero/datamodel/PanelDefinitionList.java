package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.repository.Transaction;
import com.peltero.syncengine.ApplyBizLogicTask;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.Iterator;

/**
 * Manages a <CODE>HashMap</CODE> of PanelDefinition instances (as Objects).
 * This is a specialized PKSyncObjectList class that performs type checking.
 */
public class PanelDefinitionList extends PKHashMapList {
    /**
     * Class Constructor.
     */
    public PanelDefinitionList() {
        // The element class is passed so the base list can type-check entries as PanelDefinition.
        super(PanelDefinition.class);
    }

    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }
    
    
  
    /**
     * Specialized method that returns a specific PanelDefinition contained in
     * this list by Id.
     * <p>
     * 
     * @param Id
     *            PanelDefinition's Id.
     * @return PanelDefinition if it exists, null otherwise.
     */
    public PanelDefinition getPanelDefinitionById(final long Id) throws PelteRoInvalidIdException {
        return (PanelDefinition) this.getObjectById(Id);
    }

    /**
     * Specialized method that returns a specific PanelDefinition contained in
     * this list by abbreviated name.
     * <p>
     * 
     * @param abbrevname
     *            PanelDefinition's abbreviated name.
     * @return PanelDefinition if it exists, null otherwise.
     */
    public PanelDefinition getPanelDefinitionByAbbrevName(final String abbrevname)
            throws PelteRoIllegalArgumentException {
        // A null name throws, and a name with no match returns null. The first match in iteration
        // order wins.
        if (abbrevname != null && abbrevname != "") {
            PanelDefinition paneldef;
            Iterator iter = this.iterator();

            while (iter.hasNext()) {
                paneldef = (PanelDefinition) iter.next();

                if (paneldef.getAbbrevName().equals(abbrevname) == true) {
                    return paneldef;
                }
            }
        } else {
            throw new PelteRoIllegalArgumentException(
                    "PanelDefinitionList.getPanelDefinitionByAbbrevName: abbrevname is null or empty");
        }

        return null;
    }

    /**
     * Specialized method that returns a specific PanelDefinition contained in
     * this list by name.
     * <p>
     * 
     * @param name
     *            PanelDefinition's name.
     * @return PanelDefinition if it exists, null otherwise.
     */
    public PanelDefinition getPanelDefinitionByName(final String name) throws PelteRoIllegalArgumentException {
        // A null name throws, and a name with no match returns null. The first match in iteration
        // order wins.
        if (name != null && name != "") {
            PanelDefinition paneldef;
            Iterator iter = this.iterator();

            while (iter.hasNext()) {
                paneldef = (PanelDefinition) iter.next();

                if (paneldef.getName().equals(name) == true) {
                    return paneldef;
                }
            }
        } else {
            throw new PelteRoIllegalArgumentException(
                    "PanelDefinitionList.getPanelDefinitionByName: name is null or empty");
        }

        return null;
    }

    public PanelDefinition getPanelDefinitionByCategoryAndName(final String category, final String name)
            throws PelteRoException {
        // Name and category must both match exactly, using case-sensitive String.equals.
        return (PanelDefinition) this.getMatchObject(new PKSyncObjectList.Match() {

            public boolean match(PKSyncObject obj) {
                return ((PanelDefinition) obj).getName().equals(name)
                && ((PanelDefinition) obj).getCategory().equals(category);
            }
        });
        
    }
 
	/**
	 * For each panel from an order, attaches to its panel definition every component definition
	 * that its components use and the definition still lacks.
	 */
	public void applyBizLogic(Transaction trans,
			Session session,
			PKLists assembled,
			PKLists applied,
			SemanticStack ss)
	throws PelteRoException {
		
		// The session must be a SyncSession. Both lists are outputs of ApplyBizLogicTask on the
		// blackboard, and the panel list is required, as the assertion below enforces.
		PanelList panelList = (PanelList)((SyncSession) session).getBlackBoard().getOutputNoException(ApplyBizLogicTask.class,PanelList.class);
		ComponentDefinitionList compDefList = (ComponentDefinitionList)((SyncSession) session).getBlackBoard().getOutputNoException(ApplyBizLogicTask.class, ComponentDefinitionList.class);
		Logic.assertTrue(null != panelList);
        
        // flag the panel definitions whose name matches the configured generic panel label
        String genericName = Configuration.AppLabKeeperOverrideGenericPanelLabel.getValue();
        // The flag is applied only when a generic label is configured, and it matches on either
        // name or abbreviation. This loop only sets the flag and never clears it.
        if (null != genericName) {
        	Iterator iter = iterator();
        	while (iter.hasNext()) {
        		PanelDefinition pdef = (PanelDefinition) iter.next();
        		if (genericName.equals(pdef.getName()) || genericName.equals(pdef.getAbbrevName())) {
        			pdef.setGeneratePanelNameFromComponents(true);
        		}
        	}
        }
        
		Iterator iter = panelList.iterator();
		while (iter.hasNext()) {
			Panel panel = (Panel) iter.next();
			
      if (panel.getOrderId() == 0) {
        continue;
      }
			// This throws when the panel has neither a resolved definition nor a definition id.
			PanelDefinition panelDef = getPanelDefinitionById(panel.getPanelDefinitionId());

			// get iterator over components
			Iterator i = panel.getComponentList().iterator();
			while (i.hasNext()) {
				Component comp = (Component) i.next();
				
				// Definitions come from the assembled list, not from the panel definition, so one
				// known there but not yet on the panel can be attached below.
				ComponentDefinition compDef = compDefList.getComponentDefinitionById(comp.getComponentDefinitionId());
				
				Logic.assertTrue(compDef != null, "component def not found");
				// add to panel, if necessary
				if (null == panelDef.getComponentDefinitionList().getComponentDefinitionById(compDef.getId())) {
					panelDef.setComponentDefinition(compDef);
				}
			}
		}
		
	}

}
