package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocationService extends GenericService 
{
	//comparators list that can be used with generic sorting servlet
    public static final String SORT_NAME = "N";
    public static final String SORT_ABBREV_NAME = "A";
    public static final String SORT_SELECTED = "S";
    public static final String SORT_SORTORDER = "O";
    public static final String SORT_SET_NAME = "SL";
    
    /**
     * Keys are the short SORT_* codes a sorting request names. The map is static, so every
     * instance shares it, and it is filled once when the class loads.
     */
    private static final Map comparators = new HashMap();
    static{
        comparators.put(SORT_NAME, ReferenceDataValue.COMPARATOR_NAME);
        comparators.put(SORT_ABBREV_NAME, ReferenceDataValue.COMPARATOR_ABBREV);
        comparators.put(SORT_SELECTED, new SublistComparator());
        comparators.put(SORT_SORTORDER, Location.COMPARATOR_SORTORDER); 
        comparators.put(SORT_SET_NAME, ReferenceDataSet.COMPARATOR_NAME);
    }
    /**
     * Lets the inherited sorting code look up a comparator by its code.
     */
    protected Map getComparators(){
        return comparators;
    }
    
    //-------------------------------------------------------------------------
    // instance methods
    

    public LocationHierarchyList getCurrentHierarchy() {
		return currentHierarchy;
	}

	public void setCurrentHierarchy(LocationHierarchyList currentHierarchy) {
		this.currentHierarchy = currentHierarchy;
	}
    
    
    
    //-------------------------------------------------------------------------
    // caches
    
    
    private LocationSet currentSet = null;
    /**
     * Per-instance working state. It is replaced only through the setters and never cleared here.
     */
    private LocationList currentList = null;
    private LocationHierarchyList heirarchy = null;
    private Location currentLocation = null;
    private LocationHierarchyList currentHierarchy = null;
    
    public LocationSet getCurrentLocationSet()
    {
        return currentSet;
    } // getCurrentLocationSet
    
    
    
    public void setCurrentLocationSet (LocationSet currentSet)
    {
        this.currentSet = currentSet;
    } // setCurrentLocationSet
    
    
    
    public LocationList getCurrentLocationList()
    {
        return currentList;
    } // getCurrentLocationList
    
    
    
    public void setCurrentLocationList (LocationList currentList)
    {
        this.currentList = currentList;
    } // setCurrentLocationList
    
    
    
    public Location getCurrentLocation()
    {
        return this.currentLocation;
    } // getCurrentLocation
    
    
    
    public void setCurrentLocation (Location newLoc)
    {
        this.currentLocation = newLoc;
    } // setCurrentLocation
    
    
    
    /**
     * Add checkbox selection critieria to a hierarchy. Ensures the entire hierarchy
     * for that branch is shown on the client browser (while only allowing selection
     * at the leaf level of available criteria)
     * 
     * @param loginSession the user's session
     * @param criteria checkbox selection list
     * @throws PelteRoException 
     */
    public void addCriteriaToHierarchy(Session loginSession, 
    		                           LocationHierarchyList hierarchy, 
    		                           LocationHierarchyList locations,
    		                           ReferenceDataValueList criteria)
    throws PelteRoException
    {
    	// A null criteria list is a no-op. Ids that are not in the hierarchy are logged and
    	// skipped, not treated as errors.
    	if (null == criteria)
    	{
    		return;
    	}
    	
    	for(Iterator i = criteria.iterator(); i.hasNext(); )
    	{
    		ReferenceDataValue rdv = (ReferenceDataValue) i.next();
    		Location loc = (Location) hierarchy.getObjectById(rdv.getId());
    		if (null == loc)
    		{
        		loginSession.getLog().debugln(Log.WEB, 2, "Location " + rdv.getId() + ": " +
        				                      rdv.getName() + " was not found in the hierarchy.  Skipping.");
        		continue;    			
    		}
    		// Only new leaves are walked, so a repeated criterion adds nothing.
    		if (null != loc && !locations.contains(loc)) 
    		{
    			addLeafToHierarchy(loginSession, hierarchy, locations, loc);
    		}
    	}
    }
    
    /**
     * Adds a single leaf to an existing selection hierarchy, and all its required parents (up to the root).
     * Only adds those that are not already present.
     * 
     * @param loginSession the user's session
     * @param hierarchy the branch structure from which to add.  Used as a lookup to retrieve all parents.
     * @param location the leaf to append and lookup parents for
     * @throws PelteRoException 
     */
    public void addLeafToHierarchy(Session loginSession, 
    		LocationHierarchyList hierarchy, 
    		LocationHierarchyList locations,
    		Location location)
    throws PelteRoException
    {
		// A leaf already present is left alone, and its ancestors are not checked.
		if (locations.contains(location))
		{
			return;
		}
		// Adds each missing node from the leaf up to the top. The loop stops when a parent id is
		// not found in the hierarchy.
		while (null != location)
		{
			if (!locations.contains(location))
			{
				locations.add(location);
			}
			location = (Location) hierarchy.getObjectById(location.getHierarchyParentId());
		}
    }
    
    /**
     * recursively loads the branch into the hierarchy
     * 
     * @param loginSession
     * @param hierarchy
     * @param locations
     * @param location
     * @throws PelteRoException
     */
    private void addEntireBranch(Session loginSession, 
    		LocationHierarchyList hierarchy, 
    		LocationHierarchyList locations,
    		Location location)
    throws PelteRoException
    {
		// The contains check keeps the list free of duplicates, but the children of a node that is
		// already present are still visited. Recursion depth equals the depth of the branch.
		if(!locations.contains(location)) 
			locations.add(location);
		
		if(hierarchy.hasChildren(location.getId())) 
		{
			for(Iterator i = hierarchy.getChildren(location.getId()).iterator(); i.hasNext(); ) 
			{
				Location loc = (Location) i.next();
				addEntireBranch(loginSession, hierarchy, locations, loc);
			}
		}
    	
    }
    
    /**
     * Attempts to recreate a hierarchy of parents for the selected objects in the (flat)
     * list.
     * 
     * @param loginSession
     * @param locations
     * @return
     * @throws PelteRoException
     */
    public LocationHierarchyList buildHierarchy(Session loginSession, ReferenceDataValueList locations, SemanticStack ss)
    throws PelteRoException
    {
    	LocationHierarchyList hierarchy = getLocationHierarchy(loginSession, ss);
    	return buildHierarchy(loginSession, hierarchy, locations);
    }
    
    /**
     * Builds a new list holding every matching entry for each selected id plus all of its
     * ancestors, each entry once.
     */
    public LocationHierarchyList buildHierarchy(Session loginSession, 
    		LocationHierarchyList hierarchy,  
    		ReferenceDataValueList locations)
    throws PelteRoException
    {
	    LocationHierarchyList result = new LocationHierarchyList();
	    Location parent;
	    LocationHierarchyList locs;
		for (Iterator i = locations.iterator(); i.hasNext(); ) 
		{
			ReferenceDataValue rdv = (ReferenceDataValue) i.next();
			locs = getLocationsById(hierarchy, rdv.getId());
			for (Iterator j = locs.iterator(); j.hasNext(); ) 
			{
				Location loc = (Location) j.next();
				if (!result.contains(loc))
				{
					result.add(loc);
				}
				// A parent id of 0 marks a root and ends the upward walk.
				while (0L != loc.getHierarchyParentId())
				{
					parent = (Location) hierarchy.getObjectById(loc.getHierarchyParentId());
					loc = parent;
					// An ancestor already in the result was reached earlier from another
					// selection, so its own ancestors are already present and the walk can stop.
					// Entries are added leaf first, then each parent in turn.
					if (null == loc || result.contains(loc))
					{
						break;
					}
					result.add(loc);
				}
			}
		}
		return result;
    }
    
    /**
     * Get all locations in the hierarchy by their id. Should be a very short
     * list (hopefully one) because ids should be unique.
     *
     * @param hierarchy 
     * @param id criteria from which to search hierarchy
     * @return all matching locations (may be empty)
     * @throws PelteRoException
     */
    public LocationHierarchyList getLocationsById(LocationHierarchyList hierarchy, final long id) throws PelteRoException
    {
        LocationHierarchyList ret = null;
        // A linear scan over the whole hierarchy. It always returns a new list, which is empty
        // when nothing matches. The id is final so the anonymous matcher can capture it.
        ret = (LocationHierarchyList) hierarchy.getMatchList(new LocationHierarchyList(), new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException {
                    return obj.getId() == id;
                }

            }

        );
        return ret;
    }

    
    /**
     * Whether the location is a root parent (has children
     * but no real parent)
     * 
     * @param loc the Location to test
     * @return whether the location is a root with children
     * @throws PelteRoException 
     */
    public static boolean isRootParent(Location loc, LocationHierarchyList hierarchy)
    throws PelteRoException
    {
    	// A root with no children is not a root parent.
    	if (false == isRoot(loc)){ return false; }
    	return isParent(hierarchy, loc);
    	
    }
    
   /**
    * Whether the location has children
    * 
    * @param loc the Location to test
    * @return whether the location has children
    * @throws PelteRoException 
    */
    public static boolean isParent(LocationHierarchyList hierarchy, Location loc)
    throws PelteRoException
    {
    	return hierarchy.hasChildren(loc.getSyncId());
    }
    
    /**
     * Whether the location is a root (top level) location
     * 
     * @param loc the Location to test
     * @return whether this location is a root location
     */
    public static boolean isRoot(Location loc)
    {
    	// A parent id of 0 is what marks a top-level location.
    	return loc.getHierarchyParentId() == 0L ? true : false;
    }
    
    /**
     * Returns false if it has children, and is therefore a non-valid final
     * selection criteria.
     * 
     * @param loc
     * @return
     * @throws PelteRoException 
     */
    public static boolean isAllowableCriteria(LocationHierarchyList hierarchy, Location loc)
    throws PelteRoException
    {
    	// Only childless locations may be chosen as final criteria, so the whole branch above them
    	// is shown but only leaves are selectable.
    	return false == hierarchy.hasChildren(loc.getSyncId());
    }
    
    /**
     * Get just the sets used for determining overall rounding lists based on location.
     * 
     * @param loginSession
     * @param list the initial list of sets to cull
     * @return just those that are rounding lists
     * @throws PelteRoException 
     */
    public LocationSetList filterRoundingOrderLists(Session loginSession, LocationSetList list)
	throws PelteRoException
	{
		return (LocationSetList) list.getMatchList(
				new LocationSetList(),
				new PKSyncObjectList.Match()
				{
					public boolean match(PKSyncObject obj) throws PelteRoException
					{
						// Per the method's contract, sets of type 0 are the rounding lists; all
						// others are dropped. The input list is not changed.
						return ((LocationSet)obj).getType() == LocationSet.TYPE_ROUNDINGORDER;
					}
				});
	}
    
    public LocationSet getLocationSetById(Session loginSession, Department dept, long id)
    throws PelteRoException
    {
        Transaction trans = null;
        // The transaction is cleared once end() succeeds, so the finally block aborts only when
        // start or the lookup threw. If getTransaction itself throws, there is nothing to abort.
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            LocationSet ret = getAccessor(loginSession).findLocationSetById(
                trans, 
                dept,
                id, 
                loginSession.getLog().getStack()
            );
            trans.end();
            // committed; nothing left to abort
            trans = null;
            return ret;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    public LocationSet getLocationSetById(Session loginSession, PKPersonnel user, long id)
    throws PelteRoException
    {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            LocationSet ret = getAccessor(loginSession).findLocationSetById(
                trans, 
                user,
                id, 
                loginSession.getLog().getStack()
            );
            trans.end();
            trans = null;
            return ret;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }
    
    
    /**
     * Builds a string representation of the parent branch
     * corresponding to this location.
     * 
     * @param heirarchy the hierarchy used to look up parents
     * @param loc the location to repesent visually
     * @return String heirarchy description of branch
     */
    public static String getPath(LocationHierarchyList heirarchy, Location loc) throws PelteRoException
    {
    	return getPath(heirarchy, loc, " / ");
    }
    
    
    public static String getPath(LocationHierarchyList heirarchy, Location loc, String delim)
	throws PelteRoException
	{
		// Several hierarchy entries can carry the same id; each one gives its own path, and the
		// paths are joined by "<br/>".
		StringBuffer result = new StringBuffer();
		LocationHierarchyList locationsById = heirarchy.getLocationsById(loc.getId());
		for (Iterator i = locationsById.iterator(); i.hasNext(); ) {
    	Location location = (Location) i.next();
		
    	// Every match starts with the name of the passed-in location, or its id when the name is
    	// null, because all matches share that id.
    	result.insert(0, null != loc.getName() ? loc.getName() : String.valueOf(loc.getId()));
    	// Walks upward from this match to a root, prepending each ancestor and a delimiter, so the
    	// text reads root first; a missing parent id throws instead of giving a partial path.
    	while (null != location && location.getHierarchyParentId() != 0) {
    		long parentId = location.getHierarchyParentId();
    		location = (Location) heirarchy.getObjectById(parentId);
    		if (null == location) {
    			throw new PelteRoException("LocationService.getPath: location " + parentId + " not found");
    		}
    		result.insert(0, delim);
    		result.insert(0, null != location.getName() ? location.getName() : String.valueOf(location.getId()));
    	}
    	
    	// Every piece is inserted at the front, so later matches end up first. Example with two
    	// matches: "A / B / L", then "<br/>A / B / L", then "C / L<br/>A / B / L".
    	if (i.hasNext()) {
    		result.insert(0, "<br/>");
    	}
		}
		return result.toString();
	}
  
    
    /**
     * saves changes to a location set
     * 
     * @param loginSession
     * @param set
     * @throws PelteRoException
     */
    public void saveLocationSet(Session loginSession, LocationSet set)
    throws PelteRoException
    {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Both the save and the commit happen in one transaction; on failure it is aborted
            // before the exception propagates.
            getAccessor(loginSession).saveLocationSet(trans, set);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }
    
    
    /**
    * deletes a a set definition
    * 
    * @param loginSession
    * @param set
    * @throws PelteRoException
    */
   public void deleteLocationSet(Session loginSession, LocationSet set)
   throws PelteRoException
   {
       Transaction trans = null;
       try {
           trans = TransactionPool.getInstance().getTransaction();
           trans.start();
           // The removal is committed only if end() completes; otherwise the finally block aborts
           // it.
           getAccessor(loginSession).removeLocationSet(trans, set);
           trans.end();
           trans = null;
       } finally {
           if (trans != null) {
               trans.abort();
           }
       }
   }

    /**
     * Create a new (empty, uninitialized) named, default-sorted location set suitable
     * for the dept
     * @param loginSession current session with data context
     * @param dept the department associated with the set.
     * @return an empty but instantiated set ready for use
     * @throws PelteRoException
     */
    public LocationSet createLocationSet(Session loginSession, Department dept)
    throws PelteRoException
    {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // The new set is returned only after its transaction is committed.
            LocationSet ret = getAccessor(loginSession).createLocationSetForDept(trans, dept);
            trans.end();
            trans = null;
            return ret;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }    
    
     /**
     * Create a new (empty, uninitialized) named, default-sorted location set suitable
     * for the institution
     * @param loginSession current session with data context
     * @param inst the institution associated with the set.
     * @return an empty but instantiated set ready for use
     * @throws PelteRoException
     */
    public LocationSet createLocationSet(Session loginSession, Institution inst)
    throws PelteRoException
    {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            LocationSet ret = getAccessor(loginSession).createLocationSetForInstitution(trans, inst);
            trans.end();
            trans = null;
            return ret;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }    
   
    /**
     * Create a new (empty, uninitialized) named, default-sorted location set suitable
     * for the user
     * @param loginSession current session with data context
     * @param user the user associated with the set.
     * @return an empty but instantiated set ready for use
     * @throws PelteRoException
     */
    public LocationSet createLocationSet(Session loginSession, PKPersonnel user)
    throws PelteRoException
    {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            LocationSet ret = getAccessor(loginSession).createLocationSetForUser(trans, user);
            trans.end();
            trans = null;
            return ret;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }    
    
    /**
     * given any node in the hierarchy, traverse the parents backwards to
     * find the root node
     * 
     * @param hierarchy the heriachically sorted list
     * @param loc the node of which we want the root
     * @return the root node
     * @throws PelteRoException 
     */
    public Location getRootLocation(LocationHierarchyList hierarchy, Location loc)
    throws PelteRoException
	{
		Location headLoc = loc;
		// Follows parent ids until one is 0; the node returned is the one whose parent id is 0.
		while(0L != headLoc.getHierarchyParentId())
		{
			headLoc = (Location) hierarchy.getObjectById(headLoc.getHierarchyParentId());
		}
		return headLoc;		
	}
    
    /**
     * return the HierarchyList object for this instantiation
     */
	public LocationHierarchyList getLocationHierarchy(Session loginSession, SemanticStack ss) throws PelteRoException
    {
		return getLocationHierarchy(loginSession, false, ss);
    }
    
	/**
	 * return the HierarchyList object for this instantiation
	 * 
	 * @param loginSession
	 * @param refresh
	 * @return
	 * @throws PelteRoException
	 */
	public LocationHierarchyList getLocationHierarchy(Session loginSession, 
			boolean refresh, 
			SemanticStack ss)
    throws PelteRoException
    {
		// The hierarchy is loaded once per service instance and reused until a caller passes
		// refresh=true. This field is separate from currentHierarchy.
		if (null == heirarchy || refresh)
		{
			BEData beData = BERepository.getInstance().createBEData(loginSession);
			heirarchy = getAccessor(loginSession).findLocationHierarchy(beData, ss);
		}
		return heirarchy;
    }
    
    
    public LocationList getAllLocations(Session loginSession, SemanticStack ss)
    throws PelteRoException
    {
        // All locations are cached under key 0L. A null result is stored too, so the next call
        // loads them again.
        LocationList list = (LocationList)getCachedList(LIST_ALL);
        if (list == null){
            list = getAccessor(loginSession).findBELocationsAll(ss);
            setCachedList(LIST_ALL, list);
        }
        return list;
    } // getAllLocations
    
    
    public LocationSetList getSetsForUser(Session loginSession, PKPersonnel user)
    throws PelteRoException
    {
    	Transaction trans = null;
    	try {
    		trans = TransactionPool.getInstance().getTransaction();
    		trans.start();
    		// The lookup runs in a short transaction that is committed before the list is
    		// returned.
    		LocationSetList ret = getAccessor(loginSession).findLocationSetsForUser(trans, user, loginSession.getLog().getStack());
    		trans.end();
    		trans = null;
    		return ret;
    	} finally {
    		if (trans != null) {
    			trans.abort();
    		}
    	}
    }
    
    public LocationSetList getSetsForDept(Session loginSession, Department dept)
    throws PelteRoException
    {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            LocationSetList ret = getAccessor(loginSession).findLocationSetsForDept(trans, dept, loginSession.getLog().getStack());
            trans.end();
            trans = null;
            return ret;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }
    
    
    //-------------------------------------------------------------------------
    // private methods
    //-------------------------------------------------------------------------

    
    private LocationAccess getAccessor(Session loginSession){
        // A new accessor is looked up on each call for the given session and is not cached in this
        // service.
        return Accessors.getInstance().getLocationAccess(loginSession);
    }
    
} // LocationService
