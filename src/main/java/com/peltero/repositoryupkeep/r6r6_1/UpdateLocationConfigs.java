/*
 * Rebuilds the logged-in user's institution's cache-populator set and default HPL list from two
 * configured location-id lists. run logs in and loads the location hierarchy once, then calls
 * updateLocations for each id list inside one transaction. updateLocations creates a new
 * LocationSet and fills it through getUpdatedLocations, which expands each configured id with
 * addNursingUnits into the leaf locations beneath it. The institution is saved only after both
 * sets are attached, and a null id list leaves the matching institution setting untouched.
 */
package com.peltero.repositoryupkeep.r6r6_1;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.InstitutionAccess;
import com.peltero.accessmodel.LocationAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Configuration;

import java.util.Iterator;

public class UpdateLocationConfigs {

	public void run() throws PelteRoException{
		Log.rawDebugln("Updating location configs...");
		Session session = defaultLogin();
		
		// Either configured list may be null; updateLocations then returns null and that
		// institution setting is not replaced.
		long[] populatorIds = Configuration.PopulatorLocationList.getValue();
		long[] defaultIds = Configuration.AppMpiDefaultLocationList.getValue();
		
		LocationAccess accessor = 
			Accessors.getInstance().getLocationAccess(session);
		InstitutionAccess instAccessor =
			Accessors.getInstance().getInstitutionAccess(session);
		
		BEData beData = BERepository.getInstance().createBEData(session);
		// The hierarchy is read once, before the transaction starts, and both updateLocations
		// calls use it for id and child lookups.
		LocationHierarchyList hierarchy = 
			accessor.findLocationHierarchy(beData, session.getLog().getStack());
		
		Institution inst = session.getUser().getInstitution();
		Transaction trans = null;
		try{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			
			LocationSet populator = updateLocations(trans,
												  session,
												  accessor,
												  populatorIds,
												  hierarchy);
			if(null != populator){
				Log.rawDebugln("Adding cache populator: " + populator);
				inst.setCachePopulatorSet(populator);
			}
			
			LocationSet defaultSet = updateLocations(trans,
												   session,
												   accessor,
												   defaultIds,
												   hierarchy);
			if(null != defaultSet){
				Log.rawDebugln("Adding default long list filter" + defaultSet);
				// updateLocations gives every set it creates the cache-populator name, so the
				// default set is renamed here before it is attached.
				defaultSet.setName("Default HPL Locations");
				inst.setDefaultHplList(defaultSet);
			}
			
			// If either update or this save throws, end() is skipped and the finally block aborts
			// the transaction.
			instAccessor.saveInstitution(inst);
			
			trans.end();
			trans = null;
		}
		finally{
			if(null != trans){
				trans.abort();
			}
		}
	}
	
	/**
	 * Returns null when locationIds is null. Otherwise it returns a new set created in trans for
	 * the user's institution, holding the leaf locations found for the ids; that list is empty if
	 * none of the ids is in the hierarchy.
	 */
	private LocationSet updateLocations(Transaction trans,
									   Session session, 
									   LocationAccess accessor,
									   long[] locationIds, 
									   LocationHierarchyList hierarchy)throws PelteRoException{
		LocationSet set = null;
		
		if(null != locationIds){
			Log.rawDebugln("Found " + locationIds.length + " locations..");
			LocationList updated = 
				getUpdatedLocations(locationIds, hierarchy);
			
			//create the new location set
			set = accessor.createLocationSetForInstitution(
					trans,
					session.getUser().getInstitution());
			set.setLocationList(updated);
			set.setName("Cache Populator Locations");
		}
		
		return set;
	}
	
	private LocationList getUpdatedLocations(long[] locationIds, 
			  LocationHierarchyList hierarchy) throws PelteRoException{
		LocationList locations = new LocationList();
		// Ids missing from the hierarchy are logged and skipped, so the result can hold fewer
		// entries than locationIds. No duplicate check is made, so an id listed twice adds its
		// leaves twice.
		for(int i =0;i<locationIds.length;i++){
			long id = locationIds[i];
			Location loc = 
				(Location)hierarchy.getObjectById(id);
			if(null != loc){
				Log.rawDebugln("Found location " + loc.getId() + ": " + loc.getName());
				addNursingUnits(hierarchy, locations, loc);
			}
			else{
				Log.rawDebugln("Location " + id + " not found in the hierarchy");
			}
		}
		return locations;
	}
	
	/**
	 * Recursively walks down from loc and adds only leaf locations; a location with a non-empty
	 * child list is replaced by its descendants. For example, a site with two units, one of which
	 * holds two rooms, adds the childless unit and the two rooms, three entries in all.
	 */
	private void addNursingUnits(LocationHierarchyList hierarchy,
							   LocationList locations,
							   Location loc) throws PelteRoException{
	LocationHierarchyList children = hierarchy.getChildren(loc.getId());
		
		if(null != children && !children.isEmpty()){
			Log.rawDebugln("Adding " + children.size() + 
						   " children for location " + loc.getId() + ": " + 
						   loc.getName());
			Iterator i = children.iterator();
			while(i.hasNext()){
				Location l = (Location)i.next();
				addNursingUnits(hierarchy, locations, l);
			}
		}
		else{
			Log.rawDebugln("Adding location " + loc.getId() + ": " + 
					   		loc.getName() + " to location set");
			locations.add(loc);
		}
	}
	
	/**
	 * Same setup-admin login as in UpdateChargeDefaultQty, except that the domain comes from the
	 * initialized Mobilizer instead of Configuration.BackendDomain.
	 */
	private Session defaultLogin() throws PelteRoException{
		String user = Configuration.SetupAdminUser.getValue();
		String password = Configuration.SetupAdminPassword.getValue();
		String domain = Mobilizer.getInstance().getDomain();
		
		Session session = Mobilizer.getInstance().createSession(user);
		session.login(user, password, domain, session.getLog().getStack());
		session.getLog().setUser(session.getUser());
		session.setType("UpdateLocationConfigs");
		return session;
	}
	
	public static void main(String[] args) {
		try{
			// Initializes from args alone, then runs; a PelteRoException is logged and printed,
			// not rethrown.
			Mobilizer.getInstance().initialize(args);
			new UpdateLocationConfigs().run();
		}catch(PelteRoException e){
			Log.systemDebugln("Error updating location configs: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
