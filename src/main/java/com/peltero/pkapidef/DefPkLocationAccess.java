/*
 * Adapts the storage-layer location access to the Pk API for location hierarchies, backend
 * locations and location sets owned by a user or department. Lookups follow one pattern. They
 * build a cache key from the method name and some arguments, return a cached value on a hit, and
 * otherwise call the embedded DefLocationAccess and wrap the result with the session and policy.
 * Only non-null results are stored. Create, save, merge and remove methods unwrap their Pk
 * arguments and delegate without reading or changing the cache.
 */
package com.peltero.pkapidef;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSetList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkLocationAccess;
import com.peltero.pkapi.PkLocationSet;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefLocationAccess;

public class DefPkLocationAccess extends AccessBase implements PkLocationAccess {

	//package access for getters
	final DefLocationAccess locationaccess;

	//constructors
	public DefPkLocationAccess(DefLocationAccess locationaccess, Session asession, PkAccessPolicy policy) {
		// Hands the session and policy to the base class; every wrapped result below is created
		// with these two values.
		super(asession, policy);
		this.locationaccess = locationaccess;
	}

	//getter for embedded object
	DefLocationAccess fromPk() {
		// Gives package code the storage access behind this wrapper.
		return locationaccess;
	}

	//public overrides
	public Session getSession() { return asession; }


	//public implementation
	public java.util.Collection findLocationHierarchy(PkContext context)  throws PelteRoException {
		// The key is a fixed string and includes no argument, so the context passed in does not
		// change which cached hierarchy is returned.
		CacheableKey ckey = createKey("findLocationHierarchy{prependarg=BEData}");
		java.util.Collection result = getCacheableResult(ckey, true);
		if(result != null){
			return result;
		}
		// On a miss the hierarchy is built from backend data that the repository creates for this
		// session, together with the unwrapped context.
		result = UtilBase.toPkCollection(locationaccess.findLocationHierarchy(BERepository.getInstance().createBEData(asession), DefPkUtil.fromPkContext(context)), asession, policy);
		if(result != null){
			putCacheableResult(ckey, result, true);
		}
		return result;
	}

	public java.util.Collection findBELocationsAll(PkContext context)  throws PelteRoException {
		// The key includes no argument, so every context shares one cached list.
		CacheableKey ckey = createKey("findBELocationsAll");
		java.util.Collection result = getCacheableResult(ckey, true);
		if(result != null){
			return result;
		}
		result = UtilBase.toPkCollection(locationaccess.findBELocationsAll(DefPkUtil.fromPkContext(context)), asession, policy);
		if(result != null){
			putCacheableResult(ckey, result, true);
		}
		return result;
	}

	public java.util.Collection findLocationSetsForUser(PkTransaction trans, PkUser user, PkContext context)  throws PelteRoException {
		// The key includes the user but not the transaction or context, so two calls for the same
		// user share one cached collection.
		CacheableKey ckey = createKey("findLocationSetsForUser").add(user);
		java.util.Collection result = getCacheableResult(ckey, true);
		if(result != null){
			return result;
		}
		// Storage returns its own objects; toPkCollection wraps each one with this session and
		// policy before the collection is cached.
		result = UtilBase.toPkCollection(locationaccess.findLocationSetsForUser(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkUser(user), DefPkUtil.fromPkContext(context)), asession, policy);
		if(result != null){
			putCacheableResult(ckey, result, true);
		}
		return result;
	}

	public java.util.Collection findLocationSetsForDept(PkTransaction trans, PkDepartment dept, PkContext context)  throws PelteRoException {
		// Same as the user lookup, with the department as the only argument in the key.
		CacheableKey ckey = createKey("findLocationSetsForDept").add(dept);
		java.util.Collection result = getCacheableResult(ckey, true);
		if(result != null){
			return result;
		}
		result = UtilBase.toPkCollection(locationaccess.findLocationSetsForDept(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkDepartment(dept), DefPkUtil.fromPkContext(context)), asession, policy);
		if(result != null){
			putCacheableResult(ckey, result, true);
		}
		return result;
	}

	public PkLocationSet findLocationSetById(PkTransaction trans, PkUser user, long id, PkContext context)  throws PelteRoException {
		// User and id both go into the key, so one user's sets with different ids are cached
		// apart.
		CacheableKey ckey = createKey("findLocationSetById").add(user).add(id);
		// The PkLocationSet class object is loaded on first use and reused from the static field
		// for later typed lookups.
		PkLocationSet result = (com.peltero.pkapi.PkLocationSet) getCacheable(pkLocationSetClass == null ? (pkLocationSetClass = loadClass("com.peltero.pkapi.PkLocationSet")) : pkLocationSetClass, ckey, true);
		if(result != null){
			return result;
		}
		result = DefPkUtil.toPkLocationSet(locationaccess.findLocationSetById(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkUser(user), id, DefPkUtil.fromPkContext(context)), asession, policy);
		// A missing set yields null, which is not cached, so the next call queries storage again.
		if(result != null){
			putCacheable(ckey, result, true);
		}
		return result;
	}

	public PkLocationSet findLocationSetById(PkTransaction trans, PkDepartment dept, long id, PkContext context)  throws PelteRoException {
		// Built from the department and id, so a department lookup does not share an entry with
		// the user lookup for the same id.
		CacheableKey ckey = createKey("findLocationSetById").add(dept).add(id);
		PkLocationSet result = (com.peltero.pkapi.PkLocationSet) getCacheable(pkLocationSetClass == null ? (pkLocationSetClass = loadClass("com.peltero.pkapi.PkLocationSet")) : pkLocationSetClass, ckey, true);
		if(result != null){
			return result;
		}
		result = DefPkUtil.toPkLocationSet(locationaccess.findLocationSetById(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkDepartment(dept), id, DefPkUtil.fromPkContext(context)), asession, policy);
		if(result != null){
			putCacheable(ckey, result, true);
		}
		return result;
	}

	public void mergeBEList(java.util.Collection locSetList, java.util.Collection beList)  throws PelteRoException {
		// Both wrapper collections are converted to storage lists before the merge is delegated.
		LocationSetList locSetData = DefPkUtil.toLocationSetList(locSetList);
		LocationList beData = DefPkUtil.toLocationList(beList);
		locationaccess.mergeBEList(locSetData, beData);
	}

	public PkLocationSet createLocationSetForUser(PkTransaction trans, PkUser user)  throws PelteRoException {
		// The created set is wrapped and returned at once without being cached.
		PkLocationSet result = DefPkUtil.toPkLocationSet(locationaccess.createLocationSetForUser(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkUser(user)), asession, policy);
		return result;
	}

	public PkLocationSet createLocationSetForDept(PkTransaction trans, PkDepartment dept)  throws PelteRoException {
		PkLocationSet result = DefPkUtil.toPkLocationSet(locationaccess.createLocationSetForDept(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkDepartment(dept)), asession, policy);
		return result;
	}

	public void saveLocationSet(PkTransaction trans, PkLocationSet locationSet)  throws PelteRoException {
		// Unwraps transaction and set and delegates the save; earlier cached results for this set
		// are left as they are.
		locationaccess.saveLocationSet(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkLocationSet(locationSet));
	}

	public void saveLocationSetsForUser(PkTransaction trans, PkUser user, java.util.Collection locationSets)  throws PelteRoException {
		// The collection is converted to a storage list first, then saved for the unwrapped user
		// within the transaction.
		LocationSetList locationSetData = DefPkUtil.toLocationSetList(locationSets);
		locationaccess.saveLocationSetsForUser(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkUser(user), locationSetData);
	}

	public void removeLocationSet(PkTransaction trans, PkLocationSet locationSet)  throws PelteRoException {
		locationaccess.removeLocationSet(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkLocationSet(locationSet));
	}

	public void removeLocationSetsForUser(PkTransaction trans, PkUser user, java.util.Collection locationSet)  throws PelteRoException {
		// The collection is converted the same way as in the save, then removed for the unwrapped
		// user.
		LocationSetList locationSetData = DefPkUtil.toLocationSetList(locationSet);
		locationaccess.removeLocationSetsForUser(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkUser(user), locationSetData);
	}


	//utils
	static java.lang.Class loadClass(java.lang.String className){
		try{
			return Class.forName(className);
		}catch (java.lang.ClassNotFoundException x) {
			// Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked
			// Error, so the lookups need not declare it.
			throw new java.lang.NoClassDefFoundError(x.getMessage());
		}
	}

	//cached class object for cache lookups
	static java.lang.Class pkLocationSetClass;
}
