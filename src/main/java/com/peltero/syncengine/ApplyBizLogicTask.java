/*
 * Applies business logic to one incoming PKList as a blackboard task. process wraps the list in a
 * PKLists and takes the lists assembled so far from the parent blackboard's AssembleTask. It
 * passes both to applyBizLogic, whose result holds every list it applied.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.Task;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class ApplyBizLogicTask extends UpdateTask {

    public ApplyBizLogicTask(Transaction trans, Session session) 
            throws PelteRoException {
        super(trans, session);
    }
    
    public ApplyBizLogicTask(BlackBoard b) throws PelteRoException {
        super(b);
    }
    
    public Task.Result process(Task.Input toProcess, Link link, 
            SemanticStack ss) throws PelteRoException {
        PKList list = (PKList)toProcess.getObject();
        PKLists lists = new PKLists();
        lists.insertList(list);
        
        AssembleTask t = null;
        Task.PKListsResult results = null;

        // getAssembledSoFar copies the shared lists while holding their lock, the same lock
        // assembly takes when inserting into them.
        t = (AssembleTask)parentBlackBoard.getTask(AssembleTask.class);
        results = applyBizLogic(lists, t.getAssembledSoFar(), ss);
        
        return results;
    }
    
    /**
     * Applies the business logic of each list, in turn, against the 
     * assembled data and the lists applied so far.
     */
    Task.PKListsResult applyBizLogic(PKLists pkLists, 
            PKLists assembled, SemanticStack ss) throws PelteRoException {
        PKLists applied = new PKLists();
        for (Iterator i = pkLists.iterator(); i.hasNext();) {
            PKList list = (PKList)i.next();
            // Inserting before applying lets each list see itself and every earlier list in
            // applied; a failure is rethrown with the list's class, and its semantic stack entry
            // is left unended.
            applied.insertList(list);
            
            try {
                SemanticStack ssPointer = ss.start("Apply Business Logic to " + list);
                list.applyBizLogic(trans, session, assembled, applied, ssPointer);
                ssPointer.end();
            } catch (PelteRoException e) {
                throw new PelteRoException(
                        "Trouble apply biz logic to " + list.getAllowedClass()
                        + "\n", e);
            }
        }
        
        return new Task.PKListsResult(applied);
    }
}
