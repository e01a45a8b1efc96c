/*
 * Loads and saves PlProfile objects together with their related data filters. On load, the filter
 * and populator lists come from two join clients, and the HPL filter and rounding-order location
 * set are fetched by their sync ids. On save, each join list is reconciled against what the join
 * table currently holds: the new filters are persisted, missing joins are related and stale ones
 * unrelated. The HPL filter and rounding order are then persisted when present. Before
 * reconciliation, populators that are also filters are swapped for the filter instance.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPlProfile;

import java.util.Iterator;

/**
 * PlProfile persistency class
 */
public class PPlProfileClient extends PClientAdmin {
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		PlProfile profile = (PlProfile) pkobj;
		PJPlProfileFilterClient jClient = new PJPlProfileFilterClient();
		PlDataFilterList filters = jClient.getFilterList(trans, profile);
		profile.setHuplFilters(filters);
		
		PJPlProfilePopulatorClient jpClient = new PJPlProfilePopulatorClient();
		PlDataFilterList populators = jpClient.getPopulatorList(trans, profile);
		profile.setHuplPopulators(populators);
		
		PPlDataFilterClient filterClient = new PPlDataFilterClient();
		PlDataFilter hplFilter = (PlDataFilter) filterClient.getBySyncID(trans, profile.getHplFilterId());
		
		PLocationSetClient setClient = new PLocationSetClient();
		LocationSet roundingOrder = (LocationSet) setClient.getBySyncID(trans, profile.getRoundingOrderId());
		profile.setRoundingOrder(roundingOrder);
		
		profile.setHplFilter(hplFilter);
	}

	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
		PlProfile profile = (PlProfile) pkobj;
		
		PJPlProfileFilterClient jClient = new PJPlProfileFilterClient();
		PPlDataFilterClient filterClient = new PPlDataFilterClient();
		// The current joins are read from the store, not from the profile, so the diff in
		// updateJoins is taken against what is persisted in this transaction.
		PlDataFilterList oldFilters = jClient.getFilterList(trans, profile);
		PlDataFilterList newFilters = profile.getHuplFilters();
		updateJoins(trans, jClient, filterClient, profile, oldFilters, newFilters);

		PJPlProfilePopulatorClient jpClient = new PJPlProfilePopulatorClient();
		PlDataFilterList oldPops = jpClient.getPopulatorList(trans, profile);
		PlDataFilterList newPops = profile.getHuplPopulators();

        // A null populator list stays null, so updateJoins skips the persist-and-relate step and
        // unrelates every existing populator join; the empty iterator keeps the loop below from
        // running.
        PlDataFilterList updatedPops = (newPops == null) ? null : new PlDataFilterList();
         
        // Reuse the filter instance when a populator is also one of the profile's filters
        Iterator i = (newPops == null) ? new PlDataFilterList().iterator() : newPops.iterator();
        while (i.hasNext())
        {
            PlDataFilter pop = (PlDataFilter)i.next();            
            // Each populator is looked up by id in the new filter list, and a match is replaced by
            // that filter instance, so the object persisted by the filter reconciliation above is
            // the one related as a populator.
            PlDataFilter filter = (PlDataFilter)newFilters.getObjectById(pop.getId());
            if (null != filter) {
                updatedPops.add(filter);
            } else {
                updatedPops.add(pop);
            }
        }
        updateJoins(trans, jpClient, filterClient, profile, oldPops, updatedPops);

		if (profile.getHplFilter() != null)
			filterClient.persistIt(trans, profile.getHplFilter());

		if (profile.getRoundingOrder() != null) {
			PLocationSetClient setClient = new PLocationSetClient();
			LocationSet roundingOrder = profile.getRoundingOrder();
			setClient.persistIt(trans, roundingOrder);
		}
	}

	/**
	 * Persists the whole new list first, then walks it: an entry already in oldList is dropped
	 * from oldList, and any other is related to the parent. Whatever remains in oldList is
	 * unrelated. Example: old {A, B} and new {B, C} persists B and C, removes B from oldList,
	 * relates C, then unrelates A. oldList is modified in place.
	 */
	private void updateJoins(Transaction trans, PClientJoin jClient, PPlDataFilterClient filtClient,
							 PlProfile parent, PlDataFilterList oldList, PlDataFilterList newList)
		throws PelteRoException {
		// Check our new list
		if (newList != null) {
			filtClient.persistIt(trans, newList);
			Iterator i = newList.iterator();
			while (i.hasNext()) {
				PlDataFilter f = (PlDataFilter) i.next();
				if (oldList != null && oldList.contains(f))
					oldList.remove(f);
				else // This is a new filter - add it
					jClient.relate(trans, parent, f);
			}
		}
		// Any leftovers are no longer valid
		if (oldList != null) {
			Iterator i = oldList.iterator();
			while (i.hasNext()) {
				PlDataFilter f = (PlDataFilter) i.next();
				jClient.unrelate(trans, parent, f);
			}
		}
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoException {
	}

	public PKPersistentObject generatePersistentObject() {
		return new PPlProfile();
	}

	public PKList generatePKList() {
		return new PlProfileList();
	}

	public PKSyncObject generatePKSyncObject() {
		return new PlProfile();
	}
	
	/*
	 * Copies the user-level join fields onto the department-level profile.
	 */
	protected void overrideJoinFields(PKSyncObject to, PKSyncObject from)
	throws PelteRoException
	{
	    PlProfile deptLevel = (PlProfile)to;
	    PlProfile userLevel = (PlProfile)from;
	    
	    deptLevel.setRelationshipTypeId(userLevel.getRelationshipTypeId());
	    deptLevel.setHidden(userLevel.getHidden());
	    deptLevel.setSortOrder(userLevel.getSortOrder());
	}
}
