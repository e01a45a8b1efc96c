package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKFlagged;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PClientFlagged;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PClinicalEvent;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;

/*
 * Handles issues common to clinical event handlers
 */
public abstract class BEClinicalEventHandler
{
    // Reconciles the cerner list with the persistent list

    protected PKList assembleListCommon ( Transaction trans, 
					  Session session,
					  PKList cernerList, 
					  PKList allActivePersistList, 
					  PatientList hupl, 
					  PClientFlagged pClient) throws PelteRoException 
    {       
	// Empty lists are accepted, but a null list of either kind aborts the reconcile.
	if ( cernerList == null || allActivePersistList == null)
	    throw new PelteRoIllegalArgumentException(
		"BEClinicalEventAssembler empty lists, be:" +
		cernerList + " persist:" + allActivePersistList);		

	Log log = session.getLog();
	SemanticStack ss = log.getStack();
	User user = session.getUser();

	SemanticStack ssPointer = ss.start("Checking Status of persistent vs cerner list");

	// get a list to hang the objects that are ok
	PKList okList = pClient.generatePKList();

	// get a list to hang local objects that became active again
	PKList reactivateList = pClient.generatePKList();

	// get a list to hang local objects which are to be removed
	PKList deactivateList = pClient.generatePKList();

	// get a list to hang objects which are missing locally
	PKList missingList = pClient.generatePKList();

	// With an empty cerner list no status check runs. All four lists then stay empty, so nothing
	// is removed, merged or claimed.
	if ( cernerList.size() > 0)
	    pClient.getListStatus( trans, user, cernerList, allActivePersistList, 
				   okList, reactivateList, deactivateList, missingList, log);
	ssPointer.end();

	ssPointer = ss.start("Reconciling and merging cerner and persistent lists");

	// throw away the deactivated local objects
	SemanticStack sss = ssPointer.start(new StringBuffer().append( "Removing from database ").append(deactivateList).toString());
	// Deactivated objects are removed before the merge. They never appear in persistList.
	pClient.remove( trans, deactivateList);
	sss.end();

	// build persistent list which will be merged with the cernerList
	PKList persistList = pClient.generatePKList();

	persistList.addAll( okList);
	persistList.addAll( reactivateList);

	// sync keys must match and deleted flag must be false
	sss = ssPointer.start("merger persist and cerner components");
	Iterator iter = persistList.iterator();

	while ( iter.hasNext())
	{
	    PKFlagged persist = (PKFlagged)iter.next();
	    
	    // Every ok or reactivated object is expected to have a cerner counterpart with the same
	    // id.
	    PKFlagged cern = (PKFlagged)cernerList.getObjectById(persist.getId());

	    String cernKey = cern.getSyncKey();

	    // The sync key is taken from the cerner object, and the changed flag is set only when the
	    // key actually differs or was null.
	    if ( persist.getSyncKey() == null || !persist.getSyncKey().equals(cernKey))
	    {
		persist.setSyncKey(cernKey);
		persist.setChanged(true);
	    }

	    if ( persist.getDeleted())
	    {
		persist.setDeleted( false);
		persist.setChanged(true);
	    }

	    PClinicalEvent pClinEvent = (PClinicalEvent)pClient.generatePersistentObject();
	    PKPersistentObject.copyFields( (PKSyncObject)cern, (PKSyncObject)persist, pClinEvent);
	}

	// update any user ids to register these objects as belonging to this user
	iter = missingList.iterator();
	// Missing objects are claimed on their cerner counterparts, which are what this method
	// returns.
	long userid = session.getUser().getId();

	while ( iter.hasNext())
	{
	    PKFlagged missing = (PKFlagged)iter.next();
	    PKFlagged cern = (PKFlagged)cernerList.getObjectById(missing.getId());
	    cern.setSyncUserId( userid);
	    cern.setChanged( true);
	}

	sss.end();

	ssPointer.end();

	return cernerList;      
    }
}
