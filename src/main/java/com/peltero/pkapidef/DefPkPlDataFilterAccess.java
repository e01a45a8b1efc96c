/*
 * Exposes data-filter storage operations through the PkPlDataFilterAccess API and converts between
 * API wrappers and storage model objects with DefPkUtil and UtilBase. Lookups share one
 * cache-aside pattern from AccessBase. Each builds a key from a method name plus its arguments and
 * returns a cached hit if there is one. Otherwise it calls DefPlDataFilterAccess, wraps the result
 * with this session and policy, and stores the result only when it is non-null. Creation, save,
 * delete and the two disallowed-list saves go directly to storage without consulting the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkPlDataFilter;
import com.peltero.pkapi.PkPlDataFilterAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefPlDataFilterAccess;

import java.util.Collection;

public class DefPkPlDataFilterAccess extends AccessBase implements PkPlDataFilterAccess
{    
	/**
	 * Storage object that every operation delegates to; fromPk hands it back to code in this
	 * package.
	 */
	final DefPlDataFilterAccess pldatafilteraccess;
		
	public DefPkPlDataFilterAccess(DefPlDataFilterAccess pldatafilteraccess, Session session,
			PkAccessPolicy policy) {
		super(session, policy);
		this.pldatafilteraccess = pldatafilteraccess;
	}
	
	DefPlDataFilterAccess fromPk() {
		return pldatafilteraccess;
	}

	public Session getSession() {
		return this.asession;
	}

		
	public PkPlDataFilter findFilterById(long aFilterId) throws PelteRoException{
	PkPlDataFilter ret = null;
            // The key is the method name plus the filter id, for example
            // createKey("findFilterById").add(42L) for filter 42. The overloads below add a user
            // or department ahead of the id, so their entries stay apart.
            CacheableKey key = createKey("findFilterById").add(aFilterId);
            // The class argument is resolved through classForName on first use and then reused
            // from the static field; a cache hit returns at once and skips storage.
            ret = (PkPlDataFilter)getCacheable(pkPlDataFilterClass == null ? (pkPlDataFilterClass = classForName("com.peltero.pkapi.PkPlDataFilter")) : pkPlDataFilterClass, key, true);
            if (ret != null)
            {
                return ret;
            }
            ret = DefPkUtil.toPkPlDataFilter(pldatafilteraccess.findFilterById(aFilterId), this.asession, this.policy);
            // A null result from storage is not cached, so looking up an id that has no filter
            // reaches storage again on every call.
            if (ret != null)
            {
                this.putCacheable(key, ret, true);
            }
	return ret;
	}
	
	public PkPlDataFilter findFilterById(PkUser aUser, long aFilterId) throws PelteRoException{
	PkPlDataFilter ret = null;
            CacheableKey key = createKey("findFilterById").add(aUser).add(aFilterId);
            ret = (PkPlDataFilter)getCacheable(pkPlDataFilterClass == null ? (pkPlDataFilterClass = classForName("com.peltero.pkapi.PkPlDataFilter")) : pkPlDataFilterClass, key, true);
            if (ret != null)
            {
                return ret;
            }
            // The user wrapper is unwrapped with DefPkUtil.fromPkUser for the storage call, while
            // the cache key keeps the wrapper itself.
            ret = DefPkUtil.toPkPlDataFilter(pldatafilteraccess.findFilterById(DefPkUtil.fromPkUser(aUser), aFilterId), this.asession, this.policy);
            if (ret != null)
            {
                this.putCacheable(key, ret, true);
            }
	return ret;
	}
	
	public PkPlDataFilter findFilterById(PkDepartment aDepartment, long aFilterId) throws PelteRoException{
	PkPlDataFilter ret = null;
            CacheableKey key = createKey("findFilterById").add(aDepartment).add(aFilterId);
            ret = (PkPlDataFilter)getCacheable(pkPlDataFilterClass == null ? (pkPlDataFilterClass = classForName("com.peltero.pkapi.PkPlDataFilter")) : pkPlDataFilterClass, key, true);
            if (ret != null)
            {
                return ret;
            }
            ret = DefPkUtil.toPkPlDataFilter(pldatafilteraccess.findFilterById(DefPkUtil.fromPkDepartment(aDepartment), aFilterId), this.asession, this.policy);
            if (ret != null)
            {
                this.putCacheable(key, ret, true);
            }
	return ret;
	}
	
	public Collection findFiltersByUser(PkUser aUser, int aType) throws PelteRoException{
	Collection ret = null;
            // The key name records that this API method is served by storage's
            // findFiltersByPKPersonnel. Adding the user and type means that types 1 and 2 for the
            // same user give two separate entries.
            CacheableKey key = createKey("findFiltersByUser->findFiltersByPKPersonnel").add(aUser).add(aType);
            // Collection lookups use getCacheableResult instead of the class-typed getCacheable
            // that findFilterById uses.
            ret = getCacheableResult(key, true);
            if (ret != null) 
            {
                return ret;
            }
            ret = UtilBase.toPkCollection(pldatafilteraccess.findFiltersByPKPersonnel(DefPkUtil.fromPkUser(aUser), aType), this.asession, this.policy);
            if (ret != null) 
            {
                this.putCacheableResult(key, ret, true);
            }
	return ret;
	}
	
	public Collection findFiltersByDepartment(PkDepartment aDepartment, int aType) throws PelteRoException{
	Collection ret = null;
            CacheableKey key = createKey("findFiltersByDepartment").add(aDepartment).add(aType);
            ret = getCacheableResult(key, true);
            if (ret != null) 
            {
                return ret;
            }
            ret = UtilBase.toPkCollection(pldatafilteraccess.findFiltersByDepartment(DefPkUtil.fromPkDepartment(aDepartment), aType), this.asession, this.policy);
            if (ret != null) 
            {
                this.putCacheableResult(key, ret, true);
            }
	return ret;
	}
	
	public Collection findFiltersAll() throws PelteRoException{
	Collection ret = null;
            // With no arguments the key is only the method name, so every call here builds the
            // same key and shares one cached list.
            CacheableKey key = createKey("findFiltersAll");
            ret = getCacheableResult(key, true);
            if (ret != null) 
            {
                return ret;
            }
            ret = UtilBase.toPkCollection(pldatafilteraccess.findFiltersAll(), this.asession, this.policy);
            if (ret != null) 
            {
                this.putCacheableResult(key, ret, true);
            }
	return ret;
	}
	
	public Collection findStockFilters(int aType) throws PelteRoException{
	Collection ret = null;
            CacheableKey key = createKey("findStockFilters").add(aType);
            ret = getCacheableResult(key, true);
            if (ret != null) 
            {
                return ret;
            }
            ret = UtilBase.toPkCollection(pldatafilteraccess.findStockFilters(aType), this.asession, this.policy);
            if (ret != null) 
            {
                this.putCacheableResult(key, ret, true);
            }
	return ret;
	}
	
	/**
	 * Creation bypasses the cache: each call reaches storage and returns the created model filter
	 * wrapped with this session and policy.
	 */
	public PkPlDataFilter createFilter(PkUser aUser, int aType) throws PelteRoException{
	PkPlDataFilter ret = DefPkUtil.toPkPlDataFilter(pldatafilteraccess.createFilter(DefPkUtil.fromPkUser(aUser), aType), this.asession, this.policy);
	return ret;
	}
	
	public PkPlDataFilter createFilter(PkDepartment aDepartment, int aType) throws PelteRoException{
	PkPlDataFilter ret = DefPkUtil.toPkPlDataFilter(pldatafilteraccess.createFilter(DefPkUtil.fromPkDepartment(aDepartment), aType), this.asession, this.policy);
	return ret;
	}
    	
	public Collection findDisallowedCriteria() throws PelteRoException{
	Collection ret = null;
            CacheableKey key = createKey("findDisallowedCriteria");
            ret = getCacheableResult(key, true);
            if (ret != null) 
            {
                return ret;
            }
            ret = UtilBase.toPkCollection(pldatafilteraccess.findDisallowedCriteria(), this.asession, this.policy);
            if (ret != null) 
            {
                this.putCacheableResult(key, ret, true);
            }
	return ret;
	}
	
	public void saveDisallowedCriteria(Collection disallowedCriteria) throws PelteRoException{
	// The incoming API collection is converted to a ReferenceDataValueList before storage sees it.
	ReferenceDataValueList disallowedCriteriaConv = DefPkUtil.toReferenceDataValueList(disallowedCriteria);
	pldatafilteraccess.saveDisallowedCriteria(disallowedCriteriaConv);
	}
	
	public Collection findDisallowedProviderGroups() throws PelteRoException{
	Collection ret = null;
            CacheableKey key = createKey("findDisallowedProviderGroups");
            ret = getCacheableResult(key, true);
            if (ret != null) 
            {
                return ret;
            }
            ret = UtilBase.toPkCollection(pldatafilteraccess.findDisallowedProviderGroups(), this.asession, this.policy);
            if (ret != null) 
            {
                this.putCacheableResult(key, ret, true);
            }
	return ret;
	}
	
	public void saveDisallowedProviderGroups(Collection disallowedProviderGroups) throws PelteRoException{
	ProviderGroupList disallowedProviderGroupsConv = DefPkUtil.toProviderGroupList(disallowedProviderGroups);
	pldatafilteraccess.saveDisallowedProviderGroups(disallowedProviderGroupsConv);
	}
	
	/**
	 * Save and delete both unwrap the API filter to its model object with
	 * DefPkUtil.fromPkPlDataFilter before calling storage.
	 */
	public void saveFilter(PkPlDataFilter filter) throws PelteRoException{
	pldatafilteraccess.saveFilter(DefPkUtil.fromPkPlDataFilter(filter));
	}
	
	public void deleteFilter(PkPlDataFilter filter) throws PelteRoException{
	pldatafilteraccess.deleteFilter(DefPkUtil.fromPkPlDataFilter(filter));
	}
	

    /**
     * Starts null and is set by the findFilterById overloads once the PkPlDataFilter Class has
     * been resolved.
     */
    static Class pkPlDataFilterClass;
    /**
     * Turns the checked ClassNotFoundException from Class.forName into NoClassDefFoundError, an
     * unchecked Error, so callers do not need to declare anything extra.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
