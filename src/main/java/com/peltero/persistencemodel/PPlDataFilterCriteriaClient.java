package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPlDataFilterCriteria;

/** 
 *  Client used to access persistent data for PlDataFilterCriteria data 
 *  model class. 
 */
public class PPlDataFilterCriteriaClient extends PClient 
{
    /**
     * Criteria are held as ReferenceDataValue objects in PPlDataFilterCriteria rows.
     * PPlDataFilterClient links them to their filter through SYNCPARENTID.
     */
    public PKSyncObject generatePKSyncObject()
    {
        return new ReferenceDataValue();
    }
    
    public PKList generatePKList() 
    {
        return new ReferenceDataValueList();
    }

    public PKPersistentObject generatePersistentObject() 
    {
        return new PPlDataFilterCriteria();
    }

    /**
     * Removing a criterion affects only its own row here, because nothing hangs off it.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
    	throws PelteRoException 
    {
        // No contained objects to worry about.
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        // No contained objects to worry about.
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        // No contained objects to worry about.
    }

}
