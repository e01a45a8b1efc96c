package com.peltero.submit;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.Task;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

import java.util.HashMap;

/**
 * Reads a single PKList and runs the SubmitHandler registered for the list's
 * allowed class in the current thread.
 */
public class SubmitTask extends Task {
	public SubmitTask(final BlackBoard b) {
		super(b);

		// Set the importance for the queue.
		setImportance(100);
	}

	/**
	 * The handler is looked up by the list's allowed class name. With no handler the list is
	 * returned unprocessed.
	 */
	public Result process(final Input toProcess, final Link link,
			final SemanticStack ss) throws PelteRoException {
		final PKList l = (PKList) toProcess.getObject();

		// Get the processor
		final HashMap handlers = ((PreSubmitTask) parentBlackBoard
				.getPreSubmitLink().getTask()).getHandlers();
		// The handlers are registered in PreSubmitTask, keyed by class name.
		final SubmitHandler listHandler = (SubmitHandler) handlers.get(
                l.getAllowedClass().getName());

		// Submit, finally!
		if (listHandler != null) {
			try {
				listHandler.setSemanticStack(ss);
				listHandler.setThread(Thread.currentThread());
				listHandler.sortRequests();
				listHandler.runWithException();
			} finally {
				listHandler.addRequestsToUpdateState();
				listHandler.shutdown();
			}
		}

		return new Task.PKListsResult(l);
	}

	public synchronized void purge(final HashMap retainLists)
			throws PelteRoException {
	}
}
