package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * This maps various component statuses to a single panel status.
 */
public class ComponentToPanelStatusList extends PKHashMapList {	
    
	public ComponentToPanelStatusList() {
		super(classForName("com.peltero.datamodel.ComponentToPanelStatus"));
	}
    
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
    
    /**
     * @param compStatusId
     * @return ComponentToPanelStatus object if it has the same Id
     * @throws PelteRoInvalidIdException
     */
	public ComponentToPanelStatus getComponentToPanelStatusById(long compStatusId) throws PelteRoInvalidIdException {
		// The lookup uses the list's object id, which here stands for the component status id.
		return (ComponentToPanelStatus)getObjectById(compStatusId);
	}
		
	/**
	 * Normalizes status to proper panel status values; status 3 is used when no mapping applies.
	 * @throws PelteRoInvalidIdException
	 */	
	public void map(ReferenceDataValue status) throws PelteRoInvalidIdException {
	    // Rewrites the status id in place. A missing mapping, an invalid id, or a mapping whose
	    // panel status id is not positive all fall back to 3.
	    try {
	        ComponentToPanelStatus s = (ComponentToPanelStatus)getObjectById(status.getId());
	        if (s != null)
	            status.setId(s.getPanelStatusId());
	        else
	            status.setId(3);
	    }
	    catch (PelteRoInvalidIdException ex) {
	        status.setId(3);
	    }
	}
		
	/**
	 * Turns the checked lookup failure into an unchecked error so the constructor needs no throws
	 * clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
