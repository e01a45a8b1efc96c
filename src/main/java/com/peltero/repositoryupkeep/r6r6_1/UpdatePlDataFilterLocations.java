/*
 * Rewrites the location criteria of saved data filters so that each filter refers only to leaf
 * locations of the location hierarchy. run loads the hierarchy once, then collects filters for
 * each department and for each user, calling the find methods with the values 2, 1 and 3, and
 * hands each batch to updateFilters. For users, only personnel-owned filters are kept.
 * updateFilters strips a filter's location criteria, re-adds them through addLocation (which
 * expands locations that have children and skips ones absent from the hierarchy), then saves the
 * filter through PlDataFilterAccess, with no transaction opened here.
 */
package com.peltero.repositoryupkeep.r6r6_1;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.accessmodel.PlDataFilterAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.utils.Configuration;

import java.util.Iterator;

public class UpdatePlDataFilterLocations {
	
	public UpdatePlDataFilterLocations(){ }
	
	public void run() throws PelteRoException{
		Log.rawDebugln("Updating filter locations...");
		Session session = defaultLogin();
		
		//get the accessors
		PlDataFilterAccess filtAccess = 
			Accessors.getInstance().getPlDataFilterAccess(session);
		DepartmentAccess deptAccess = 
				Accessors.getInstance().getDepartmentAccess(session);
		PKPersonnelAccess userAccess =
				Accessors.getInstance().getPKPersonnelAccess(session);
		LocationAccess locAccess =
			Accessors.getInstance().getLocationAccess(session);
		
		// Loaded once and reused for every filter; the lookups assume that location ids in the
		// criteria match the hierarchy ids.
		BEData beData = BERepository.getInstance().createBEData(session);
		LocationHierarchyList hierarchy = 
			locAccess.findLocationHierarchy(beData, session.getLog().getStack());
		
		//read all filters by department
		DepartmentList depts = deptAccess.findDepartmentsAll();
		if(null != depts){
			Log.rawDebugln("Found " + depts.size() + " departments");
			Iterator i = depts.iterator();
			while(i.hasNext()){
				Department dept = (Department)i.next();
				PlDataFilterList filters = new PlDataFilterList();
				// The results of the three lookups are concatenated into one list for each
				// department.
				filters.addAll(filtAccess.findFiltersByDepartment(dept,
						2));
				filters.addAll(filtAccess.findFiltersByDepartment(dept,
						1));
				filters.addAll(filtAccess.findFiltersByDepartment(dept, 
						3));
				Log.rawDebugln("Updating " + filters.size() + " filters for department " +
						dept.getId() + ": " + dept.getLabel());
				//update and save each filter
				updateFilters(filters, hierarchy, filtAccess);
			}
		}
		
		PKPersonnelList users = 
			userAccess.findPKPersonnelAll(session.getLog().getStack());
		if(null != users){
			Log.rawDebugln("Found " + users.size() + " users");
			Iterator i = users.iterator();
			while(i.hasNext()){
				PKPersonnel user = (PKPersonnel)i.next();
				PlDataFilterList filters = new PlDataFilterList();
				filters.addAll(filtAccess.findFiltersByPKPersonnel(user,
						2));
				filters.addAll(filtAccess.findFiltersByPKPersonnel(user,
						1));
				filters.addAll(filtAccess.findFiltersByPKPersonnel(user, 
						3));
				//keep only the filters with owner type 3
				filters = (PlDataFilterList)filters.getMatchList(
						new PlDataFilterList(), new PKSyncObjectList.Match(){
							public boolean match(PKSyncObject obj) throws PelteRoException {
								return ((PlDataFilter)obj).getOwnerType() == Owner.TYPE_PERSONNEL;
							}
				});
				Log.rawDebugln("Updating " + filters.size() + " filters for user " +
						user.getId() + ": " + user.getFullName());
				updateFilters(filters, hierarchy, filtAccess);
			}
		}
	}
	
	private void updateFilters(PlDataFilterList filters,
							   LocationHierarchyList hierarchy,
							   PlDataFilterAccess filtAccess) 
		throws PelteRoException{
		//for each filter get the locations
		Iterator j = filters.iterator();
		while(j.hasNext()){
			PlDataFilter filter = (PlDataFilter)j.next();
			ReferenceDataValueList locations = filter.getLocationCriteria();
			// Filters whose location criteria are null or empty are neither changed nor saved.
			if(null != locations && !locations.isEmpty()){
				/*
				 * work on copies of the filter's locations
				 * and replace them in the filter
				 */
				ReferenceDataValueList removeCopy = new ReferenceDataValueList();
				ReferenceDataValueList addCopy = new ReferenceDataValueList();
				removeCopy.addAll(locations);
				addCopy.addAll(locations);
				//remove all the locations
				Log.rawDebugln("Removing " + removeCopy.size() + " locations from filter " + 
							   filter.getId() + ": " + filter.getName());
				filter.removeCriteria(removeCopy);
				removeCopy = new ReferenceDataValueList();
				//add back all the root level locations
				Log.rawDebugln("Adding " + addCopy.size() + " root locations back to filter...");
				// Each original location goes back through addLocation, which checks the filter's
				// current criteria, so a leaf reached from two originals is added only once.
				Iterator locI = addCopy.iterator();
				while(locI.hasNext()){
					ReferenceDataValue rdv = (ReferenceDataValue)locI.next();
					addLocation(filter, rdv, hierarchy);
				}
				filter.addCriteria(removeCopy);
				Log.rawDebugln("Saving filter " + filter.getId() + ": " +
							   filter.getName() + " (really)");
				// Every filter that had location criteria is saved, even if addLocation added
				// nothing back.
				filtAccess.saveFilter(filter);
			}
		}
		
	}
	
	/**
	 * Recursive expansion: a location that has children in the hierarchy is never added itself,
	 * and each child is passed back in as the location argument. Example: a ward with beds A and
	 * B, neither of which has children, adds A and B but not the ward.
	 */
	private void addLocation(PlDataFilter filter, ReferenceDataValue location,
							 LocationHierarchyList hierarchy) throws PelteRoException{
		/*
		 * add this location.  if it has children then
		 * descend to the lowest level and add those instead.
		 */
		Location hierarchyLoc = 
			(Location)hierarchy.getObjectById(location.getId());
		if(null == hierarchyLoc){
			Log.rawDebugln("Locaton " + location.getId() + " " + 
					       "is not in the hierarchy, skipping...");
			return;
		}
		
		if(hierarchy.hasChildren(hierarchyLoc.getId())){
			LocationHierarchyList children =
				hierarchy.getChildren(hierarchyLoc.getId());
			Log.rawDebugln("Adding " + children.size() + " children for location "  +
					   		location.getId() + ":" + location.getName() + "...");
			Iterator i = children.iterator();
			while(i.hasNext()){
				// A hierarchy Location is passed where a ReferenceDataValue is expected, so
				// Location is a ReferenceDataValue. The contains check below then compares it
				// against the existing criteria.
				Location child = (Location)i.next();
				addLocation(filter, child, hierarchy);
			}
		}
		else{
			//find out if it doesn't already exist in the filter
			if(null != filter.getLocationCriteria()
			   && filter.getLocationCriteria().contains(location)){
				Log.rawDebugln("Location " + location.getId() + 
						   " is already in the filter.");
			}
			else{
				filter.addCriterion(location);
				Log.rawDebugln("Location " + location.getId() + " added");
			}
		}
		
	}
	
	/**
	 * Setup-admin login in the Mobilizer's domain, tagging the session's log with the logged-in
	 * user.
	 */
	private Session defaultLogin() throws PelteRoException{
		String user = Configuration.SetupAdminUser.getValue();
		String password = Configuration.SetupAdminPassword.getValue();
		String domain = Mobilizer.getInstance().getDomain();
		
		Session session = Mobilizer.getInstance().createSession(user);
		session.login(user, password, domain, session.getLog().getStack());
		session.getLog().setUser(session.getUser());
		session.setType("UpdateFilterLocations");
		return session;
	}
	
	public static void main(String[] args) {
		try{
			// Initializes with the arguments and the same numeric value that
			// UpdateChargeDefaultQty passes; exceptions from initialization or from run are logged
			// and printed.
			Mobilizer.getInstance().initialize(args, 
											   16405L);
			new UpdatePlDataFilterLocations().run();
		}catch(PelteRoException e){
			Log.systemDebugln("Error updating filter locations: " + e.getMessage());
			e.printStackTrace();
		}

	}

}
