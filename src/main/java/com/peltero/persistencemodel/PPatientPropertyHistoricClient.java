/*
 * Maps patient dynamic properties onto PPatientPropertyHistoric rows, giving them back in a
 * DynamicPropertyList. The three child hooks return at once because a property holds no child
 * records.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatientPropertyHistoric;

public class PPatientPropertyHistoricClient extends PClient 
{

    /**
     * This is the model type matched rows are read into. PPatientHistoricClient builds the same
     * type when it loads property lists itself.
     */
    public PKSyncObject generatePKSyncObject()
    {
	  return new DynamicProperty();
    }

    public PKPersistentObject generatePersistentObject() 
    {
	  return new PPatientPropertyHistoric(); 
    }

    public PKList generatePKList() 
    {
        return new DynamicPropertyList();
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException 
    {
	  return;
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException 
    {
	  return;
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException 
    {
	  return;	  
    }
}
