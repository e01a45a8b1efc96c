/*
 * Pairs a component status with the panel status it maps to, each held as an id and a name. Both
 * id getters throw unless the id is positive. setComponentStatusId enforces the same rule on
 * write, but setPanelStatusId stores any value, so a non-positive panel status id is caught only
 * when it is read. COMPARATOR_NAME orders mappings by component status name, ignoring case,
 * through PKUtils.safeCompareIgnoreCase.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

public class ComponentToPanelStatus extends PKSyncObject {
		
	private String PanelStatusName;	
	
	private String ComponentStatusName;
	
	private long ComponentStatusId;		
	
	private long PanelStatusId;


	public long getComponentStatusId()  throws PelteRoInvalidIdException {
	    if (ComponentStatusId > 0)
			return ComponentStatusId;
		else
		    throw new PelteRoInvalidIdException("ComponentToPanelStatus: Invalid Component Status Id");		
	}	
	
	public String getComponentStatusName() {
		return ComponentStatusName;
	}

	
	public long getPanelStatusId()  throws PelteRoInvalidIdException {
			if (PanelStatusId > 0)
				return PanelStatusId;
			else
			    throw new PelteRoInvalidIdException("ComponentToPanelStatus: Invalid Panel Status Id");				
	}
	
	public String getPanelStatusName() {
		return PanelStatusName;
	}
	

	public void setComponentStatusId(long newComponentStatusId) throws PelteRoInvalidIdException {
		if (newComponentStatusId > 0) {
			ComponentStatusId = newComponentStatusId;
		} else {
		    throw new PelteRoInvalidIdException("ComponentToPanelStatus: ComponentStatusId must be >0");
		}
	}	
	
	public void setComponentStatusName(String newComponentStatusName) {
		ComponentStatusName = newComponentStatusName;
	}	
	
	/**
	 * Any value is accepted here, and the positive check happens only in getPanelStatusId.
	 */
	public void setPanelStatusId(long newPanelStatusId) {
		PanelStatusId = newPanelStatusId;
	}
	
	
	public void setPanelStatusName(String newPanelStatusName) {
		PanelStatusName = newPanelStatusName;
	}
	

	public static final Comparator COMPARATOR_NAME = new Comparator() {
					public int compare(Object o1, Object o2) {
						return PKUtils.safeCompareIgnoreCase(((ComponentToPanelStatus)o1).getComponentStatusName(),
						        ((ComponentToPanelStatus)o2).getComponentStatusName());
					}
	};
}
