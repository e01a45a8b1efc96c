/*
 * When processed, follows the blackboard's pre-submit link to its PreSubmitTask and runs that
 * task's handler registered under the PtObject class name. The handler runs in the current thread,
 * inside a "Passthrough Processing" semantic stack entry. The task keeps no state, so purge has
 * nothing to release.
 */
package com.peltero.passthrough;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.NonListSpecificLink;
import com.peltero.blackboard.SequencingTask;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.submit.PreSubmitTask;
import com.peltero.submit.SubmitHandler;

import java.util.HashMap;

public class PtSubmitTask extends SequencingTask {

    /**
     * Key into the pre-submit handler map.
     */
    public static final String PTOBJECT_HANDLER_NAME = "com.peltero.datamodel.PtObject";

    public PtSubmitTask (BlackBoard b) {
        super (b);
    }
    
    public Object process (Object o, SemanticStack ss) throws PelteRoException {
        SemanticStack ssPointer = ss.start ("Passthrough Processing");
        try {
        long startTime = System.currentTimeMillis();

	NonListSpecificLink preSubmitLink = parentBlackBoard.getPreSubmitLink();
        // A missing link, handler map or handler makes processing a silent no-op.
        if (preSubmitLink != null) {	
            HashMap handlers = ((PreSubmitTask)preSubmitLink.getTask()).getHandlers();

            if (handlers != null) {
                SubmitHandler ptHandler = (SubmitHandler) handlers.get(PTOBJECT_HANDLER_NAME);
                if (ptHandler != null) {
                    ptHandler.runInCurrentThread (ssPointer);
                }
            }
        }
        
        } finally {
        // Ending in finally closes the stack entry even when the handler throws.
        ssPointer.end();
        }
        return null;
    }

    public void purge(HashMap retainedLists) throws PelteRoException {

    }

}
