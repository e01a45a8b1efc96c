package com.peltero.control;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.handheld.HHUpdateState;
import com.peltero.passthrough.PtUpdateTask;
import com.peltero.repository.Transaction;
import com.peltero.syncengine.CreateIndexTablesTask;
import com.peltero.utils.Configuration;
import com.peltero.utils.MultipartRequest;
import com.peltero.utils.PKSemaphore;
import com.peltero.utils.PKUtils;
import com.peltero.utils.UniqueIdGenerator;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Runs one update exchange. init sets up or resumes the update blackboard, and generateResponse
 * packs whatever converted lists, index tables and patient update are ready into one binary block.
 */
class UpdateController extends Controller {

    private boolean	    compress;
    private Transaction	    updateTransaction;
    private boolean	    blackBoardFinished = false;
    
    /**
     * These are filled lazily through classForName. A concurrent first use at worst repeats the
     * lookup, because the same class comes back.
     */
    static Class submitTaskClass = null;
    static Class preSubmitTaskClass = null;
    static Class convertToHHTaskClass = null;

    
    UpdateController(SyncSession session, SemanticStack ss, HttpServletRequest r, String action) {
        super(session, ss, r, action);
    }

    void init() throws PelteRoException {
	super.init();
	
        updateTransaction = session.getUpdateTransaction();

        // get out the params for compression flag
	MultipartRequest multi = (MultipartRequest)((ServletRequest)request).getAttribute("MultipartRequest");
        // A missing compression parameter means an uncompressed response.
        String c = multi.getParameter("compression");
        setCompressionMode(c); 

        if (session.getError() != null) throw new PelteRoException("Error found in session.",session.getError());

        BlackBoard b = session.getBlackBoard();
        // A new UPDATE board is made only when there is none, or the existing one is complete and
        // of another type. A complete UPDATE or COMPLETE board is kept, so later requests go on
        // from it.
        if (b == null || (b.isComplete() == true && b.getType() != BlackBoard.Type.UPDATE && b.getType() != BlackBoard.Type.COMPLETE)) {
            // starting a fresh update...
            SemanticStack ssPointer = ssTop.start("Creating Update Blackboard");
            
            session.setBlackBoard(BlackBoard.Type.UPDATE);
            session.startBlackBoard();
            b = session.getBlackBoard();
            ssPointer.end();
        } else if (b.getType() != BlackBoard.Type.UPDATE && b.getType() != BlackBoard.Type.COMPLETE && b.isRunning() == true && b.isComplete() == false) {
            throw new PelteRoException("Inappropriate BlackBoard still running: "+session.getBlackBoard().toString());
        } else if (b.isRunning() == false && b.isInitialized() == true && b.isComplete() == false && (b.getType() == BlackBoard.Type.UPDATE || b.getType() == BlackBoard.Type.COMPLETE)) {
	    session.startBlackBoard();
        }
	
	// Submit tasks are not run by an update: mark them complete if they aren't already.
	if (b.isTaskComplete(submitTaskClass == null ? (submitTaskClass=classForName("com.peltero.submit.SubmitTask")) : submitTaskClass)){
	    log.debugln(Log.MULTITHREADING, 2, "Submit Tasks completed");
	    if (b.isTaskComplete(preSubmitTaskClass == null ? (preSubmitTaskClass=classForName("com.peltero.submit.PreSubmitTask")) : preSubmitTaskClass) == false){
		log.debugln(Log.MULTITHREADING, 2, "Marking PreSubmit task complete");
		b.markTaskComplete(preSubmitTaskClass == null ? (preSubmitTaskClass=classForName("com.peltero.submit.PreSubmitTask")) : preSubmitTaskClass);
	    }
	} else{
	    // An update never runs the submit tasks, so both are marked complete and the board does
	    // not wait on them.
	    b.markTaskComplete(submitTaskClass == null ? (submitTaskClass=classForName("com.peltero.submit.SubmitTask")) : submitTaskClass);
	    b.markTaskComplete(preSubmitTaskClass == null ? (preSubmitTaskClass=classForName("com.peltero.submit.PreSubmitTask")) : preSubmitTaskClass);
	    log.debugln(Log.MULTITHREADING, 2, "Removing submit tasks");
	}
	
        return;
    }



    
    void generateResponse() throws PelteRoException {
        // A value of 0 means no size limit on a response block.
        long maxBlockSize = Configuration.FrameworkMaxBlock.getValue();

        if (session.getError() != null) throw new PelteRoException("Error found in session.",session.getError());

        SemanticStack ssPointer = ssTop.start("Creating Update Response");
        
        BlackBoard		b = session.getBlackBoard();
        // The first 4 bytes are a reserved slot, so a length of 4 means nothing has been added
        // yet. Every "== 4" test below depends on this.
        ByteBuffer		rawResponse = new ByteBuffer();
        
        // hold room for # resp in ByteBuffer
        rawResponse.append32Bits(0); 
        
        
	if( b == null ) throw new PelteRoException("No blackboard running!"); 
	
	// dig out IT and PT update
	Link createIndexes = b.getCreateIndexTablesLink();
	Link ptUpdate = b.getPtUpdateLink();
	
	// A missing link counts as already sent; otherwise updateDone could never become true.
	if( createIndexes == null ) session.setSentIndexTables();
	if( ptUpdate == null ) session.setSentPtUpdate();
	
	
	// Loop until something has been added to the response or the update is done
        int count = 0;
        // The loop ends as soon as a pass adds any content, the update is done, or the session has
        // an error. One response carries only what was ready in that pass.
        while ((session.getError() == null) && rawResponse.getLength() == 4 && (updateDone(b.getAllLists()) == false)){
            count++;
            if(count % 100 == 0) {
		log.debugln(Log.MULTITHREADING, 2, "Length: " + rawResponse.getLength() +
		    " unsent: " + session.getUnsentPKLists(b.getAllLists()).size() + 
                    " index: " + session.getSentIndexTables() +
                    " ptupdate: " + session.getSentPtUpdate());
            }
            // check maybe we can send the current list:
            // dig out the convert to HH results first
	    for (Iterator unsentIter = session.getUnsentPKLists(b.getAllLists()).iterator(); unsentIter.hasNext(); ){
		PKList list = (PKList)unsentIter.next();
		Link converted = b.getLinkNoException(convertToHHTaskClass == null ? (convertToHHTaskClass=classForName("com.peltero.syncengine.ConvertToHHTask")) : convertToHHTaskClass, list.getClass());
		// if task exists and is complete, can we slip it in?		
		if( converted != null && converted.isComplete() ){
		    Object o = converted.getOutput();
		    // a failed task leaves its exception as output
		    if (o instanceof PelteRoException) throw((PelteRoException)o);
		    if (o instanceof Throwable) throw(new PelteRoException(((Throwable)o)));
		    PKResponse r = (PKResponse)o;
		    // A list is skipped only when the buffer already holds data, so a single oversized
		    // item still goes out alone. With a max of 1000, a buffer of 600 and a list of 500,
		    // the total is 1100 >= 1000, so the list waits for a later response.
		    if( maxBlockSize != 0 && rawResponse.getLength() != 4 && r.getContentLength() + rawResponse.getLength() >= maxBlockSize){
			// skip this list if it would exceed the block size
			continue;
		    }
		    session.addSentPKList(list);
		    if( o != null ){ 
			rawResponse.append(r.getContent());
			log.debugln(Log.MULTITHREADING, 2, "Ready to Send "+list.getClass().getName()+": "+r.getContentLength()+" bytes");
			// The output is dropped once copied, so the converted data is not held after sending.
			converted.purgeOutput(false);
			//sending it means we don't need it anymore
		    }
		}
	    }
	    
	    // If we haven't sent the index tables, and they're ready, send them and mark as sent:
	    if( session.getSentIndexTables() == false && createIndexes != null && createIndexes.isComplete() ){
		// A null response means there is nothing to send; it still counts as sent.
		PKResponse r = ((CreateIndexTablesTask)createIndexes.getTask()).getResponse();
		// send if small enough or null
		boolean isSent = false;
		if( r == null ){
		    isSent = true;
		} else if( maxBlockSize == 0 || rawResponse.getLength() == 4 ||
		    r.getContentLength() + rawResponse.getLength() < maxBlockSize){
		    rawResponse.append(r.getContent());
		    log.debugln(Log.MULTITHREADING, 2, "Ready to Send Indexes: "+r.getContentLength()+" bytes");
		    isSent = true;
		}
		if( isSent ){
		    session.setSentIndexTables();
		    b.getCreateIndexTablesLink().purgeOutput(true);
		}
	    }
	    
	    
	    
	    // If we haven't sent the ptupdate response, and it's ready, send it and mark as sent:
	    if( session.getSentPtUpdate() == false && ptUpdate != null && ptUpdate.isComplete() ){
		PKResponse r = ((PtUpdateTask)ptUpdate.getTask()).getResponse();
		// send if small enough or null
		
		boolean isSent = false;
		if( r == null ){
		    // no updates this sync
		    isSent = true;
		} else if( maxBlockSize == 0 || rawResponse.getLength() == 4 ||
		r.getContentLength() + rawResponse.getLength() < maxBlockSize){
		    rawResponse.append(r.getContent());
		    log.debugln(Log.MULTITHREADING, 2, "Ready to send PtUpdate: "+r.getContentLengthPrivate()+" bytes");
		    isSent = true;
		}
		if( isSent ){
		    session.setSentPtUpdate();
		}
	    }
	    
	    // if we didn't send anything in above loop, and waiting for next convert to HH or
	    // pt updates or index tables; then sleep 100 ms and try again
	    // if we didn't send anything  (i.e. response len is still 4)
	    if (rawResponse.getLength() == 4 ){
		// This is diagnostics only: log which task each pending list is still in, on every 100th
		// pass.
		for (Iterator waitingIter = session.getUnsentPKLists(b.getAllLists()).iterator(); waitingIter.hasNext(); ){
		    PKList list = (PKList)waitingIter.next();
		    Link converted = b.getLinkNoException(convertToHHTaskClass==null? (convertToHHTaskClass=classForName("com.peltero.syncengine.ConvertToHHTask")) : convertToHHTaskClass, list.getClass());
		    if (converted != null && converted.isComplete() == false) {
			// Show which task each waiting list is currently in
			Link current = converted.getParentChain().getCurrentLink();
			if (count % 100 == 0) log.debugln(Log.MULTITHREADING, 2, PKUtils.stripComPelteRo("Waiting for "+converted.getListType() + ", currently in " + current.getTaskClass()));
		    }
		}
		
		
		// ok we can't send anything, at least we can dump out what's going on
		if(count % 100 == 0) {
		    log.debugln(Log.MULTITHREADING, 2, "Length: " + rawResponse.getLength() +
		    " unsent: " + session.getUnsentPKLists(b.getAllLists()).size() + 
		    " index: " + session.getSentIndexTables() +
		    " ptupdate: " + session.getSentPtUpdate());
		    // The full chain dump is built only above debug level 2.
		    if( Log.getDebugLevel() > 2 ){
			StringBuffer dump = new StringBuffer();
			b.dumpChains(dump,null);
			log.debugln(Log.MULTITHREADING, 5, dump.toString());
		    }
		}
		
		// is updateDone()-the authoritative check-. Otherwise loop
		if (updateDone(b.getAllLists()) == false){
		    // Poll again after 100 ms. An interrupt becomes an exception instead of another pass.
		    try{ 
			Thread.sleep(100); 
		    }catch( InterruptedException e ){
			throw new PelteRoException("Sleep interrupted during update:\n"+Thread.currentThread().getName(),e);
		    }
		}
	    }
        }
	// On a session error, no response is set here.
	if (session.getError() != null) return;

        // An empty payload is allowed only when everything is sent; otherwise the exception lists
        // what is still pending.
        if (rawResponse.getLength() == 4) {
            // is the update done?
	    if( updateDone(b.getAllLists()) == false ){
		String msg = "";
		for (Iterator unsentIter = session.getUnsentPKLists(b.getAllLists()).iterator(); unsentIter.hasNext(); ){
		    msg += "\nUnsent lists: " + unsentIter.next();
		}
		if( session.getSentIndexTables() == false )
		    msg += "\nUnsent lists: Index tables";
		if( session.getSentPtUpdate() == false )
		    msg += "\nUnsent lists: PtUpdate tables";
		throw new PelteRoException("Sending empty response with more data waiting: "+rawResponse.toString()+" Unsent: "+ session.getUnsentPKLists(b.getAllLists()).size() + " Index sent: "+session.getSentIndexTables()+" PtUpdate sent: "+session.getSentPtUpdate()+"\n"+msg);
	    }
                // since it's done, free the update transaction ASAP
            blackBoardFinished = true;
            // The flag makes postProcess save the id generator and cleanup end the update
            // transaction.
            log.debugln(Log.MULTITHREADING, 2, "All responses created; sending Finishing message");
        }
        // are we sending a conf?
        boolean setSyncFinished = false;
        if (updateDone(b.getAllLists())){
	    // With a confirm, a fresh semaphore is created; cleanupSessionInfo releases it after the
	    // transaction ends.
	    if( session.getShouldSkipUpdateConfirm() == false  ){
		// Updates are all done, now send the updateConfirm and expect a final sync which will have logs.
		session.setUpdateSemaphore(new PKSemaphore());
	    } else {
		// no UpdateConfirm: send the sync id with this response
		blackBoardFinished = true;
		// When ENDS is required, the sync is not finished by this response.
		if ( session.getRequireEnds() == false)
		    setSyncFinished = true;
		long syncid = session.getUpdateState().getSyncId();
		// The sync id is written after the content, so it is the last thing in the payload.
		HHUpdateEmitter.writeSyncIdInResponse(syncid, rawResponse);
		log.debugln(Log.MULTITHREADING, 2, "Sending sync id ("+syncid+"), skipping UpdateConfirm");
	    }
        }
        // The choice of compression is applied only after the whole payload is built.
        if (compress) {
            response = new PKResponseBinaryCompressed(rawResponse);
        } else {
            response = new PKResponseBinary(rawResponse);
        }

	// We've done the last update, so the sync can finish up now
        if( setSyncFinished ) response.setSyncFinished(true);
        
        ssPointer.end("Sent " + response.getContentLength() + " bytes");
	
	log.debugln(Log.CONTROL, 2, "Sending update: "+response.getContentLength()+" bytes");
    }

    // checks both lists and index tables and ptupdates
    private boolean updateDone(PKLists lists) throws PelteRoException{
	// All three must hold: no unsent lists, index tables sent, and patient update sent.
	return( session.getUnsentPKLists(lists).size() == 0 && session.getSentIndexTables() == true && session.getSentPtUpdate() == true);
    }
    
    void postProcess() throws PelteRoException {
        // This uses the update transaction, which cleanupSessionInfo ends and clears.
        if (blackBoardFinished == true) {
	    SemanticStack ss = log.getStack().start("Retrieving UniqueIDGenerator");
            UniqueIdGenerator uig = session.getUniqueIdGenerator();
            ss.end();
            ss = ss.start("Saving unique id generator");
            uig.save(session.getUpdateTransaction());
            ss.end();
        }
        return;
    }

    void cleanup() throws PelteRoException {
        if (blackBoardFinished == true) cleanupSessionInfo();
        super.cleanup();
    }
    
    
    void cleanupSessionInfo() throws PelteRoException {
	// The transaction is taken and cleared under the session lock, so only one caller gets it. Any
	// later caller sees null and skips the save.
	synchronized(session){
	    updateTransaction = session.getUpdateTransaction();
	    session.clearUpdateTransaction();
	}
	if( updateTransaction != null ){

	    SemanticStack ss = log.getStack().start("Saving HHUpdateState");
	    // Since we're done with this transaction, free the handheld state now.
	    
	    HHUpdateState hus = session.getUpdateState();
	    boolean locked = false;
	    try{
		// The lock keeps hus from being read while it is being saved.
		session.getUpdateStateLock().acquire(); 
		locked = true;
		// lock so we don't try to save hus while we're getting it...
		
		hus.saveState(updateTransaction,session.getUser());
		session.setFinalUpdateStateSaved(true);
		
	    } catch( InterruptedException e ){
		throw new PelteRoException("Interrupted while saving handheld state:\n"+Thread.currentThread().getName(),e);
	    } finally {
		if( locked ) session.getUpdateStateLock().release();
	    }
	    
	    String msg = "Saved handheld state with syncid: ";
	    if( hus == null ){
		msg += "HANDHELD STATE IS NULL";
	    } else {
		msg += hus.getSyncId();
	    }
	    session.getLog().debugln(Log.MULTITHREADING, 2, msg);
	    
	    // The transaction is ended before the semaphore is released, so a waiter never sees it
	    // open.
	    updateTransaction.end();
	    updateTransaction = null;
	
	    session.clearUpdateTransaction();// now valid for multithreaded updates; if any
	    
	    if (session.getUpdateSemaphore() != null){
		session.getUpdateSemaphore().release();
	    } 
	    // Free the memory the Create Index Tables task may be holding
	    // for this device's PK Lists.
	    Link createIndexes = session.getBlackBoard().getCreateIndexTablesLink();
	    if (createIndexes != null){
		CreateIndexTablesTask citt = (CreateIndexTablesTask)createIndexes.getTask();
		// An empty map clears the per-device data held for the patient context.
		citt.purge(new HashMap<>());// clean out after we're done with pt context
		createIndexes.purgeOutput(false); // won't need this either
	    }
            ss.end();
        }
    }
    
    void setCompressionMode(String c) {
        // new Boolean gives true only for "true", ignoring case; any other value gives false.
        compress = (c == null) ? false : new Boolean(c).booleanValue();
    }

    void abort() throws PelteRoException {
        // A transaction already taken by cleanupSessionInfo is not aborted again.
        if (updateTransaction != null) {
            updateTransaction.abort();
            session.clearUpdateTransaction();
            updateTransaction = null;
        }
        super.abort();
    }

    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
    static Class classForName(String className){
	try{
	    return Class.forName(className);
	} catch (ClassNotFoundException e){
	    throw(new NoClassDefFoundError(e.getMessage()));
	}	
    }
    
    
}
