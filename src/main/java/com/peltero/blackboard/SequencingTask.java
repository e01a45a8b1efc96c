/*
 * Adapts a Task so subclasses process only the plain input object: the Input is unwrapped and the
 * returned object is wrapped in a SequencingResult.
 */
package com.peltero.blackboard;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;

public abstract class SequencingTask extends Task {
	public SequencingTask(BlackBoard b) {
		super(b);
	}
	public Result process(Input toProcess, Link link, SemanticStack ss) throws PelteRoException {
		return new SequencingResult(process(toProcess.getObject(), ss));
	}
	public abstract Object process(Object toProcess, SemanticStack ss) throws PelteRoException;
}
