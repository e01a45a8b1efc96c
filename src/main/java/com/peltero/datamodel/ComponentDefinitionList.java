/*
 * Collects ComponentDefinition objects and offers lookups by panel definition id, event code,
 * abbreviated name, name and id. Each scanning lookup walks the list in iteration order and
 * returns the first match, or null when nothing matches. getComponentDefinitionList gathers every
 * match into a new list instead. getPanelDefinitionId chains findEventSetByEventCode to the panel
 * link of the definition it finds.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.ArrayList;
import java.util.Iterator;

public class ComponentDefinitionList extends PKClinicalEventDefinitionList {

	public ComponentDefinitionList() {
		// Passes the element class to the base list, and a missing class surfaces as
		// NoClassDefFoundError.
		super(classForName("com.peltero.datamodel.ComponentDefinition"));
	}
     
        
    /**
     * @param panelDefId PanelDefinition Id to match.
     * @return ComponentDefinitionList of all ComponentDefinitions that have same definitionId as PanelDefinition.
     */
	public ComponentDefinitionList getComponentDefinitionList(long panelDefId) throws PelteRoException {
		// A non-positive id is rejected up front. Each definition's own getPanelDefinitionId
		// throws when its link is not positive, so a single unlinked definition makes the whole
		// call fail rather than being skipped.
		if (panelDefId <= 0)
			throw new PelteRoInvalidIdException("ComponentDefinitionList.getComponentDefinitionList: PanelDefinitionId must be >0");

		Iterator iter = iterator();
		ComponentDefinitionList compdeflist = new ComponentDefinitionList();
		while (iter.hasNext()) {
			ComponentDefinition compdef = (ComponentDefinition) iter.next();
			if (compdef.getPanelDefinitionId() == panelDefId)
				compdeflist.add(compdef);
		}
		return compdeflist;
	}
	

	/**
	 * Throws both for a null event code and when no definition lists the code. Otherwise it
	 * returns the panel link of the first matching definition, which itself throws if that link is
	 * not positive.
	 */
	public long getPanelDefinitionId(EventCode eventcode) throws PelteRoInvalidIdException {
		if (eventcode != null) {
		    ComponentDefinition compdef = findEventSetByEventCode(eventcode);
			if (compdef == null)
				throw new PelteRoInvalidIdException("ComponentDefinitionList.getPanelDefinitionId: no ComponentDefinition lists the EventCode");
			return compdef.getPanelDefinitionId();
		}
		throw new PelteRoInvalidIdException("ComponentDefinitionList.getPanelDefinitionId: EventCode must be >=0");
	}

	/**
	 * @param abbrevname
	 * @return ComponentDefinition if it has an abbrevname that matches
	 * @throws PelteRoIllegalArgumentException
	 */
	public ComponentDefinition getComponentDefinitionByAbbrevName(String abbrevname) throws PelteRoIllegalArgumentException {
		if ((abbrevname == null) || (abbrevname == "")) {
			throw new PelteRoIllegalArgumentException("ComponentDefinitionList.getComponentDefinitionByAbbrevName: abbrevname is null or empty");
		}

		// The match is exact and case-sensitive, and the first hit in iteration order wins.
		Iterator iter = iterator();
		while (iter.hasNext()) {
			ComponentDefinition compdef = (ComponentDefinition) iter.next();
			if (compdef.getAbbrevName().equals(abbrevname)) {
				return compdef;
			}
		}
		return null;
	}

	/**
	 * @param name
	 * @return ComponentDefinition if it has a name that matches
	 */
	public ComponentDefinition getComponentDefinitionByName(String name) throws PelteRoIllegalArgumentException {
		if ((name == null) || (name == "")) {
			throw new PelteRoIllegalArgumentException("ComponentDefinitionList.getComponentDefinitionByName: name is null or empty");
		}

		// The match is exact and case-sensitive, and the first hit in iteration order wins.
		Iterator iter = iterator();
		while (iter.hasNext()) {
			ComponentDefinition compdef = (ComponentDefinition) iter.next();
			if (compdef.getName().equals(name)) {
				return compdef;
			}
		}
		return null;
	}

    /**
     * @param id ComponentDefinition id to match.
     * @return ComponentDefinition if found in the list
     * @throws PelteRoInvalidIdException
     */
	public ComponentDefinition getComponentDefinitionById(long id) throws PelteRoInvalidIdException {
		return (ComponentDefinition) getObjectById(id);
	}

    public ArrayList toSortedArray() {
        // Orders by the name comparator defined on PKClinicalEventSetDefinition.
        return toSortedArray(PKClinicalEventSetDefinition.COMPARATOR_NAME);
    }

    
    /**
     * Returns the first definition, in iteration order, whose event codes include the given code,
     * or null if none does.
     */
    public ComponentDefinition findEventSetByEventCode(EventCode eventCode) {
        Iterator iter = iterator();
        while (iter.hasNext()) {
        	ComponentDefinition eventSet = (ComponentDefinition)iter.next();
            if (eventSet.isInEventCodes(eventCode)) {
                return eventSet;
            }
        }
        return null;
    }

	/**
	 * Turns the checked ClassNotFoundException into an Error, so the constructor can call it
	 * inside its super call without declaring the exception.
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
