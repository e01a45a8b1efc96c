/*
 * Persists PersonnelType model objects as PPersonnelHistoric rows and returns them in a
 * PersonnelTypeList. Its child hooks do nothing, so no related records are saved, loaded or
 * removed along with each object.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PersonnelType;
import com.peltero.datamodel.PersonnelTypeList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPersonnelHistoric;

public class PPersonnelHistoricClient extends PClient 
{
    public PKSyncObject generatePKSyncObject()
    {
        return new PersonnelType();
    }

    public PKPersistentObject generatePersistentObject() 
    {
        return new PPersonnelHistoric();
    }

    public PKList generatePKList() 
    {
        return new PersonnelTypeList();
    }

    /**
     * All three hooks return at once: this type has no child records to keep in step.
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException 
    {
        return;		
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException 
    {
        return;		
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoCriticalException 
    {
        return;		
    }

}
