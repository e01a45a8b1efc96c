/*
 * Persists Filter objects together with their child reference data values, which a
 * PFilterRefDataValueClient stores. On save, persistChildObjects stamps each value with the
 * filter's sync id and reconciles the value list against what is already stored under that parent.
 * On load, populateChildObjects attaches the display field and replaces the value list with the
 * stored values. On removal, removeChildObjects deletes the values the filter currently holds, and
 * overrideJoinFields carries the hidden flag across when a filter comes from a join.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PFilter;
import com.peltero.repositoryobjects.PHHMappableField;
import com.peltero.repositoryobjects.PJFilterRefDataValue;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;

public class PFilterClient extends PClientAdmin
{
	/*
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate repository object
	 * @return PKPersistentObject
	 */
	public PKPersistentObject generatePersistentObject()
	{
		return new PFilter();
	}
	
	/*
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject list for these port-syncobjects
	 * @return PKList appropriate Lists of PKSyncObjects
	 */
	public PKList generatePKList()
	{
		return new FilterList();
	}
	
	/*
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject
	 * @return PKSyncObject appropriate portable sync object
	 */
	public PKSyncObject generatePKSyncObject()
	{
		return new Filter();
	}
	
    /**
     * Copies only the hidden flag from the join-side filter onto the target; both arguments must
     * be Filter instances or the casts throw.
     */
    protected void overrideJoinFields(PKSyncObject to, PKSyncObject from)
    {
        Filter posfilter = (Filter) to;
        Filter joinfilter = (Filter) from;
        
        posfilter.setHidden( joinfilter.getHidden() );
    }
	/**
     * @param pkobj - PKSyncObject
	 * @throws PelteRoCriticalException
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
	{
		Filter filter = (Filter) pkobj;
		PFilterRefDataValueClient pFilterClient = new PFilterRefDataValueClient();
		PJFilterRefDataValue pFilterMatch = new PJFilterRefDataValue();
		// Returns before any query when childrenNeedPersisting reports nothing to save.
		if(!childrenNeedPersisting(filter))
    	{
    		return; //children do not need persisting
    	}
		try
		{
			ReferenceDataValueList rdvl = filter.getValueList();
			Iterator i = rdvl.iterator();
			// Stamps every value with this filter's sync id so that new values are linked to it
			// when they are saved.
			while (i.hasNext())
			{
				ReferenceDataValue rdv = (ReferenceDataValue) i.next();
				rdv.setSyncParentId( pkobj.getSyncId() );
			}
			pFilterMatch.setSyncParentId(pkobj.getSyncId());

			// Loads the values currently stored under this filter, so persistChanges gets both the
			// new list and the stored one to reconcile.
			PKList originalList = pFilterClient.getListByMatch(trans, pFilterMatch);
	    	pFilterClient.persistChanges(trans, rdvl, originalList);
		}
		catch (PelteRoException e)
		{
			// Repository errors are rewrapped because this override may only throw
			// PelteRoCriticalException.
			throw new PelteRoCriticalException("PFilterClient.persistChildObjects: ", e);
		}
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException 
	{
		Filter filter = (Filter) pkobj;
		PHHMappableFieldsClient pMappableFieldsClient = new PHHMappableFieldsClient();
		PHHMappableField pDisplayFieldMatch = new PHHMappableField();
		
        PFilterRefDataValueClient pFilterClient = new PFilterRefDataValueClient();
        PJFilterRefDataValue pFilterMatch = new PJFilterRefDataValue();
        
        ReferenceDataValueList valueList = new ReferenceDataValueList();
        ReferenceDataValueList referenceValueList = null;
		try
		{
		    // populate display field
		    pDisplayFieldMatch.setValue("SYNCID", filter.getDisplayFieldId());
		    // Looks up the display field by the filter's display field id; when none is found, the
		    // filter keeps whatever display field it already had.
		    ReferenceDataValue displayField = (ReferenceDataValue) pMappableFieldsClient.getBySyncID(trans, pDisplayFieldMatch);
		    if(displayField != null)
		    	filter.setDisplayField(displayField);
		    
		    // populate list
		    pFilterMatch.setValue("SYNCPARENTID", filter.getSyncId());
			// The values stored under this filter's sync id replace the filter's value list
			// outright.
			referenceValueList = (ReferenceDataValueList) pFilterClient.getListByMatch(trans, pFilterMatch);
			
			filter.setValueList(referenceValueList);
			return;
		}
		catch (PelteRoException e)
		{
			throw new PelteRoCriticalException("PFilterClient.populateChildObjects:  filter: " + filter, e);
		}		
	}
	
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
	{
		Filter filter = (Filter) pkobj;
		PFilterRefDataValueClient pFilterClient = new PFilterRefDataValueClient();
		ReferenceDataValueList list = filter.getValueList();
		// Removes the values the filter object currently holds, not the result of a fresh query
		// for stored children.
		pFilterClient.remove(trans, list);
	}
	
}
