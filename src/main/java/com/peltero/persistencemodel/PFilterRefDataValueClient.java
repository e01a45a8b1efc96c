package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJFilterRefDataValue;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Client for the values attached to a filter, stored as PJFilterRefDataValue rows and handed out
 * as ReferenceDataValue objects. PFilterClient uses it to load, persist and remove a filter's
 * children. The values have no children of their own, so the child hooks are empty.
 */
public class PFilterRefDataValueClient extends PClient
{
    /*
     * must be overridden by creators of subclasses of this abstract class
     * returns the appropriate repository object
     * @return PKPersistentObject
     */
    public PKPersistentObject generatePersistentObject()
    {
        return new PJFilterRefDataValue();
    }
    
    /*
     * must be overridden by creators of subclasses of this abstract class
     * returns the appropriate port-syncobject list for these port-syncobjects
     * @return PKList appropriate Lists of PKSyncObjects
     */
    public PKList generatePKList()
    {
        // Uses the same list type as PHHMappableFieldsClient, so results from either client can be
        // handled alike.
        return new ReferenceDataValueList();
    }
    
    /*
     * must be overridden by creators of subclasses of this abstract class
     * returns the appropriate port-syncobject
     * @return PKSyncObject appropriate portable sync object
     */
    public PKSyncObject generatePKSyncObject()
    {
        return new ReferenceDataValue();
    }
    

    /**
     * @param pkobj - PKSyncObject
     * @throws PelteRoCriticalException
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
        // no children to persist
    }

    /**
     * @param pkobj - PKSyncObject
     * @throws PelteRoCriticalException
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
        // no children to populate
    }
    
    /**
     * @param pkobj - PKSyncObject
     * @throws PelteRoCriticalException
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
        // no children to remove
    }
}
