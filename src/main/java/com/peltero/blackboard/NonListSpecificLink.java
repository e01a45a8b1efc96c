/*
 * Represents a chain step not tied to one list. List accessors and link-level preconditions throw
 * IllegalArgumentException, so its dependencies come only from whole tasks, which are resolved
 * across chains.
 */
package com.peltero.blackboard;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;

public class NonListSpecificLink extends Link implements Cloneable, Comparable {
	// Link with no list attached to it..  
	NonListSpecificLink(Task s, Chain c) {
		super(s,c);
	}
	
	public PKList getList() {
		throw new IllegalArgumentException("Can't get a list from a NonListSpecificLinks: " + this);
	}
	public Class getListType() {
		throw new IllegalArgumentException("Can't get a list from a NonListSpecificLinks: " + this);
	}
	
	void setList(PKList ps) {
		throw new IllegalArgumentException("Can't get a list from a NonListSpecificLinks: " + this);
	}
	
	void addPrecondition(Link l) throws PelteRoException {
		throw new IllegalArgumentException("NonListSpecificLinks can only have entire tasks added as preconditions.");
	}
	public void addPreconditionLink(Class task, Class link) throws PelteRoException {
		throw new IllegalArgumentException("NonListSpecificLinks can only have entire tasks added as preconditions.");
	}
	/**
	 * PreconditionSet.activateLinks tests for this type before calling getListType, so these task
	 * preconditions search every chain, its own included, without reaching the throwing accessor.
	 */
	public void addPreconditionTask(Class task) throws PelteRoException {
		preconditionSet.addTask(task);
	}
}
