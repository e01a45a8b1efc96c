/*
 * Represents a chain step that belongs to no single list. List access and link-level preconditions
 * throw IllegalArgumentException, so only whole tasks may be preconditions, and blocking depends
 * only on the link's own completion.
 */
package com.peltero.blackboard;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;

public class MultiListLink extends Link implements Cloneable, Comparable {
// Link with no list attached to it..  
	MultiListLink(Task s, Chain c) {
		super(s,c);
	}
	public PKList getList() {
		throw new IllegalArgumentException("Can't get a list from a MultiListLink: " + this);
	}
	public Class getListType() {
		throw new IllegalArgumentException("Can't get a list from a MultiListLink: " + this);
	}
	
	void setList(PKList ps) {
		throw new IllegalArgumentException("Can't get a list from a MultiListLink: " + this);
	}
	
	void addPrecondition(Link l) throws PelteRoException {
		throw new IllegalArgumentException("MultiListLinks can only have entire tasks added as preconditions.");
	}
	public void addPreconditionLink(Class task, Class link) throws PelteRoException {
		throw new IllegalArgumentException("MultiListLinks can only have entire tasks added as preconditions.");
	}
	public void addPreconditionTask(Class task) throws PelteRoException {
		preconditionSet.addTask(task);
	}

	/**
	 * Preconditions are not consulted here. While incomplete it blocks itself, which
	 * Link.setOutput accepts as the self-block case and so still marks it complete; once complete,
	 * nothing blocks it.
	 */
	public Link blockingLink() throws PelteRoException {
		// If not completed, return myself to defer execution; if completed, nothing blocks it
		if (!isComplete())
			return this;
		else
			return null;
	}	
}
