/*
 * Keeps clinical event definitions in a list, plus an index from each event code to the id of the
 * definition that carries it. The typed add stores the definition through the parent list and then
 * records its codes, so the index is filled in the same call that grows the list. getDefinitionId
 * reads that index.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.HashMap;
import java.util.Iterator;

public class PKClinicalEventDefinitionList extends PKClinicalEventSetDefinitionList {
	
	// maps each event code to the id of the definition that owns it
	private HashMap eventCodeMap = new HashMap();
	
	
	public PKClinicalEventDefinitionList() {
		super(PKClinicalEventDefinition.class);
	}

	protected PKClinicalEventDefinitionList(Class clazz) {
		super(clazz);
	}

	/**
	 * The copy gets a new map with the same code-to-id entries, so codes added to either list
	 * afterwards do not show up in the other.
	 */
	public Object clone() throws CloneNotSupportedException {
		PKClinicalEventDefinitionList dolly = (PKClinicalEventDefinitionList) super.clone();
		HashMap dollyECM = new HashMap();
		Iterator i = this.eventCodeMap.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			Object value = eventCodeMap.get(key);
			dollyECM.put(key,value);
		}
		dolly.eventCodeMap = dollyECM ;
		return dolly;
	}

	public void add(PKClinicalEventDefinition def) throws PelteRoException
	{
	    super.add(def);
	    addEventCodes(def);
	}

	public void add(PKSyncObject def) throws PelteRoException
	{
	    // Callers holding only a PKSyncObject are routed through the typed add, so their event
	    // codes are indexed too; any other type throws ClassCastException.
	    add((PKClinicalEventDefinition) def);
	}

	protected void addEventCodes(PKClinicalEventDefinition def) throws PelteRoInvalidIdException
	{
	    Iterator iter = def.getEventCodes().iterator();
	    while(iter.hasNext()) 
		{
	        // Because of HashMap.put, a code carried by two definitions maps to whichever was
	        // added last.
	        eventCodeMap.put(iter.next(), new Long(def.getId()));
	    }
	}

	public Long getDefinitionId(EventCode eventCode) throws PelteRoInvalidIdException
	{
	    // Returns null both for a null code and for a code that no added definition carried.
	    return (eventCode == null) ? null : (Long) eventCodeMap.get(eventCode);
	}
}
