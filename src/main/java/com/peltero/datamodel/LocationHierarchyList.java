/*
 * Holds Location objects, with duplicates allowed, and answers tree queries over them through
 * their hierarchy parent ids. A lazily built map from parent id to child list serves getChildren,
 * getSiblings, getRootLocations and hasChildren. collapseLocations walks upward through that map
 * to replace complete groups of siblings with their parent. The map is built on first use and
 * rebuilt only when getChildren is called with rehash set, so locations added later are not seen
 * by these queries until then.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.HashMap;
import java.util.Iterator;

public class LocationHierarchyList extends PKSortedArrayList {

	/**
	 * Maps a Long hierarchy parent id to a LocationHierarchyList of that parent's direct children;
	 * stays null until hashChildren first runs.
	 */
	HashMap parentChildren = null;
	
	static Class locationClass = null;

	public LocationHierarchyList() {
		super( locationClass != null ? locationClass
			: (locationClass = loadClass("com.peltero.datamodel.Location")));
	}
	
	/**
	 * Routes every add through addAllowDuplicates, so this list and the child lists built in
	 * hashChildren accept repeated entries.
	 */
	public void add( PKSyncObject obj ) throws PelteRoException {
		super.addAllowDuplicates( obj );
	}

	public LocationHierarchyList getLocationsById( final long id ) throws PelteRoException {
		// Matches on sync id; because duplicates are allowed, the result can hold several entries.
		return (LocationHierarchyList)getMatchList( new LocationHierarchyList(), new PKSyncObjectList.Match() {
	  			public boolean match( PKSyncObject obj ) throws PelteRoException {
					return ((obj.getSyncId() == id));
	  			}});
	}
	

	public LocationHierarchyList getFacilities() throws PelteRoException {
		return (LocationHierarchyList)getMatchList( new LocationHierarchyList(), new PKSyncObjectList.Match() {
	  			public boolean match( PKSyncObject obj ) throws PelteRoException {
	  				return ((Location)obj).getType().equalsIgnoreCase( Location.TYPE_FACILITY );
	  			}});
	}
	
	public LocationHierarchyList getRootLocations() throws PelteRoException {
		// A hierarchy parent id of 0 marks a top-level location.
		return getChildren( 0 );
	}
	
	public LocationHierarchyList getChildren( long hierParentId, boolean rehash ) throws PelteRoException {
		if( rehash || parentChildren == null ) {
			hashChildren();
		}
		
		LocationHierarchyList childList = (LocationHierarchyList)parentChildren.get( new Long(hierParentId) );
		
		// A parent with no children gets a fresh empty list rather than null, so callers can
		// iterate without a null check.
		return childList != null ? childList : new LocationHierarchyList();
	}
	
	public LocationHierarchyList getSiblings( long locationId ) throws PelteRoException {
		return getSiblings( (Location)getObjectById( locationId ) );
	}

	public LocationHierarchyList getSiblings( Location location ) throws PelteRoException {
		// The result is the parent's full child list, so it includes the location itself.
		return getChildren( location.getHierarchyParentId() );
	}

	private void hashChildren() throws PelteRoException {
		parentChildren = new HashMap();
		
		Iterator iter = iterator();
		while( iter.hasNext() ) {
			Location loc = (Location)iter.next();
			
			long parId = loc.getHierarchyParentId();
			// Long compares by value, so a fresh Long key finds the entry put under an equal id.
			LocationHierarchyList children = (LocationHierarchyList)parentChildren.get( new Long(parId) );
			
			if( children == null ) {
				children = new LocationHierarchyList();
				parentChildren.put( new Long(parId), children );
			}
			
			children.add( loc );
		}
	}
	
	/**
	 * For each input value, addLocationCoarse substitutes the highest ancestor whose children all
	 * appear in the input list; values for which getObjectById returns null are skipped. For
	 * example, if 7 and 8 are the only children of 5 and the input is {7, 8}, both resolve to 5
	 * and the result is {5}; with input {7} the result is {7}.
	 */
	public ReferenceDataValueList collapseLocations(ReferenceDataValueList locations ) throws PelteRoException
	{
		ReferenceDataValueList results = new ReferenceDataValueList();
		Iterator i = locations.iterator();
		while(i.hasNext())
		{
			ReferenceDataValue rdv = (ReferenceDataValue )i.next();
			
			Location loc = (Location)getObjectById(rdv.getId());
			
			if(null != loc )
			{
				addLocationCoarse(results, locations, loc);
			}			
		}
		
		return results;
	}
	
	private void addLocationCoarse(ReferenceDataValueList results, ReferenceDataValueList list, Location loc)
		throws PelteRoException
	{
		LocationHierarchyList siblings = getSiblings( loc.getId() );
		
		// Climbs only when the location has a parent and all its siblings appear in the original
		// input list, not in results. A parent therefore climbs further only if its own siblings
		// were themselves in the input.
		if( loc.getHierarchyParentId() != 0 && (null == siblings || siblings.isEmpty() || containsAll( list, siblings ))) 
		{	
			// add immediate parent and see if it can be combined
			Location parent = (Location)getObjectById( loc.getHierarchyParentId() );
			addLocationCoarse(results, list, parent);
		}
		else
		{
			// The contains check keeps one entry per ancestor, since every sibling in a collapsed
			// group reaches the same parent.
			if(!results.contains(loc))
			{
				results.add(loc);
			}
		}
		
	}
	
	private boolean containsAll(ReferenceDataValueList list, LocationHierarchyList locations) throws PelteRoInvalidIdException {

		Iterator i = locations.iterator();
		while(i.hasNext())
		{
			Location loc = (Location)i.next();
			// Membership is decided by the input list's contains method.
			if(!list.contains(loc))
			{
				return false;	
			}
		}
		
		return true;
	}


	public boolean hasChildren( long parentId ) throws PelteRoException {
		if(null == parentChildren)
		{
			hashChildren();
		}
		
		LocationHierarchyList children = (LocationHierarchyList)parentChildren.get( new Long(parentId) );
		// Unlike getChildren with rehash set, this never rebuilds an existing map.
		return null != children && children.size() > 0;
	}
	
	public LocationHierarchyList getChildren( long parentId ) throws PelteRoException {
		return getChildren( parentId, false );
	}
	
	public String toString() {
		return "LocationHierarchyList with: " + super.toString();
			
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
