package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PComponent;
import com.peltero.repositoryobjects.PKPersistentObject;

/******************************************************
 * This class is responsible for retrievals on the
 * component table.
 */

public class PComponentClient extends PClinicalEventClient {

/**
 * constructor with no args
 */
public PComponentClient () {
	// All query behaviour is inherited from PClinicalEventClient. This class only supplies the
	// Component types.
	super();
}

public PKPersistentObject generatePersistentObject () {
	return (new PComponent());
}

public PKList generatePKList () {
	return (new ComponentList());
}

public PKSyncObject generatePKSyncObject () {
	return (new Component());
}

/**
 * retrieves the list of important component ids for a user
 * @return ComponentList
 * @param trans the database transaction
 * @param pUser a user object
 */
public ComponentList getImportantComponentIdList(Transaction trans, User pUser) throws PelteRoException {
		ComponentList comps = null;
		// The cast needs the inherited lookup to return a ComponentList; any other list type
		// throws ClassCastException.
		comps = (ComponentList) getImportantIdList(trans, pUser);	
		return comps;
}

/**
 * persist child objects
 */
protected void persistChildObjects (Transaction trans , PKSyncObject pkobj)
	throws PelteRoCriticalException {
		return;
}

/**
 * populate child objects
 */
protected void populateChildObjects (Transaction trans , PKSyncObject pkobj)
	throws PelteRoCriticalException {
		return;
}

/**
 * remove child objects
 */
protected void removeChildObjects (Transaction trans , PKSyncObject pkobj)
	throws PelteRoCriticalException {
		return;
}

/* retrieve component records for a user
 * uses generic, built-in PKPersistentObject
 * query
 */
public ComponentList getByUser(Transaction trans, long id) throws PelteRoException {
	// The cast always succeeds because generatePersistentObject above always builds a PComponent.
	PComponent match = (PComponent)generatePersistentObject();
	// Only the sync user id is set on the match, so the query selects that user's component rows.
	match.setSyncUserId(id);
	return (ComponentList)getListByMatch(trans, match);
}

}
