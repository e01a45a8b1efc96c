/*
 * Holds the component definitions of a panel, plus a category and a flag for building the panel
 * name from its components. The component methods forward to the generic definition-set
 * superclass; the getter casts that superclass's list to ComponentDefinitionList.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

import java.util.ArrayList;

public class PanelDefinition extends PKClinicalEventSetDefinition {
   
    private String category;

	/**
	 * Chooses the list type that stores this panel's definitions; getComponentDefinitionList casts
	 * to ComponentDefinitionList, so another type here would make that cast fail.
	 */
	protected PKClinicalEventSetDefinitionList generateDefinitionList() {
		return new ComponentDefinitionList();
	}

    public String getCategory() {
        return this.category;
    }
    
    /**
     * Stores any value, null included.
     */
    public void setCategory(String newCategory) throws PelteRoIllegalArgumentException {
        this.category = newCategory;
    }
    
    public long[] getComponentDefinitionIdsArray() throws PelteRoException {
    	return super.getDefinitionIdsArray();
    }

    public ComponentDefinitionList getComponentDefinitionList() {
        return (ComponentDefinitionList) super.getDefinitionList();
    }

    public ArrayList getComponentDefinitions() {
        return this.getComponentDefinitionList().toArrayList();
    }

    public void setComponentDefinition(ComponentDefinition compdef) throws PelteRoException {
    	super.setDefinition(compdef);
    }

    public String toString() {
        return "PanelDefinition with " + super.toString() + " Category: " + this.category;
    }

    // this flag is set at runtime
    private boolean generatePanelNameFromComponents = false;
    
    public boolean getGeneratePanelNameFromComponents() {
    	return generatePanelNameFromComponents;
    }
    
    /**
     * Package-private, so only datamodel code, such as PanelDefinitionList.applyBizLogic, can set
     * the flag.
     */
    void setGeneratePanelNameFromComponents(boolean n) {
    	generatePanelNameFromComponents = n;
    }
    
}
