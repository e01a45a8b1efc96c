package com.peltero.datamodel;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationGroupAccess;
import com.peltero.accessmodel.ProviderGroupAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKUtils;
import com.peltero.web.services.LocationService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Defines a patient list data filter, which will apply to a Hupl or Hpl
 * query on the backend.
 *
 */

public class PlDataFilter extends PKAdminObjectStock  {

	// The different types of PlDataFilters
	public final static int TYPE_HUPL = 1;
	public final static int TYPE_HPL  = 2;
	public final static int TYPE_HUPL_POPULATOR  = 3;

	private String name;
	private int type;

	// many filter criteria can be added (visit type, location, etc),
	// but they are all applied to the same BE patient list query, so
	// no need to add them to individual lists.
	private ReferenceDataValueList criteria = new ReferenceDataValueList();

	// Provider groups are a special case - they require a list of providers, which can get
	// very long.  Instead of putting them into the crit list, treat them separately
	private ProviderGroupList provGroupList = new ProviderGroupList();
	
	// criteria grouped by reference data set id
	private HashMap critTypeMap = new HashMap();

	
	/**
	 * We need to override this b/c otherwise we'd have two references to
	 * the hash map.
	 */
	public Object clone() throws CloneNotSupportedException {
		PlDataFilter dolly = (PlDataFilter) super.clone();
		// The clone gets its own criteria list, its own map and its own per-set lists, holding
		// the same value objects as the original.
		if (null != criteria)
			dolly.criteria = (ReferenceDataValueList) criteria.shallowClone();
		dolly.critTypeMap = new HashMap();
		Iterator keys = critTypeMap.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			dolly.critTypeMap.put(key, ((ReferenceDataValueList) critTypeMap.get(key)).shallowClone());
		}
		
		return dolly;
	}

	
	/*******************************************************************
	 * Static data and methods
	 *******************************************************************/
	
	public static final Comparator COMPARATOR_NAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((PlDataFilter)o1).getName(),
												 ((PlDataFilter)o2).getName());
		}
	};

	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	// dumb helpers to make testing type easier
	public boolean isHupl() {
		return TYPE_HUPL == type;
	}
	public boolean isHpl() {
		return TYPE_HPL == type;
	}

	/**
	 * @return Returns the criteria.
	 */
	public ReferenceDataValueList getCriteria() {
		return criteria;
	}

	/**
	 * Updates the criteria list, and adds type hash info
	 * @param criteria
	 */
	public void setCriteria(ReferenceDataValueList criteria) throws PelteRoException {
		this.criteria = criteria;
		// The list must not be null, and every value needs a non-zero set id. Otherwise this
		// throws after the list has already been replaced.
		hashAllTypes();
	}

	/**
	 * a helper method for the UI to add a bunch of criteria at once
	 */
	public void addCriteria(LocationHierarchyList added) throws PelteRoException {
		// put the entries into the criteria list for display
		Iterator i = added.iterator();
		while(i.hasNext()) {
			ReferenceDataValue add = (ReferenceDataValue)i.next();
			if (! criteria.contains(add))
				addCriterion(add);
		}
	}

	/**
	 * a helper method for the UI to add a bunch of criteria at once
	 */
	public void addCriteria(ReferenceDataValueList added) throws PelteRoException {
		// put the entries into the criteria list for display
		Iterator i = added.iterator();
		while(i.hasNext()) {
			ReferenceDataValue add = (ReferenceDataValue)i.next();
			if (! criteria.contains(add))
				addCriterion(add);
		}
	}

	/**
	 * a helper method for the UI to remove a bunch of criteria at once
	 */
	public void removeCriteria(LocationHierarchyList removed) throws PelteRoException {
		// remove the entries from the criteria list
		Iterator i = removed.iterator();
		while(i.hasNext()) {
			ReferenceDataValue remove = (ReferenceDataValue)i.next();
			// Without the contains check, removing an absent value from a set holding a single
			// criterion would drop that whole set bucket.
			if (criteria.contains(remove))
				removeCriterion(remove);
		}
	}

	/**
	 * a helper method for the UI to remove a bunch of criteria at once
	 */
	public void removeCriteria(ReferenceDataValueList removed) throws PelteRoException {
		// remove the entries from the criteria list
		Iterator i = removed.iterator();
		while(i.hasNext()) {
			ReferenceDataValue remove = (ReferenceDataValue) i.next();
			// Same guard as above: only values actually present are removed, so a one-value bucket
			// is never dropped for an absent value.
			if (criteria.contains(remove))
				removeCriterion(remove);
		}
	}

	/**
	 * Add a criteria to the list, based on the type.
	 *
	 */
	public void addCriterion(ReferenceDataValue criterion) throws PelteRoException {
		// criteria and critTypeMap must stay in step. Every value goes into both the flat list and
		// its set's bucket, and removeCriterion takes it out of both.
		criteria.add(criterion);
		
		// get type list
		ReferenceDataValueList currentValues = getCriteriaByType(criterion.getReferenceDataSetId());
		
		if (currentValues ==  null) {
			// null, we need to create one and add it to the type map
			currentValues = new ReferenceDataValueList();
			// Keys are always Long set ids. getCriteriaByType and removeCriterion box the same
			// way, so a key of another type would never be found.
			critTypeMap.put(new Long(criterion.getReferenceDataSetId()), currentValues);
		}
		currentValues.add(criterion);
	}

	/**
	 * Adds a hospital, department, or location the criteria, applying intelligent logic
	 * to make sure children are added correctly.
	 * @param loginSession The session.
	 * @param hierarchy The hierarchy list.
	 * @param location The location the user selected.
	 * @throws PelteRoException
	 */
	public void addLocation(Session loginSession, LocationHierarchyList hierarchy,
							Location location) throws PelteRoException {
		
		Log log = loginSession.getLog();

		// add the location if it isn't already in the hupl criteria list
		if (! criteria.contains(location)) {
			log.debugln(Log.STORAGE,2,"Adding location " + location.getId() + ": " +
					   location.getName());
			addCriterion(location);
		}
		
		// get the parent, and see if all the parent's children are in the criteria list
		boolean atTop = false;
		// A parent absent from the hierarchy is treated as the top here, whereas removeLocation
		// throws for an unknown non-zero parent id.
		Location parent = (Location) hierarchy.getObjectById(location.getHierarchyParentId());
		
		if (null != parent) {
			// The parent takes the child's set id so that, once added, it lands in the same set
			// bucket as the child. This changes the parent object held in the hierarchy.
			parent.setReferenceDataSetId(location.getReferenceDataSetId());
			// This local shadows the field and holds only this set's values; allSelected treats
			// null as nothing selected.
			ReferenceDataValueList criteria = getCriteriaByType(location.getReferenceDataSetId());
			
			// all siblings is assumed to include this location
			LocationHierarchyList siblings = hierarchy.getSiblings(location);
		
			// if so, remove the children and add the parent - repeat up the tree
			if (allSelected(criteria, hierarchy, siblings)) {
				log.debugln(Log.STORAGE,2,"All siblings of location " + location.getId() +
						    ": " + location.getName() + " are selected; removing " +
						    (siblings.size() - 1) + " siblings and adding parent " +
						    parent.getId() + ": " + parent.getName());
				removeCriteria(siblings);
				addLocation(loginSession, hierarchy, parent);
			} else {
				atTop = true;
			}
		} else {
			atTop = true;
		}
		
		// Only the outermost call of a collapse chain gets here with atTop set, so the subtree
		// under the highest selected node is cleared once. For example, selecting the last
		// unselected location of a department replaces those locations with the department; if
		// that completes the hospital, the departments go, the hospital is added, and everything
		// below it is removed.
		if (atTop) {
			// the first loc or hierarchy whose siblings are not all selected.  Also
			// remove all the entries for children under this guy
			log.debugln(Log.STORAGE,2,"Highest level location found " + location.getId() +
				    ": " + location.getName());
			// Here criteria is the field again, because the shadowing local ended with the if
			// block.
			removeDescendants(hierarchy, criteria, location);
		}
	}

	/**
	 * Removes a dept, and, if it was already in the criteria, replaces
	 * it with its siblings.  (If nothing is selected, select all siblings)
	 * @param loginSession The session.
	 * @param hierarchy The hierarchy list.
	 * @param location The location the user wants to remove
	 * @throws PelteRoException
	 */
	public void removeLocation(Session loginSession, LocationHierarchyList hierarchy,
							   Location location)
		throws PelteRoException {

		Log log = loginSession.getLog();
		
		// remove the guy directly
		if (null != criteria && criteria.contains(location)) {
			log.debugln(Log.STORAGE,2,"Removing location " + location.getId() + ": " +
				    	location.getName());
			removeCriterion(location);
		}

		// if this guy had a parent that is selected, remove the parent and add
		// the other children of the parent instead
		long parentId = location.getHierarchyParentId();
		// A parent id of 0 means the location has no parent.
		if (0 != parentId) {
			Location parent = (Location) hierarchy.getObjectById(location.getHierarchyParentId());
			if (null == parent) {
				throw new PelteRoException("Invalid parent ID " +
								 location.getHierarchyParentId());
			}
			// True if the parent or any of its ancestors is in the criteria.
			if (isSelected(hierarchy, parent)) {

				log.debugln(Log.STORAGE,2,"Removing parent location " + parent.getId() + ": " +
		    					parent.getName());
				
				// need to get all the siblings
				removeLocation(loginSession, hierarchy, parent);
				LocationHierarchyList siblings = hierarchy.getSiblings(location);
				log.debugln(Log.STORAGE,2,"Adding " + (siblings.size() -1) + " sibling locations");
				Iterator i = siblings.iterator();
				while (i.hasNext()) {
					Location sib = (Location) i.next();
					// The siblings list includes the location itself. It is skipped so it stays
					// deselected, which also keeps the re-added siblings from collapsing back into
					// the parent.
					if (sib.getId() != location.getId()) {
						addLocation(loginSession, hierarchy, sib);
					}
				}
			}
		}
	}

	/**
	 * When a node is added to the highest parent of a set of children, remove all the
	 * children from the criteria list.  Do this recursively for the entire tree.
	 * @param hierarchy The hierarchy to use when looking up children.
	 * @param criteria The criteria to remove the children from.
	 * @param location The location whose children are to be removed from the criteria.
	 * @throws PelteRoException
	 */
	private void removeDescendants(LocationHierarchyList hierarchy, ReferenceDataValueList criteria,
								   Location location) throws PelteRoException {

		// A null children list ends the recursion.
		LocationHierarchyList children = hierarchy.getChildren(location.getId());
  	    
		if (null != children) {
			// remove location from criteria and remove/process children
			Iterator i = children.iterator();
			while (i.hasNext()) {
				// Every child is visited whether or not it was selected, so descendants at any
				// depth are cleared. The criteria argument only decides whether to remove; removal
				// always goes through removeCriterion on the field.
				Location loc = (Location) i.next();
				if (criteria.contains(loc))
					removeCriterion(loc);
				removeDescendants(hierarchy, criteria, loc);
			}
		}
		return;
	}
	
	/**
	 * Returns true if all siblings are selected (may be spread across dups).
	 * @param criteria Current filter criteria to check against.
	 * @param hierarchy The hierarchy.
	 * @param list The list of locations to check.
	 * @return true if all are selected, false otherwise.
	 * @throws PelteRoException
	 */
	private boolean allSelected(ReferenceDataValueList criteria, LocationHierarchyList hierarchy,
								LocationHierarchyList list) throws PelteRoException {
		// With null or empty criteria nothing is selected, so this returns false even for an empty
		// sibling list; with criteria present, an empty list gives true. The argument is only
		// checked for emptiness, while isSelected tests the field.
		if (null != criteria && ! criteria.isEmpty()) {
			LocationService locService = new LocationService();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Location loc = (Location) i.next();
				// The same location id can appear more than once in the hierarchy; one selected
				// copy is enough.
				LocationHierarchyList allDupes = locService.getLocationsById(hierarchy,
																			 loc.getId());
				boolean result = false;
				Iterator j = allDupes.iterator();
				while (j.hasNext()) {
					Location dupe = (Location) j.next();
					result = isSelected(hierarchy, dupe);
					if (result)
						break;
				}
				if (!result) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
     * Returns true if the location is selected by this filter (it, or a parent of it, 
     * is in the criteria list)
     * @param hierarchy
     * @param location
     * @return
     * @throws PelteRoException
     */
    public boolean isSelected(LocationHierarchyList hierarchy, Location location)
		throws PelteRoException {
		
		// if the criteria list is null or empty, nothing can be selected
		if (null == criteria || criteria.isEmpty())
	    	return false;

		// same id and type
		if (criteria.contains(location))
	    	return true;

		// parents (can be multiple - duplicate parents)
		LocationService locService = new LocationService();
		// Every entry carrying the parent id is tried, since a location can sit under duplicate
		// parents. The walk stops when no parent entry is found.
		LocationHierarchyList parents = locService.getLocationsById(hierarchy,
		    									location.getHierarchyParentId());
		if (null != parents && ! parents.isEmpty()) {
	    	boolean result = false;
	    	Iterator i = parents.iterator();
	    	while (i.hasNext()) {
				Location parent = (Location) i.next();
				result = isSelected(hierarchy, parent);
				if (result)
		    		break;
	    	}
	    	return result;
		}
		return false;
    }
		

	/**
	 * Removes a criterion from the list, based on the type.
	 *
	 */
	public void removeCriterion(ReferenceDataValue criterion) throws PelteRoException {
		criteria.remove(criterion);
		
		ReferenceDataValueList currentValues = getCriteriaByType(criterion.getReferenceDataSetId());
		
		if (currentValues !=  null) {
			// A bucket is dropped when its last value goes, so critTypeMap never keeps empty lists
			// and typesInUse reports only sets that still have criteria.
			if ( currentValues.size() > 1 ) { 
				currentValues.remove(criterion);
			} else {
				critTypeMap.remove(new Long(criterion.getReferenceDataSetId()));
			}
		}
	}
	
	/**
	 * Returns whether the filter is filtering on the given code set filter
	 * instance
	 * 
	 * @param type code set (filter) type
	 * @param instance instance of code set (filter)  
	 * @return true is code set is in filter, false otherwise
	 */
	public boolean hasParticularFilter(String type, String instance) throws PelteRoException {
		ReferenceDataSetManager rdsm = ReferenceDataSetManager.getInstance();
		ReferenceDataValueList rdvl = getCriteria();
		// The looked-up id is matched against the whole criteria list, across all sets.
		ReferenceDataValue rdv = rdvl.getReferenceDataValueById(rdsm.lookupPKId(type,instance));
		if (null != rdv)
			return true;
		return false;
	}
	
	/**
	 * Get a list of criteria for a given type.
	 *
	 */
	public ReferenceDataValueList getCriteriaByType(long codeSetId) {
		// Returns the map's own list, not a copy, or null when no criterion of that set exists.
		// Changing the returned list bypasses the flat criteria list.
		return (ReferenceDataValueList) critTypeMap.get(new Long(codeSetId));
	}
	
	/**
	 * A little helper method because this type is widely used.
	 *
	 */
	public ReferenceDataValueList getLocationCriteria() throws PelteRoException {
		// The set id is looked up by name on every call. The result is null when no criterion of
		// that set is present.
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId("Location");
		return getCriteriaByType(codeSetId);
	}
	
	/**
	 * A little helper method because this type is widely used.
	 *
	 */
	public ReferenceDataValueList getVisitTypeCriteria() throws PelteRoException {
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId("VisitType");
		return getCriteriaByType(codeSetId);
	}

	/**
	 * A little helper method because this type is widely used.
	 *
	 */
	public ReferenceDataValueList getBackendListTypeCriteria() throws PelteRoException {
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId("BackendListType");
		return getCriteriaByType(codeSetId);
	}

	/**
	 * A little helper method because this type is widely used.
	 *
	 */
	public ReferenceDataValueList getMedicalServiceCriteria() throws PelteRoException {
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId("MedicalService");
		return getCriteriaByType(codeSetId);
	}

	/**
	 * A little helper method because this type is widely used.
	 *
	 */
	public ReferenceDataValueList getLocationGroupCriteria() throws PelteRoException {
		long codeSetId = ReferenceDataSetManager.getInstance().lookupId("LocationGroup");
		return getCriteriaByType(codeSetId);
	}

	/**
	 * @return Returns the provider groups.
	 */
	public ProviderGroupList getProviderGroupList() {
		return provGroupList;
	}
	
	/**
	 * @param provGroups The provider group list to set.
	 */
	public void setProviderGroupList(ProviderGroupList provGroups) {
		provGroupList = provGroups;
	}

	/**
	 * Add a provider group to the list.
	 *
	 */
	public void addProviderGroup(ProviderGroup provGroup) throws PelteRoException {
		// Provider groups are kept out of criteria and critTypeMap, so typesInUse and
		// getCriteriaByType never see them.
		provGroupList.add(provGroup);
	}
	

	/**
	 * Removes a provider group from the list.
	 *
	 */
	public void removeProviderGroup(ProviderGroup provGroup) throws PelteRoException {
		provGroupList.remove(provGroup);
	}
	

	/**************************************************************************
	 * Internal methods
	 **************************************************************************/
	
	/**
	 * Adds the criteria to the type map.
	 * @throws PelteRoException 
	 *
	 */
	private void hashAllTypes() throws PelteRoException {
		critTypeMap = new HashMap();
		Iterator iter = criteria.iterator();
		while (iter.hasNext()) {
			ReferenceDataValue critter = (ReferenceDataValue)iter.next();
			long codeSetId = critter.getReferenceDataSetId();
			
			// We consistently throw an exception for this condition
			if (codeSetId == 0) {
				throw new PelteRoInvalidObjectException("Criteria must have referencedatasetid");
			}
			
			ReferenceDataValueList results = (ReferenceDataValueList) critTypeMap.get(new Long(codeSetId));
			if (results == null) {
				results = new ReferenceDataValueList();
				critTypeMap.put(new Long(codeSetId), results);
			}
			results.add(critter);
		}
		
	}
	
	
	/*******************************************************************
	 * Public methods
	 *******************************************************************/

	/**
	 * Returns an array list of code set ids, one representing each of the
	 * code set types used by the filter criteria list.
	 * Note that this ignores the provider lists, which require a separate lookup call.
	 * @return An array list of code set ids.
	 * @throws PelteRoException 
	 *
	 */
	public ArrayList typesInUse() throws PelteRoException {
		// A copy of the keys as Long values, in HashMap order, which is unspecified.
		return (new ArrayList(critTypeMap.keySet()));
	}
	
	/**
	 * Populates the names for all the code sets used in the criteria.
	 *
	 * 
	 */
	public void populateNames(Session session, SemanticStack ss) throws PelteRoException {
		// Build a reference data set list that includes only 
		// the code sets pointed to by types in use
		ArrayList idList = typesInUse();
		if (idList != null && idList.size() > 0) {
			// now make a ref code set list
			ReferenceDataSetList codeSetIds = new ReferenceDataSetList();
			Iterator iter = idList.iterator();
			while(iter.hasNext()) {
				long id = ((Long)iter.next()).longValue();
				ReferenceDataSet set = new ReferenceDataSet();
				set.setId(id);
				codeSetIds.add(set);
			}
			
			ReferenceDataSetAccess codeAccess = Accessors.getInstance().getReferenceDataSetAccess(session);
			
			// note mdrs for groups
			ReferenceDataSet locGroups = null;
			// -1 stays when location groups are off, so every criterion takes the generic lookup
			// below.
			long locGroupId = -1;
			if ( Configuration.AppMpiUseLocationGroups.getValue() )
			{
				locGroupId = ReferenceDataSetManager.getInstance().lookupId("LocationGroup");
				LocationGroupAccess groupAccess = Accessors.getInstance().getLocationGroupAccess(session);
				BEData beData = BERepository.getInstance().createBEData(session);
				locGroups = groupAccess.findLocationGroups(beData, ss);
			}
			
			codeSetIds = codeAccess.populateIdList(codeSetIds, ss);
			ReferenceDataSetList codeSets = codeAccess.findCodeSetsInList(codeSetIds, ss);
						
			// now go through the criteria and fill out the names
			iter = criteria.iterator();
			while(iter.hasNext()) {
				ReferenceDataValue critter = (ReferenceDataValue) iter.next();
				
				// find the corresponding code set
				ReferenceDataSet codeSet;
				if ( locGroupId == critter.getReferenceDataSetId() )
				{
					// location groups come from the location group lookup above
					codeSet = locGroups;
				}
				else
				{
					// look for another valid list
					codeSet = codeSets.getReferenceDataSetById(critter.getReferenceDataSetId());
				}
				// A missing set or value does not abort the loop: the criterion is logged, named
				// "<<Error>>", and the next one is processed.
				if (codeSet == null) {
					// log the problem and mark the name as an error
					session.getLog().error(null, "Error finding filter criteria code set", "No Code set found for: " + critter.getReferenceDataSetId() + " Filter: " + getId());
					critter.setName("<<Error>>");
					continue;					
				}
				
				// get the criteria
				ReferenceDataValue beValue = codeSet.getReferenceDataValueList().getReferenceDataValueById(critter.getId());
				if (beValue == null) {
					// log the problem and mark the name as an error
					session.getLog().error(null, "Error resolving filter criteria", "No matching value found for criteria: " + critter.getId() + " Filter: " + getId());
					critter.setName("<<Error>>");
					continue;					
				}
				// Names are written into the criteria objects themselves.
				critter.setName(beValue.getName());
			}
		}
		
		// finally -- we also support provider groups on our proprietary filters
		if (provGroupList.size() > 0) {
			// profiles to group lookup 
			ProviderGroupAccess groupAccess = Accessors.getInstance().getProviderGroupAccess(session);
			ProviderGroupList beGroupList = groupAccess.findProviderGroupsAll(ss);
			
			// fill in their names
			Iterator iter = provGroupList.iterator();
			while(iter.hasNext()) {
				ProviderGroup group = (ProviderGroup) iter.next();
				ProviderGroup beGroup = (ProviderGroup)beGroupList.getObjectById(group.getId());
				if (beGroup == null) {
					// see note in criteria loop
					session.getLog().error(null, "Error resolving provider group", "No matching group found for: " + group.getId() + " Filter: " + getId());
					group.setName("<<Error>>");
					continue;
				}
				group.setName(beGroup.getName());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "PlDataFilter with: " + super.toString() +
							" Name: " + name + " Criteria: " +
							criteria + " ProviderGroups: " +
							provGroupList;
	}

}
