/*
 * Maps Problem domain objects to the PProblem repository record and supplies a fresh domain
 * object, list or persistent record on each call; all three child hooks are empty, so no related
 * records are loaded, saved or removed with a problem.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProblem;

public class PProblemClient extends PClientPersonal
{
	
	public PKPersistentObject generatePersistentObject()
	{
		return new PProblem();
	}
	
	public PKList generatePKList()
	{
		return new ProblemList();
	}
	
	public PKSyncObject generatePKSyncObject()
	{
		return new Problem();
	}
	
	/**
	 * Unlike the other two hooks, removal declares the broader PelteRoException.
	 */
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException
	{
	
	}
	
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
	{
	
	}
    
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
    
        
    }
	
	
}
