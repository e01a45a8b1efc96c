package com.peltero.blackboard;

import com.peltero.central.PelteRoException;

/**
 * Blocks only itself and ignores its preconditions. Its output survives purges unless forced.
 */
public class SequencingLink extends NonListSpecificLink implements Cloneable, Comparable {
	SequencingLink(Task s, Chain c) {
		super(s, c);
	}
	/**
		A sequencing link blocks only itself, until it is completed.
	*/
	public Link blockingLink() throws PelteRoException {
		if (!isComplete())
			return this;
		else
			return null;
	}	
	// Output is only purged when forced
	public void purgeOutput(boolean force) {
		if (force) {
			output = null;
			purged = true;
		}
	}

}
