/*
 * Builds the user's patient list from the back end and brings the persisted copy in line with it.
 * retrieveHupl loads the persisted patients and asks the backend data source for the list, using
 * the user's important and manually removed account IDs. It then passes both lists to
 * insertIntoPersistence. That method adds or updates a persisted patient for each HUPL-type
 * backend entry, and marks persisted non-placeholder patients deleted when the backend no longer
 * lists them as HUPL. It saves the changes, then appends persisted placeholder patients to the
 * backend list that the task returns.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BEData;
import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Link;
import com.peltero.blackboard.Task;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.persistencemodel.PAccountClient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
   This class queries persistence for the patients a user has, and compares
   them with the HUPL from the backend.  If any are not found, they are added
   to persistence; persisted patients no longer on the HUPL are marked deleted.
*/

public class GetHuplTask extends BETask {
    public GetHuplTask (Transaction trans, Session session) throws PelteRoException {
	super(trans, session);
    }

    public GetHuplTask (BlackBoard b) throws PelteRoException {
	super(b);
    }
    public Task.Result process(Task.Input toProcess, Link link, SemanticStack ss) throws PelteRoException {

	PKList list = (PKList) toProcess.getObject();
	// The result depends only on persistence and the backend for the session user; the task input
	// does not shape it.
	return retrieveHupl(trans, ss);
    }


    Task.PKListsResult retrieveHupl(Transaction trans, SemanticStack ss) throws PelteRoException {
	SemanticStack ssPointer;
	ssPointer = ss.start("Retrieving Hupl from Persistence");
	PatientList persistList  = (PatientList) (new PPatientClient().getList(trans, user));
	ssPointer.end();

	ssPointer = ss.start("Retrieving Hupl from Backend");
	BEData beData = session.getBEData();
	PAccountClient acctClient = new PAccountClient();
	AccountList important = acctClient.getImportantIds(trans, user);
	AccountList removed = acctClient.getManuallyRemovedIds(trans, user);

	PatientList hupl = beData.getHupl(user, important, removed, ss);
	ssPointer.end();
 	
	ssPointer = ss.start("Persist Patients");
	// Reconciliation runs before hupl is wrapped, so the returned list already carries the
	// placeholder patients appended there.
	insertIntoPersistence(trans, persistList, hupl);
	PKLists ret = new PKLists();
	ret.insertList(hupl);
	ssPointer.end();
	return new Task.PKListsResult(ret);
    }

    private void insertIntoPersistence(Transaction trans, PatientList in, PatientList cernerList) throws PelteRoException{
		
	if (cernerList==null) throw new PelteRoException( "cerner patient list null" );
	if (in==null) throw new PelteRoException("persist patient list null");

	// Only backend entries of type HUPL are matched against persistence in this pass; other list
	// types are skipped.
	for (Iterator i=cernerList.iterator(); i.hasNext();) {
	    Patient cernerPatient = (Patient) i.next();
	    if (cernerPatient.getListType()==Patient.HUPL)
	    {
	    Patient persistPatient = (Patient) in.getObjectById(cernerPatient.getObjectId());
		if (persistPatient==null) {
		    persistPatient = new Patient();
		    persistPatient.setObjectId(cernerPatient.getObjectId());
		    persistPatient.setSyncUserId(session.getUser().getId());
		    persistPatient.setHidden(false);
		    persistPatient.setCurrentAccountId(0);
		    persistPatient.setSyncKey(cernerPatient.getSyncKey());
		    persistPatient.setChanged(true);
		    in.add(persistPatient);
		} else if (persistPatient.getSyncKey() != null && persistPatient.getSyncKey().equals(cernerPatient.getSyncKey())){
		    // sync keys match; nothing to update
		} else {
		    // A differing sync key, or a null persisted key, marks the patient changed and copies
		    // the backend key. For example, persisted key A against backend key B leaves the
		    // patient changed and holding B.
		    persistPatient.setChanged(true);
		    persistPatient.setSyncKey(cernerPatient.getSyncKey());
		}
	    }
	}
	for (Iterator i=in.iterator(); i.hasNext();) { 
	    Patient persistPatient = (Patient) i.next();
	    if (!persistPatient.isPlaceHolder()) {
		// This lookup goes by the persisted patient's sync id, whereas the first loop matched by
		// object id.
		Patient cernerPatient = (Patient) cernerList.getObjectById(persistPatient.getSyncId());
		// A persisted patient that is absent from the backend list, or present only as an HPL
		// entry, is marked deleted. Placeholders are never marked deleted here.
		if ( cernerPatient == null || cernerPatient.getListType()==Patient.HPL ) {
		    persistPatient.setDeleted(true);
		}
	    }
	}

	PPatientClient pc = new PPatientClient();
	// Changes are saved before placeholders are appended, so the appended patients are taken from
	// the list that was just saved.
	pc.persistChanged(trans,in);
	for (Iterator i=in.iterator(); i.hasNext();) {
	    Patient persistPatient = (Patient) i.next();
	    if (persistPatient.isPlaceHolder()) {
		// Placeholders are added to the backend list so that the task result includes them
		// alongside the backend patients.
		cernerList.add(persistPatient);
	    }
	}
    }

}
