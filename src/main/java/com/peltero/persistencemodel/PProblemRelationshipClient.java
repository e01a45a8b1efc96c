/*
 * Maps ProblemRelationship objects to the PProblemRelationship record. PPrivateProblemClient uses
 * this client to match, submit and remove the relationships of a private problem. With all hooks
 * empty, a relationship carries no child records of its own.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.ProblemRelationshipList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PProblemRelationship;

public class PProblemRelationshipClient extends PClientPersonal
{
	public PKPersistentObject generatePersistentObject()
	{
		return new PProblemRelationship();
	}
	
	public PKList generatePKList()
	{
		return new ProblemRelationshipList();
	}
	
	public PKSyncObject generatePKSyncObject()
	{
		return new ProblemRelationship();
	}	
	
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException{}
	
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException{}
    
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException{}	
	
	
}
