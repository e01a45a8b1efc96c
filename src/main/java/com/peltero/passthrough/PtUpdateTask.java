/*
 * When processed, copies the parent session's pass-through response into a field so getResponse
 * can hand it out; purge drops it again.
 */
package com.peltero.passthrough;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.SequencingTask;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.PKResponse;

import java.util.HashMap;

public class PtUpdateTask extends SequencingTask {

    private PKResponse response = null;

    public PtUpdateTask (BlackBoard b) {
        super (b);
    }
    
    public Object process (Object o, SemanticStack ss) throws PelteRoException {
        response = parentBlackBoard.getParentSession().getPtResponse();  

        return null;
    }
    
    /**
     * Null before process has run and after purge.
     */
    public PKResponse getResponse() {
        return response;
    }

    public void purge(HashMap retainedLists) throws PelteRoException {
        response = null;
    }
}
