/*
 * Resolves identifiers for one requested list against persistence and then against Cerner, as a
 * blackboard task. The list is wrapped in a PKLists, converted, and looked up against persistence,
 * and the results are added to the shared PERSISTENT store in beLists. The Cerner step converts
 * the same request and looks it up using the whole persistent store, optionally narrowed by a HUPL
 * from GetHuplTask. Only the lists produced by this call are returned, under CERNER and
 * PERSISTENT.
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
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.repository.Transaction;

public class GetIDsTask extends BETask {
    public GetIDsTask (Transaction trans, Session session) throws PelteRoException {
	super(trans, session);
    }

    public GetIDsTask (BlackBoard b) throws PelteRoException {
	super(b);
    }
    static Class getHuplTaskClass;
    static Class patientListClass;


    public Task.Result process(Task.Input toProcess, Link link, SemanticStack ss) throws PelteRoException {
	// Get a list of objects which are the objects that need to be retrieved
	PKList list = (PKList) toProcess.getObject();
	PKLists lists = new PKLists();
	lists.insertList(list);
	return retrieveIDs(lists, ss, link);
    }


    Task.BEListsResult retrieveIDs(PKLists lists, SemanticStack ss, Link link) throws PelteRoException, PelteRoLogException, PelteRoCriticalException {
	
	// Both references point into the shared beLists store, so insertAll below grows the store that
	// later calls read.
	PKLists retrievedPersistIDs = beLists.getLists("PERSISTENT");
	PKLists retrievedCernerIDs = beLists.getLists("CERNER");

	SemanticStack ssPointer;

	ssPointer = ss.start("Converting Persistent Lists");
	PKLists newPersistentIDLists = beXlaterPersist.convertPKLists(lists, "PERSISTENT", retrievedPersistIDs);
	ssPointer.end();
	ssPointer = ss.start("Retrieving IDs from Persistence");
	newPersistentIDLists = beXlaterPersist.retrieveIDs(newPersistentIDLists, retrievedPersistIDs);
	// Persistent IDs are stored before the Cerner step because Cerner's retrieveIDs takes
	// retrievedPersistIDs, including the IDs just found.
	retrievedPersistIDs.insertAll(newPersistentIDLists);
	ssPointer.end();

	ssPointer = ss.start("Converting Cerner Lists");
	PKLists newCernerIDLists = beXlaterCerner.convertPKLists(lists, "CERNER", retrievedCernerIDs);
	ssPointer.end();
	ssPointer = ss.start("Retrieving IDs from Cerner");

	PatientList hupl = null;
	// When the link has no GetHuplTask precondition, hupl stays null and the Cerner lookup gets no
	// patient list.
	if (link.hasPrecondition(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass)) {
		hupl = (PatientList) parentBlackBoard.getPKListFromTask(getHuplTaskClass == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass, patientListClass == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
		// Only HUPL-type patients from that task's list are passed on to the Cerner lookup.
		hupl = hupl.getPatientList(Patient.HUPL);
	}

	newCernerIDLists = beXlaterCerner.retrieveIDs(retrievedPersistIDs, newCernerIDLists, retrievedCernerIDs, hupl, ssPointer);
	retrievedCernerIDs.insertAll(newCernerIDLists);
	ssPointer.end();

	BELists ret = new BELists(log, user);
	ret.insertLists(newCernerIDLists, "CERNER");
	ret.insertLists(newPersistentIDLists, "PERSISTENT");
	return new Task.BEListsResult(ret);
    }

    // Resolves a class by name for the lazily cached class fields above.
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // Converts ClassNotFoundException into the unchecked NoClassDefFoundError, so the lazy
	    // lookups in retrieveIDs need no checked handling.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
