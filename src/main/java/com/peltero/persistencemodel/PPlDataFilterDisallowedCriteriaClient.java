/*
 * Stores ReferenceDataValue objects as PPlDataFilterDisallowedCriteria rows in a
 * ReferenceDataValueList and adds one finder by code set id. The child hooks are empty because
 * these values hold no child records.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPlDataFilterDisallowedCriteria;

/** 
 *  Client used to access persistent data for PlDataFilterDisallowedCriteria data 
 *  model class. 
 */
public class PPlDataFilterDisallowedCriteriaClient extends PClient 
{
    /**
     * Matches rows whose REFERENCEDATASETID equals codeSetId and casts the generic PKList result
     * to ReferenceDataValueList. A code set with no disallowed values yields whatever
     * getListByMatch returns for no match.
     */
    public ReferenceDataValueList getListByCodeSetId(Transaction tran, long codeSetId)
        throws PelteRoException 
    {
        PPlDataFilterDisallowedCriteria match = new PPlDataFilterDisallowedCriteria();
        match.setValue("REFERENCEDATASETID", codeSetId);
        return (ReferenceDataValueList) getListByMatch(tran,match);
    }

    /**
     * Uses the same model and list types as PPlDataFilterCriteriaClient; only the repository type
     * differs.
     */
    public PKSyncObject generatePKSyncObject()
    {
        return new ReferenceDataValue();
    }
    
    public PKPersistentObject generatePersistentObject() 
    {
        return new PPlDataFilterDisallowedCriteria();
    }
    
    public PKList generatePKList() 
    {
        return new ReferenceDataValueList();
    }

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
