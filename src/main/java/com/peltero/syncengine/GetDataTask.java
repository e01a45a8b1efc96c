/*
 * Fetches the data for a set of already-identified objects from two back ends, persistence and
 * Cerner, as a blackboard task. process checks that the incoming BELists carry exactly one list.
 * If the link declares one, it also picks up a patient list produced by an earlier task, then
 * hands off to retrieveChanges. That method queries persistence first and then Cerner, optionally
 * serving Cerner objects from a local cache. It records every result in the shared beLists store
 * and returns only this call's results as a new BELists.
 */
package com.peltero.syncengine;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.Task;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PatientList;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.Iterator;

public class GetDataTask extends BETask {
    public GetDataTask (Transaction trans, Session session) throws PelteRoException {
	super(trans, session);
    }

    public GetDataTask (BlackBoard b) throws PelteRoException {
	super(b);
    }
    /**
     * Class objects for the precondition lookups below. Each is resolved on first use through
     * loadClass and then reused by every task instance.
     */
    static Class applyBizLogicTaskClass;
    static Class patientListClass;
    static Class getHuplTaskClass;


    public Task.Result process(Task.Input toProcess, Link link, SemanticStack ss) throws PelteRoException {
	// Get a list of objects which are the objects that need to be retrieved
	BELists prevBELists = (BELists) toProcess.getObject();
	PKLists pklists = prevBELists.getPKLists();

	// Exactly one list is expected. Zero lists or two or more both throw, and the message includes
	// the offending lists.
	if (pklists.size() != 1) {
	    throw new PelteRoException("Too many/few lists being processed from " + 
			                     toProcess.getList() + ": " + toProcess.toString() + "\n" + pklists);
	}
	// 
	// get HUPL from blackboard if in blackboard
	//
	PatientList patientList = null;
	// ApplyBizLogicTask is checked first, so when the link has both preconditions its patient list
	// is used instead of the one from GetHuplTask. With neither precondition, patientList stays
	// null and the Cerner retrieval gets no patient IDs.
	if (link.hasPrecondition(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) : applyBizLogicTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
	    patientList = (PatientList) parentBlackBoard.getPKListFromTask(applyBizLogicTaskClass == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) : applyBizLogicTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
	} else if (link.hasPrecondition(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
	    patientList = (PatientList) parentBlackBoard.getPKListFromTask(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
	}

	return retrieveChanges(prevBELists, patientList, ss);
    }


    Task.BEListsResult retrieveChanges(BELists prevBELists, PatientList patientIDs, SemanticStack ss) throws PelteRoException, PelteRoLogException, PelteRoCriticalException {

	PKLists cernerCacheHits = null;

	SyncEngineCache syncEngineCache = SyncEngineCache.getInstance(log, user);
	SemanticStack ssPointer;

	ssPointer = ss.start("Retrieve Changes from Persistence");
	// Persistence is read before Cerner because the persistent results are passed into the Cerner
	// retrieval below.
	PKLists persistentData = beXlaterPersist.retrieveData(prevBELists.getLists("PERSISTENT"), beLists.getLists("PERSISTENT"));
	ssPointer.end();
	ssPointer = ss.start("Store Changes");
	beLists.getLists("PERSISTENT").insertAll(persistentData);
	ssPointer.end();

	PKLists cernerCacheMisses = null;
	try {
	    // The cache lookup and the Cerner retrieval receive a shallow clone of the requested
	    // CERNER lists, not the container held by prevBELists.
	    cernerCacheMisses = (PKLists)prevBELists.getLists("CERNER").shallowClone();
	} catch (CloneNotSupportedException e) {
	    throw new PelteRoCriticalException("Trouble cloning lists for cache retrieval.", e);
	}
       
	// With the cache off, cernerCacheHits stays null and the whole cloned request goes to the
	// Cerner back end.
	if (Configuration.FrameworkCacheActive.getValue()) {
	    //
	    // check the local cache
	    //
	    ssPointer = ss.start("Checking local cache");
	    cernerCacheHits = syncEngineCache.findCached( cernerCacheMisses );
	    log.cacheMisses.add(cernerCacheMisses.size());
	    log.cacheHits.add(cernerCacheHits.size());
	    ssPointer.end();
	}

	ssPointer = ss.start("Retrieve Changes from Cerner");

	PKLists cernerData = beXlaterCerner.retrieveData(persistentData, cernerCacheMisses, beLists.getLists("CERNER"), patientIDs, ssPointer);
	ssPointer.end();

	if (Configuration.FrameworkCacheActive.getValue()) {
	    // update the local cache with new information.
	    ssPointer = ss.start("Caching data locally");
	    // Only freshly retrieved data is cached, and this happens before the hits are merged in,
	    // so cache hits are not written back to the cache.
	    syncEngineCache.cacheNewData(cernerData);
	    ssPointer.end();

	    //
	    // add the cache hits to the fresh data
	    //
	    ssPointer = ss.start("Merging cache with new data");
	    for (Iterator i=cernerData.iterator(); i.hasNext();) {
		PKList list = (PKList) i.next();
		// Cache hits are matched to each fresh list through getList. The loop runs only over
		// cernerData, so a hit list with no fresh counterpart is not added.
		PKList cachedList = cernerCacheHits.getList(list);
		if (cachedList != null && cachedList.size() > 0) {
		    list.addAll(cachedList);
		}
	    }
	    ssPointer.end();
	}

	ssPointer = ss.start("Store Changes");
	// Storing into the shared CERNER store happens after the merge, because addAll changed the
	// lists in cernerData. The store therefore holds cached objects as well as fresh ones.
	beLists.getLists("CERNER").insertAll(cernerData);
	ssPointer.end();

	// Put data from Cerner and data from Persistence, into a new object

	BELists ret = new BELists(log, user);

	ret.insertLists(cernerData, "CERNER");
	ret.insertLists(persistentData, "PERSISTENT");
	return new Task.BEListsResult(ret);

    }

    // Resolves a class by name for the lazily cached class fields above.
    static Class loadClass(String className) {
	try {
	    // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers of
	    // the lazy lookups need no ClassNotFoundException handling.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
