/*
 * Turns a set of changed lists into a handheld update response by driving an HHXlatorNew
 * translator. getContent loads the changes into the translator's tables and fills a new
 * HHUpdateEmitter from them. It then builds the response for the given state and compression mode,
 * and keeps the emitter's status string for getStatusString. The failed flag is passed to the
 * translator when it populates the emitter.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.User;
import com.peltero.handheld.HHTable;
import com.peltero.handheld.HHUpdateEmitter;
import com.peltero.handheld.HHUpdateState;
import com.peltero.utils.UniqueIdGenerator;

import java.util.HashMap;
import java.util.Iterator;

public class HHAssemblerNew {

    private HHXlatorNew hhXlator;
    private Log log;
    private boolean timingTest;
    private User user;
    private Session session;
    private boolean failed = false;
    /**
     * getStatusString reports this text until getContent completes; after that it holds the last
     * emitter's status.
     */
    private String emitterStatus = "Unprocessed.";


    public void insertEmptyLists(PKLists pkLists) throws PelteRoException{
	// With a null argument, every list in the returned map is inserted into the caller's pkLists.
	HashMap allObjects = hhXlator.getNeededPKLists(null);

	for (Iterator i = allObjects.values().iterator() ; i.hasNext() ; ) {
	    PKList list = (PKList)i.next();
	    pkLists.insertList(list);
	}
    }

    public static HashMap tablesForList(PKList list, HashMap tables) throws PelteRoException {
	HashMap ret = new HashMap();
	for (Iterator i = tables.values().iterator(); i.hasNext();) {
	    HHTable h = (HHTable) i.next();
	    // Roots are compared to the list's allowed class by reference. The result maps table id to
	    // table, so of two matching tables with the same id, only the last one seen is kept.
	    if (h.getDefinition().getRoot() == list.getAllowedClass()) {
		ret.put(h.getDefinition().getTableId(), h);
	    } 
	}
	return ret;
    }

    public void allDone() {

    }

    public HHAssemblerNew(Session session) throws PelteRoCriticalException {
        this.session = session;
	this.log = session.getLog();
	this.user = session.getUser();
	// The session must be a SyncSession; any other Session fails here with ClassCastException.
	this.hhXlator = new HHXlatorNew((SyncSession)session);
    }

    public HHAssemblerNew(SyncSession session, HashMap tables) throws PelteRoCriticalException {
        this.session = session;
	this.log = session.getLog();
	this.user = session.getUser();
	this.hhXlator = new HHXlatorNew(session, tables);
    }


    public HHUpdateEmitter.HHUpdateResponse getContent(PKLists pkChanges, boolean isCompressionMode, boolean useSyncId, HHUpdateState newState) throws PelteRoException {
	SemanticStack ssPointer;
	SemanticStack ss = log.getStack();

	ssPointer = ss.start("Obtaining unique id generator");
	UniqueIdGenerator uig = session.getUniqueIdGenerator();
	ssPointer.end();

	ssPointer = ss.start("Load HH tables.");
	loadTables(pkChanges, uig);
	ssPointer.end();

	ssPointer = ss.start("Populating update emitter.");
	HHUpdateEmitter emitter = new HHUpdateEmitter(1L, session, useSyncId);
	// Loading has to happen first, because the emitter is populated from the tables loaded above.
	hhXlator.populateEmitter(emitter, isFailed());
	ssPointer.end();

	ssPointer = ss.start("Building update response.");
        HHUpdateEmitter.HHUpdateResponse ret = emitter.getResponse(newState, isCompressionMode);
	ssPointer.end();

	emitterStatus = emitter.getStatusString();
	return ret;
    }

    public String getStatusString() {
	return (emitterStatus);
    }

    public void loadTables(PKLists pklists, UniqueIdGenerator uig) throws PelteRoException {
	SemanticStack ssPointer;
	SemanticStack ss = log.getStack();

	ssPointer = ss.start("loading tables");
	hhXlator.loadTables(pklists, uig);
	ssPointer.end();
    }

    public void setTimingTest(boolean test) {
	this.timingTest = test;
	hhXlator.setTimingTest(test);
    }

    public boolean isFailed() {
	return failed;
    }

    /**
     * No method clears this flag, so once set it holds for the life of the assembler.
     */
    public void setFailed() {
	failed = true;
    }

}
