/*
 * Ties the generic client to code edit aux types through the three factory methods, which the
 * shared query code calls to build a match object, the result list and one sync object per row.
 * The child hooks are empty, so reads and writes touch only the object's own fields.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditAuxList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PCodeEditAux;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Client for code edit aux objects.
 */

public class PCodeEditAuxClient extends PClient
{
	public PCodeEditAuxClient()
	{
		super();
	}

	public PKPersistentObject generatePersistentObject()
	{
		return new PCodeEditAux();
	}

	public PKList generatePKList()
	{
		return new CodeEditAuxList();
	}

	public PKSyncObject generatePKSyncObject()
	{
		return new CodeEditAux();
	}

	// Code edit aux objects have no child objects.
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
	throws PelteRoCriticalException
	{

	}

	/**
	 * With nothing to load here, a populated object carries only the fields copied from its row.
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
	throws PelteRoCriticalException
	{
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
	throws PelteRoCriticalException
	{

	}
	
	
	public PKList getIDList(Transaction trans) throws PelteRoException
	{
		// An empty match object matches every row, so this returns all non-deleted objects fully
		// populated, not just their ids.
		return getListByMatch(trans, generatePersistentObject());
	}
}
