/*
 * Keeps an ordered list of EventCodes beside the inherited definition data and answers membership
 * checks against it.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

import java.util.ArrayList;
import java.util.Iterator;

/** EventCode constraint layer on PKClinicalEvent.
  Use methods like isInEventCodes(EventCode) to
  check membership of an event code.
 */
public class PKClinicalEventDefinition extends PKClinicalEventSetDefinition{
	private ArrayList eventCodes;
	
	public PKClinicalEventDefinition(){
		eventCodes = new ArrayList();
	}
	
	protected PKClinicalEventSetDefinitionList generateDefinitionList(){
		//not implemented
		return (PKClinicalEventSetDefinitionList) null;
	}
	
	/**
	 * The copy gets its own list, so adding a code to one definition does not change the other,
	 * but both lists hold the same EventCode objects.
	 */
	public Object clone() throws CloneNotSupportedException {
		PKClinicalEventDefinition dolly = (PKClinicalEventDefinition) super.clone();
		ArrayList dollyEC = new ArrayList();
		for( Iterator i = eventCodes.iterator(); i.hasNext(); ){
			Object ec = i.next();
			dollyEC.add(ec);
		}
		dolly.eventCodes = dollyEC;
		return dolly;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it change this definition.
	 */
	public ArrayList getEventCodes(){
		return eventCodes;		
	}
	
	/**
	 * Stores the given list itself, so the caller's later edits to that list show up here.
	 */
	public void setEventCodes(ArrayList netEventCodes){
		eventCodes = netEventCodes;
	}
	
	public final void addEventCode(EventCode ec) throws PelteRoInvalidIdException {
		if(ec == null) throw new PelteRoInvalidIdException("ComponentDefinition.addEventCode: EventCode must be non null");
		eventCodes.add(ec);
	}
	
	public boolean isInEventCodes(EventCode ec){
		//membership is decided by EventCode.equals()
		int i = eventCodes.indexOf(ec);
		return (i >= 0);
	}
}
