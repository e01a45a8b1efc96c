/*
 * Abstract base for blackboard tasks, holding a transaction, session, log and user for subclasses.
 * Both constructors end in setup, which takes the log and user from the session, so the session
 * must not be null. purge drops all four references only when no lists are to be retained.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Task;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;

import java.util.HashMap;

public abstract class UpdateTask extends Task {

    protected Transaction trans;
    protected Session session;
    protected Log log;
    protected User user;

    public UpdateTask(Transaction trans, Session session) throws PelteRoException {
        // No blackboard is attached; the transaction and session come from the caller.
        super(null);
        setup(trans, session);
    }

    public UpdateTask(BlackBoard blackBoard) throws PelteRoException {
        super(blackBoard);
        // Both the transaction and the session are taken from the blackboard's parent session.
        setup(blackBoard.getParentSession().getUpdateTransaction(), blackBoard.getParentSession());
    }

    protected void setup(Transaction trans, Session session) throws PelteRoException {
        this.session = session;
        this.trans = trans;
    	log = this.session.getLog();
    	user = this.session.getUser();
    }

    /**
     * A non-empty retainLists leaves every field unchanged, and a null map throws
     * NullPointerException.
     */
    public synchronized void purge(HashMap retainLists) throws PelteRoException {
        if (retainLists.size() == 0) {
            session = null;
            trans = null;
            log = null;
            user = null;
            return;
        }
    }
}  // of class UpdateTask
