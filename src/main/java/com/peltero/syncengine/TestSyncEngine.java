/*
 * Provides an abstract round-trip test for the sync engine, where a subclass names the lists to
 * sync and the objects to submit or delete. Each test runs a CernerBlackBoard over those lists to
 * get an update and takes the list of interest. It then queues SUBMIT or DELETE requests through
 * the SubmitEngine on the session's update transaction and swaps in a new BEData. After fetching a
 * second update, it diffs the two lists with determineListChanges and checks the result with the
 * valid* helpers. The transaction lives in the trans field: setUp opens it, and either the test or
 * tearDown closes it.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.SubmitEngine;

import java.util.Iterator;

import junit.framework.Assert;

//__________________________________________________________________________________________________
public abstract class TestSyncEngine extends MobilizerTestCase
{
    /**
     * Replaced with a new sync session in setUp for each test; the log, user, beData and
     * submitEngine fields are all derived from it.
     */
    protected SyncSession session;
    protected Log log;
    protected User user;
    /**
     * Replaced with a new BEData partway through each test, so the second update reads refreshed
     * data instead of what was loaded for the first.
     */
    protected BEData beData;
    protected SubmitEngine submitEngine;                
    /**
     * The session's update transaction. Each test ends it and sets it to null on success, so the
     * finally blocks and tearDown act on it only when a test stopped early.
     */
    Transaction trans = null;
    //----------------------------------------------------------------------------------------------
    public TestSyncEngine(String name) throws PelteRoException
    { 
        super(name);
    }
    //----------------------------------------------------------------------------------------------
    
    //----------------------------------------------------------------------------------------------
    public void setUp() throws Exception
    //----------------------------------------------------------------------------------------------
    {
        // Each test gets its own sync session, and the log is given the user so later entries
        // carry it.
        session = defaultSyncLogin();
        log = session.getLog();
        user = session.getUser();
        log.setUser(user);
        
        beData = BERepository.getInstance().createBEData(session);
        session.setBEData(beData);
        submitEngine = new SubmitEngine(session);
        // The tests cannot run without an update transaction, so setUp throws here instead of
        // letting a test fail later on a null trans.
        trans = session.getUpdateTransaction(); 
        if (trans == null)
            throw new PelteRoException("Update transation null, can't run test");        
    }

    //----------------------------------------------------------------------------------------------
    public void tearDown() throws Exception
    //----------------------------------------------------------------------------------------------
    {
        // Runs after every test. trans is non-null here only if the test did not reach its own end
        // call, and clearing the field keeps a second tearDown from ending it again.
        if (trans != null)
            trans.end();
        trans = null;
    }

    //----------------------------------------------------------------------------------------------
    protected abstract PKLists listsToUpdate();
    /**
     * Acts as a factory. It supplies the lookup key in extractTestList and the added and deleted
     * collectors, which determineListChanges fills without clearing, so each call is expected to
     * return a new, empty list.
     */
    protected abstract PKList  generatePKList();
    /**
     * Subclasses pick the objects from the first update; if the returned list is empty,
     * testSubmitUpdate fails.
     */
    protected abstract PKList  getObjectsToSubmit(PKLists assembledLists, Transaction trans) throws PelteRoException;
    /**
     * Subclasses pick the objects to remove from the first update; if the returned list is empty,
     * testDeleteUpdate fails.
     */
    protected abstract PKList  getObjectsToDelete(PKLists assembledLists, Transaction trans) throws PelteRoException;
    protected PKList extractTestList(PKLists assembledLists) throws PelteRoException
    //----------------------------------------------------------------------------------------------
    {
        // Looks up the list of interest by passing a newly generated PKList as the key;
        // PKLists.getList decides how that key is matched.
        return(assembledLists.getList(generatePKList()));
    }
    //----------------------------------------------------------------------------------------------
    public PKLists getUpdate(SyncSession session, Log log, PKLists pkLists) throws Exception
    //----------------------------------------------------------------------------------------------
    {
        // A new blackboard is built and installed on the session on each call, so a test's second
        // update does not reuse the first one's blackboard.
        BlackBoard blackBoard = new CernerBlackBoard(session);
        session.setBlackBoard(blackBoard);
        // The blackboard is initialized for sync lists with a null third argument, and its result
        // is read only after run returns.
        blackBoard.initialize(pkLists, BlackBoard.Type.SYNCLISTS, null);
        blackBoard.run();
        // The SubmitBizLogicTask class is loaded by name on first use and cached in a static
        // field; the PKLists produced by that task are returned as the assembled update.
        return(blackBoard.getPKListsFromTask(submitBizLogicTaskClass != null ? submitBizLogicTaskClass : (submitBizLogicTaskClass = loadClass ("com.peltero.syncengine.SubmitBizLogicTask"))));
    }
    //----------------------------------------------------------------------------------------------
    public void determineListChanges(PKList originalList, PKList finalList, PKList added, PKList deleted) throws PelteRoException
            //----------------------------------------------------------------------------------------------
    {
        // Fills the caller's lists from a two-way membership check. For example, original {A, B,
        // C} and final {B, C, D} give deleted {A} and added {D}. Objects that contains finds in
        // both lists go to neither, and nothing is cleared first, so the counts are only
        // meaningful if the lists arrive empty.
        PKSyncObject pkobj;
        //We can translate delete by checking for original list's object id existing in final list
        //we can translate insert by checking for final list's object id existing in original list
        Iterator origIter = originalList.iterator();
        Log.rawDebugln("Original List: " + originalList );
        for (;origIter.hasNext();) {
            pkobj = (PKSyncObject)origIter.next();
            Log.rawDebugln("SyncId: " + pkobj.getObjectId());
            if (!finalList.contains(pkobj)) {
                //In original only
                deleted.add(pkobj);
            }
        }
        Iterator finalIter = finalList.iterator();
        Log.rawDebugln("Current List: " + finalList);
        for (;finalIter.hasNext(); ) {
            pkobj = (PKSyncObject) finalIter.next();
            Log.rawDebugln("SyncId: " + pkobj.getObjectId());
            if (!originalList.contains(pkobj))
                //Object in final only
                added.add(pkobj);
        }        
    }
    //----------------------------------------------------------------------------------------------
    protected boolean validSubmitListSizes(PKList submitList, PKList added, PKList deleted) throws PelteRoException
    //----------------------------------------------------------------------------------------------
    {
        // Returns true only when the added count equals the submitted count and nothing was
        // deleted. For example, 3 submitted, 3 added and 0 deleted passes, while 3 submitted, 2
        // added and 1 deleted fails and logs both messages.
        String assertMessage = "";
        boolean assertResult = true;
        if (added.size() != submitList.size()) {
            //Added to new update list needs to be the same size as submit list
            assertMessage = "Added Size("+added.size() +") != Submit Size("+submitList.size()+")";
            assertResult = false;
        }
        
        if (deleted.size() != 0) {
            //Deleted from old update list needs to have size == 0
            assertMessage += "\nDeleted size != 0 : "+deleted.size();
            assertResult = false;
        }
        // The message is logged even when it is empty. Failure is reported through the boolean
        // instead of an exception, so the caller picks the Assert text.
        Log.rawDebugln(assertMessage);
        return(assertResult);
    }
    //----------------------------------------------------------------------------------------------
    protected boolean validSubmitListChanges(PKList submitList, PKList added, PKLists finalLists) throws PelteRoException
    //----------------------------------------------------------------------------------------------
    {
        // Each submitted object must be found in the added list, and its compareDataString must
        // equal that of the added entry with the same id. A submit that created the right objects
        // with different field data therefore still fails.
        String assertMessage = "";
        boolean assertResult = true;
        PKSyncObject submitted;
        PKSyncObject updated;
        //Every submitted object must appear in the added list with the same data
        for (Iterator submitIter = submitList.iterator();submitIter.hasNext();) {
            submitted = (PKSyncObject)submitIter.next();
            if (!added.contains(submitted)) {
                assertMessage += "\nSubmitted Id not in added list: "+submitted.getObjectId();
                assertResult = false;
            } else {
                updated = added.getObjectById(submitted.getObjectId());
                // The failure message carries both data strings and both toString forms, so a
                // mismatch can be diagnosed from the log alone.
                if (!submitted.compareDataString().equals(updated.compareDataString())) {
                    assertMessage += "\nSubmitted Data not the same as Updated data: " + submitted.compareDataString() +"\n"+ updated.compareDataString() + submitted.toString() + "\n" + updated.toString();
                    assertResult = false;
                }
            }
        }
        Log.rawDebugln(assertMessage);
        return(assertResult);        
    }
    //----------------------------------------------------------------------------------------------
    protected boolean validDeleteListSizes(PKList deleteList, PKList added, PKList deleted) throws PelteRoException
    //----------------------------------------------------------------------------------------------
    {
        String assertMessage = "";
        boolean assertResult = true;
        // Mirrors the submit check: the deleted count must equal the requested count and nothing
        // may be added. For example, 2 requested, 2 deleted and 0 added passes.
        if (deleted.size() != deleteList.size()) {
            //Deleted from new update list needs to be the same size as deleteList in this pass
            assertMessage = "Deleted Size("+deleted.size() +") " + "!= deleteList Size("+deleteList.size()+")";
            assertResult = false;
        }
        if (added.size() != 0) {
            //Added new update list needs to have size == 0
            assertMessage += "\nAdded size != 0 ";
            assertResult = false;
        }
        Log.rawDebugln(assertMessage);
        return(assertResult);
    }
    //----------------------------------------------------------------------------------------------
    protected boolean validDeleteListChanges(PKList deleteList, PKList deleted) throws PelteRoException
    //----------------------------------------------------------------------------------------------    
    {
        String assertMessage = "";
        boolean assertResult = true;
        //Every object requested for deletion must appear in the deleted list
        PKSyncObject delete;
        // Only membership is checked, because deleted objects are absent from the final update and
        // have no data to compare.
        for (Iterator deleteIter = deleteList.iterator();deleteIter.hasNext();) {
            delete = (PKSyncObject)deleteIter.next();
            if(!deleted.contains(delete)) {
                assertMessage +="\nDeleted Id not in deleted list: "+delete.getObjectId();
                assertResult = false;
            }            
        }
        Log.rawDebugln(assertMessage);
        return(assertResult);        
    }
    //----------------------------------------------------------------------------------------------
    
    //----------------------------------------------------------------------------------------------
    public void testSubmitUpdate() throws Exception
    //----------------------------------------------------------------------------------------------
    {
        PKLists assembledLists = null;
        
        PKList submitList = null;
        PKList originalList = null;
        PKList finalList = null;
        
        Log.rawDebugln(" xxxxxxxxxxxxxxxxx Submit Update xxxxxxxxxxxxxx");
        try {
            // The first update is fetched and the objects to submit are chosen before the first
            // commit, so getObjectsToSubmit works in the same uncommitted transaction.
            PKLists pkListToUpdate = listsToUpdate();
            // get initial update
            assembledLists =getUpdate(session, log, pkListToUpdate);
            // get test objects to submit
            submitList = getObjectsToSubmit(assembledLists, trans);
            // extract the PKList of interest from assembledLists
            originalList = extractTestList(assembledLists);
            Log.rawDebugln("Original List: "+ originalList);
            finalList = null;
            
            // commit initial transaction
            trans.commit();
            // process submit objects request
            if (submitList.size() == 0)
                Assert.fail("No objects to submit, can't test submit");
            // add objects to submit engine
            PKSyncObject pkobj;
            // Every chosen object is queued as a SUBMIT request. Nothing is processed until
            // processRequestList runs on trans, and that work is then committed before the data is
            // refreshed.
            for (Iterator listIter = submitList.iterator();listIter.hasNext(); ) {
                pkobj = (PKSyncObject)listIter.next();
                submitEngine.addRequestToList(pkobj, Action.SUBMIT);
            }
            // process submit
            submitEngine.processRequestList(trans);
            // commit submission        
            trans.commit();
        
            // new BEData object so we refresh data
            beData = BERepository.getInstance().createBEData(session);
            // Installing the new BEData before the second update makes the comparison read the
            // submitted state instead of data loaded earlier.
            session.setBEData(beData);
            
            // retrieve final update
            assembledLists = getUpdate(session, log, listsToUpdate());
            // extract the PKList of interest from the final update
            finalList = extractTestList(assembledLists);
            Log.rawDebugln("Original List: "+ originalList);
            Log.rawDebugln("Final List: " + finalList);
            // determine list changes
            PKList added = generatePKList();
            PKList deleted = generatePKList();
        
            // The size check runs before the content check, so a wrong count fails the test even
            // if every submitted object matched.
            determineListChanges(originalList, finalList, added, deleted);
            // validate insert list sizes
            if (!validSubmitListSizes(submitList, added, deleted))
                Assert.fail("Submit did not produce expected list sizes ");
            // validate submitted objects against the added ones
            if (!validSubmitListChanges(submitList, added, assembledLists))
                Assert.fail("Submit did not produce expected changes ");
            // Ending the transaction and clearing the field marks success, so the finally block
            // and tearDown leave the transaction alone.
            trans.end();
            trans = null;
        }
        finally {
            // Any failure, including Assert.fail, reaches this point with trans still set, so the
            // transaction is aborted. Because the field stays set, tearDown then also calls end on
            // it.
            if (trans != null)
                trans.abort();        
        }
    }
    
    //----------------------------------------------------------------------------------------------
    public void testDeleteUpdate() throws Exception
    //----------------------------------------------------------------------------------------------
    {
        PKLists assembledLists = null;
        
        PKList deleteList = null;
        PKList originalList = null;
        PKList finalList = null;
        
        Log.rawDebugln(" xxxxxxxxxxxxxxxxx Delete Update xxxxxxxxxxxxxx");
        try {
            // retrieve update lists
            assembledLists = getUpdate(session, log, listsToUpdate());
            // commit initial update
            trans.commit();
            // get test objects to delete
            deleteList = getObjectsToDelete(assembledLists, trans);
            // extract the PKList of interest from assembledLists
            originalList = extractTestList(assembledLists);
            // Unlike the submit test, the first update is committed before the objects to delete
            // are chosen, so getObjectsToDelete runs after that work is committed.
            finalList = null;

            // With an empty delete list, both delete checks would pass with zero counts, so the
            // test fails early instead.
            if (deleteList.size() == 0)
                Assert.fail("No objects to delete, can't test deletion");

            // delete objects
            PKSyncObject pkobj;
            // Each chosen object becomes a DELETE request, which is processed on trans and
            // committed before the data is refreshed.
            for (Iterator listIter = deleteList.iterator();listIter.hasNext(); ) {
                pkobj = (PKSyncObject)listIter.next();
                submitEngine.addRequestToList(pkobj, Action.DELETE);
            }
            submitEngine.processRequestList(trans);
            trans.commit();
            
            // new BEData object so we refresh data
            beData = BERepository.getInstance().createBEData(session);
            session.setBEData(beData);
        
            // retrieve final update
            assembledLists = getUpdate(session, log, listsToUpdate());
        
            // extract the PKList of interest from the final update
            finalList = extractTestList(assembledLists);
            // determine list changes
            PKList added = generatePKList();
            PKList deleted = generatePKList();
        
            // The expected outcome is the reverse of the submit case: deleted must match the
            // request and added must stay empty.
            determineListChanges(originalList, finalList, added, deleted);
            // validate delete list sizes
            if (!validDeleteListSizes(deleteList, added, deleted))
                Assert.fail("Delete did not produce expected list sizes ");
            // validate deleted objects
            if (!validDeleteListChanges(deleteList, deleted))
                Assert.fail("Delete did not produce expected changes ");
            trans.end();
            trans = null;
        }
        finally {
            // Same cleanup as the submit test: the transaction is aborted on any failure path, and
            // tearDown then calls end on it.
            if (trans != null)
                trans.abort();            
        }
    }

    /**
     * Caches the task class whose output getUpdate returns. The field is static, so every test
     * instance of this class shares the value once it is loaded.
     */
    static Class submitBizLogicTaskClass;
    
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so a missing task class surfaces
     * from getUpdate as an unchecked Error.
     */
    static Class loadClass (final String name)
    { 
        try 
            { return Class.forName (name); } 
        catch (ClassNotFoundException exception) 
            { throw new NoClassDefFoundError (exception.getMessage ()); }
    }
}
//__________________________________________________________________________________________________
