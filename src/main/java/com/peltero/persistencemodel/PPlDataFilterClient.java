/*
 * Persists data filters together with two child collections, criteria values and provider groups.
 * Each collection is stored by its own client and linked through SYNCPARENTID to the filter's sync
 * id. Two finders fetch department-owned filters of a given type, one of them limited to a single
 * department. Loading attaches both child lists, saving stamps and refreshes each child before
 * persistChanges reconciles current against stored, and removal deletes all stored children of the
 * filter.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPlDataFilter;
import com.peltero.repositoryobjects.PPlDataFilterCriteria;
import com.peltero.repositoryobjects.PPlDataFilterProviderGroup;

import java.util.Iterator;

/**
 *  Client used to access persistent data for PlDataFilter data model class. 
 */
public class PPlDataFilterClient extends PClientAdmin
{
    public PKSyncObject generatePKSyncObject()
    {
        return new PlDataFilter();
    }

    public PKList generatePKList() 
    {
        return new PlDataFilterList();
    }

    public PKPersistentObject generatePersistentObject() 
    {
        return new PPlDataFilter();
    }

    /**
     * Matches on department id, owner type TYPE_DEPARTMENT and the TYPE value together. dept must
     * not be null, since its id is read directly.
     */
    public PlDataFilterList getFiltersByDepartmentAndType(Transaction trans, Department dept, int type) 
        throws PelteRoException
    {
        PPlDataFilter match = new PPlDataFilter();
        match.setDepartmentId(dept.getId());
        match.setOwnerType(Owner.TYPE_DEPARTMENT);
        match.setValue("TYPE", type);
        return (PlDataFilterList)getListByMatch(trans, match);
    }
    
    /**
     * Works like the method above, except no department id is set on the match object.
     */
    public PlDataFilterList getStockFiltersByType(Transaction trans, int type)
        throws PelteRoException 
    {
        PPlDataFilter match = new PPlDataFilter();
        match.setOwnerType(Owner.TYPE_DEPARTMENT);
        match.setValue("TYPE", type);
        return (PlDataFilterList)getListByMatch(trans, match);    
    }

    /**
     * Each child list replaces the filter's list only when the lookup returns non-null. Otherwise
     * the filter keeps the list it already has.
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException 
    {
        PlDataFilter filter = (PlDataFilter)pkobj; 

        PPlDataFilterCriteriaClient valuesClient = new PPlDataFilterCriteriaClient();

        PPlDataFilterCriteria match = new PPlDataFilterCriteria();
        // Children are keyed by the filter's sync id, not its repository id.
        match.setValue("SYNCPARENTID", filter.getSyncId());

        ReferenceDataValueList values = (ReferenceDataValueList)valuesClient.getListByMatch(trans, match);
        if (values != null) 
        {
            filter.setCriteria(values);		
        }

        PPlDataFilterProviderGroupClient groupClient = new PPlDataFilterProviderGroupClient();

        PPlDataFilterProviderGroup gmatch = new PPlDataFilterProviderGroup();
        gmatch.setValue("SYNCPARENTID", filter.getSyncId());

        ProviderGroupList groups = (ProviderGroupList)groupClient.getListByMatch(trans, gmatch);
        if (groups != null)
        {
            filter.setProviderGroupList(groups);
        }
    }

    /**
     * Both child lists on the filter must be non-null, since each is iterated without a check.
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException
    {
        PlDataFilter filter = (PlDataFilter)pkobj;
        
        PPlDataFilterCriteriaClient valuesClient = new PPlDataFilterCriteriaClient();
        ReferenceDataValueList values = filter.getCriteria(); 

        PPlDataFilterCriteria match = new PPlDataFilterCriteria();
        match.setValue("SYNCPARENTID", filter.getSyncId());
        
        PKList originalList = valuesClient.getListByMatch(trans, match);

        // For a value already in the stored list, fields are copied between it and its stored
        // counterpart before the lists are compared. PPlDataFilterCriteria decides which fields
        // are copied.
        Iterator valueIter = values.iterator();
        while(valueIter.hasNext())
        {
            ReferenceDataValue value = (ReferenceDataValue)valueIter.next();

            // Set on every value so that newly added criteria are saved under this filter.
            value.setSyncParentId(filter.getSyncId());
            
            if (originalList.contains(value))
            {
                ReferenceDataValue original =
                        (ReferenceDataValue) originalList.getObjectById(value.getId());
                PKPersistentObject.copyFields(value, original, new PPlDataFilterCriteria());
            }
        }
        
        // Reconciles the current criteria against the stored ones read before the loop.
        valuesClient.persistChanges(trans, values, originalList);

        PPlDataFilterProviderGroupClient groupClient = new PPlDataFilterProviderGroupClient();

        PPlDataFilterProviderGroup gmatch = new PPlDataFilterProviderGroup();
        gmatch.setValue("SYNCPARENTID", filter.getSyncId());
        
        // Provider groups go through the same steps as the criteria: read the stored ones, stamp
        // the parent id, copy fields, then reconcile.
        ProviderGroupList origgroups = (ProviderGroupList)groupClient.getListByMatch(trans, gmatch);
        ProviderGroupList currgroups = filter.getProviderGroupList();
        
        Iterator groupIter = currgroups.iterator();
        while(groupIter.hasNext())
        {
            ProviderGroup group = (ProviderGroup)groupIter.next();

            group.setSyncParentId(filter.getSyncId());

            if (origgroups.contains(group))
            {
                ProviderGroup origgroup =
                    (ProviderGroup) origgroups.getObjectById(group.getId());
                PKPersistentObject.copyFields(group, origgroup, new PPlDataFilterProviderGroup());
            }
        }
        
        groupClient.persistChanges(trans, currgroups, origgroups);
    }
    
    /**
     * Deletes criteria first and provider groups second, each found by the filter's sync id as
     * SYNCPARENTID.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException
    {
        PlDataFilter filter = (PlDataFilter)pkobj;

        PPlDataFilterCriteriaClient valuesClient = new PPlDataFilterCriteriaClient();

        PPlDataFilterCriteria match = new PPlDataFilterCriteria();
        match.setValue("SYNCPARENTID", filter.getSyncId());

        PKList values = valuesClient.getListByMatch(trans, match);
        valuesClient.remove(trans, values);

        PPlDataFilterProviderGroupClient groupClient = new PPlDataFilterProviderGroupClient();

        PPlDataFilterProviderGroup gmatch = new PPlDataFilterProviderGroup();
        gmatch.setValue("SYNCPARENTID", filter.getSyncId());

        ProviderGroupList groups = (ProviderGroupList)groupClient.getListByMatch(trans, gmatch);
        groupClient.remove(trans, groups);
    }

     // PlDataFilter does not have join objects, so we'll not implement this
    protected void overrideJoinFields(PKSyncObject to, PKSyncObject from)
        throws PelteRoException
    {
    }
}
