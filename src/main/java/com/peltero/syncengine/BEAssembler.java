/*
 * Fetches sync changes by running five tasks in a fixed order: retrieve IDs, retrieve changes,
 * assemble objects, apply business logic, and submit the business-logic changes. Each stage's
 * result is cast to the result type the next stage expects and converted into that stage's input.
 * Each stage is timed on a SemanticStack, and only the first two durations are logged. The
 * constructor prepares translators for two backends and registers a list set under each of three
 * keys. The static helpers compare two PKLists by membership, with or without their deleted
 * objects.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.Task;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoLogException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEAssembler {

    private Session session;
    private Transaction trans;
    private Log log;
    private User user;
    private BEXlaterPersist beXlaterPersist;
    private BEXlaterCerner beXlaterCerner;
    private BELists beLists;
    private SyncEngineCache syncEngineCache;
    /**
     * Keys for the list sets registered in beLists; BEAttentionHandler looks up the same
     * "PERSISTENT" literal through the BELists it is given.
     */
    private static final String CERNER_BACKEND = "CERNER";
    private static final String CERNER_CACHE = "CERNER_CACHE";
    private static final String PERSISTENT_BACKEND = "PERSISTENT";

    public BEAssembler(Transaction trans, Session session)
            throws PelteRoException {
        this.session = session;
        this.trans = trans;
        this.log = session.getLog();
        this.user = session.getUser();

        beXlaterCerner = new BEXlaterCerner(trans, session);
        beXlaterPersist = new BEXlaterPersist(trans, session);
        beLists = new BELists(log, user);
        // Registers a fresh PKLists, named by its own key, for the cache and for each of the two
        // backends.
        beLists.insertLists(new PKLists(CERNER_CACHE), CERNER_CACHE);
        beLists.insertLists(new PKLists(CERNER_BACKEND), CERNER_BACKEND);
        beLists.insertLists(new PKLists(PERSISTENT_BACKEND), PERSISTENT_BACKEND);
    }

    /**
     * Compares two PKLists and returns true if they are the same, false otherwise
     */
    public static boolean assertListsEqual(PKList list1, PKList list2) {
        // Membership is tested only from list1 into list2, so this size check is what lets the
        // one-way test stand for equality when elements are distinct; for example, sizes 3 and 3
        // with all of list1 found in list2 returns true.
        if (list1.size() != list2.size()) {
            return false;
        }
        PKSyncObject list1obj;

        for (Iterator iter1 = list1.iterator(); iter1.hasNext(); ) {
            list1obj = (PKSyncObject) iter1.next();
            try {
                if (!list2.contains(list1obj)) {
                    return false;
                }
            }
            catch (PelteRoInvalidIdException e) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Compares two PKLists, ignoring deleted objects, and returns true if they are the same, false otherwise
     */
    public static boolean assertListsEqualIgnoreDeleted(PKList list1, PKList list2) {

        // Deleted objects are counted first so that only live objects are compared; for example,
        // list1 of size 5 with 2 deleted and list2 of size 3 with none deleted both give 3 and go
        // on to the membership checks.
        Iterator iter1 = list1.iterator();
        Iterator iter2 = list2.iterator();
        int list1Deleted = 0;
        int list2Deleted = 0;
        PKSyncObject pk1;
        while (iter1.hasNext()) {
            pk1 = (PKSyncObject) iter1.next();
            if (pk1.getDeleted()) {
                list1Deleted ++;
            }
        }
        int list1ActualSize = list1.size() - list1Deleted;
        
        PKSyncObject pk2;
        while (iter2.hasNext()) {
            pk2 = (PKSyncObject) iter2.next();
            if (pk2.getDeleted()) {
                list2Deleted ++;
            }
        }
        int list2ActualSize = list2.size() - list2Deleted;
        
        if (list2ActualSize != list1ActualSize) {
            return false;
        }
        
        // The counting loops exhausted the first iterators, so fresh ones are needed for the
        // membership passes.
        iter2 = list2.iterator();
        iter1 = list1.iterator();
        PKSyncObject list1obj;
        PKSyncObject list2obj;

        // Each live list1 object must be found in list2; deleted ones are skipped.
        while (iter1.hasNext()) {
            list1obj = (PKSyncObject) iter1.next();
            try {
                if (!list1obj.getDeleted()) {
                    if (!list2.contains(list1obj)) {
                        return false;
                    }
                }
            }
            catch (PelteRoInvalidIdException e) {
                return false;
            }
        }
        
        // The reverse pass requires each live list2 object to be found in list1, so a live object
        // present on only one side fails either way.
        while (iter2.hasNext()) {
            list2obj = (PKSyncObject) iter2.next();
            try {
                if (!list2obj.getDeleted()) {
                    if (!list1.contains(list2obj)) {
                        return false;
                    }
                }
            }
            catch (PelteRoInvalidIdException e) {
                return false;
            }
        }
        return true;
    }
            
    public PKLists getChanges(PKLists pkLists, SyncEngineCache syncEngineCache)
            throws PelteRoException, PelteRoLogException, PelteRoCriticalException {

        // The stages must run in this order, because each one casts the previous result to a
        // specific result type and would throw ClassCastException if it got another.
        SemanticStack ss = log.getStack();
        GetIDsTask getIDsTask = new GetIDsTask(trans, session);
        GetDataTask getDataTask = new GetDataTask(trans, session);
        AssembleTask assembleTask = new AssembleTask(trans, session);
        ApplyBizLogicTask applyBizLogicTask = new ApplyBizLogicTask(trans, session);
        SubmitBizLogicTask submitBizLogicTask = new SubmitBizLogicTask(trans, session);

        this.syncEngineCache = syncEngineCache;
        SemanticStack ssPointer = ss.start("Retrieving IDs");
        Task.Result result;
        result = getIDsTask.retrieveIDs(pkLists, ssPointer, null);
        // The stage is ended before its duration is read, so the logged time covers only this
        // stage.
        ssPointer.end();

        log.entry("Retrieve IDs", "Duration: " + ssPointer.getDuration());

        ssPointer = ss.start("Retrieving Changes");
        result = getDataTask.retrieveChanges(((Task.BEListsResult) result).
                                               convertToBELists(), null, ssPointer);
        ssPointer.end();
        log.entry("Retrieve Data", "Duration: " +
                ssPointer.getDuration());

        ssPointer = ss.start("Assemble PKObjects");
        result = assembleTask.assemble(((Task.BEListsResult) result).convertToBELists(),
                         ssPointer);
        ssPointer.end();

        ssPointer = ss.start("Apply Business Logic");
        // Business logic receives the assembled lists together with assembleTask's own
        // getAssembledSoFar(), so it must be the same task instance that ran assemble above.
        result = applyBizLogicTask.applyBizLogic(
                    ((Task.PKListsResult)result).convertToPKLists(), 
                    assembleTask.getAssembledSoFar(), ssPointer);
        ssPointer.end();

        ssPointer = ss.start("Submit Business Logic Changes");
        result = submitBizLogicTask.submitBizLogicChanges(((Task.PKListsResult)result).convertToPKLists(), ssPointer);
        ssPointer.end();
        
        // The output of the last stage, converted to PKLists, is the result of the whole pipeline.
        return ((Task.PKListsResult) result).convertToPKLists();
    }
}
