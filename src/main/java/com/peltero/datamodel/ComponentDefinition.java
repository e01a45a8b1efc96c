/*
 * Describes one kind of component, keeping its panel definition link in the inherited sync parent
 * id and carrying an alternate id.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class ComponentDefinition extends PKClinicalEventDefinition {
	
	private long alternateId;
	
	/**
	 * Reads the sync parent id and throws unless it is positive, so a definition not yet linked to
	 * a panel fails here.
	 */
	public long getPanelDefinitionId() throws PelteRoInvalidIdException {
	    long paneldefId = getSyncParentId();
		if (paneldefId > 0) {
			return paneldefId;
        }
		throw new PelteRoInvalidIdException(paneldefId + " ComponentDefinition.getPanelDefinitionId: PanelDefinitionId must be >0 ");
	}

	/**
	 * The same positive-only rule as the getter, so any value stored here can be read back without
	 * an exception.
	 */
	public void setPanelDefinitionId(long newPanelDefinitionId) throws PelteRoInvalidIdException {
		if (newPanelDefinitionId > 0) {
			setSyncParentId(newPanelDefinitionId);
		} else {
			throw new PelteRoInvalidIdException(newPanelDefinitionId
				+" ComponentDefinition.setPanelDefinitionId: PanelDefinitionId must be >0");
		}
	}

	/**
	 * Prints the raw sync parent id, so a definition with no panel link still prints instead of
	 * throwing.
	 */
	public String toString() {
		return 
		"ComponentDefinition with: " + super.toString()
		+ " AbbrevName: " + getAbbrevName()
		+ " EventCodes: " + getEventCodes()
		+ " Name: " + getName()
		+ " PanelDefinitionId: " + getSyncParentId()
		+ " SortOrder: " + getSortOrder();
	}
	/**
	 * @param alternateId The alternateId to set.
	 */
	public void setAlternateId(long alternateId) {
		this.alternateId = alternateId;
	}
	/**
	 * @return Returns the alternateId.
	 */
	public long getAlternateId() {
		return alternateId;
	}
}
