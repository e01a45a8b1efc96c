package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PHHMappableField;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Client for mappable fields, kept as ReferenceDataValue objects and stored as PHHMappableField
 * rows. PFilterClient uses it to look up a filter's display field, and PHHDemographicsFieldClient
 * uses it as the right side of its join.
 */
public class PHHMappableFieldsClient extends PClient
{
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate repository object
	 * @return PKPersistentObject appropriate repository object
	 */
	public PKPersistentObject generatePersistentObject()
	{
		// PDxKeeperMappableFieldClient overrides only this method. Changing the list or
		// sync-object types here also changes them for that subclass.
		return new PHHMappableField();
	}
	
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject list for these port-syncobjects
	 * @return PKList appropriate Lists of PKSyncObjects
	 */
	public PKList generatePKList()
	{
		// The same list type as PFilterRefDataValueClient, so both kinds of reference value lists
		// can be handled alike.
		return new ReferenceDataValueList();
	}
	
	/**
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
