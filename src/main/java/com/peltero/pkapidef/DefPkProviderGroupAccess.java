/*
 * Serves provider-group queries through a cache. Each finder builds a key and returns the cached
 * collection when the lookup yields one. Otherwise it asks DefProviderGroupAccess, wraps each
 * result for the Pk layer with the session and policy, and stores the wrapped collection. A null
 * result from storage is not stored, so the next call queries storage again.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkProviderGroupAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefProviderGroupAccess;

import java.util.Collection;

public class DefPkProviderGroupAccess extends AccessBase implements PkProviderGroupAccess {

    final DefProviderGroupAccess providergroupaccess;


    public DefPkProviderGroupAccess(DefProviderGroupAccess providergroupaccess, Session asession, PkAccessPolicy policy)  {
	super(asession, policy);
	this.providergroupaccess = providergroupaccess;
    }

    DefProviderGroupAccess fromPk() {
	return providergroupaccess;
    }

    /**
     * Get the session for this instance.
     */

    public Session getSession() {
	return asession;
    }


    public Collection findProviderGroupsAll(PkContext context)
    throws PelteRoException {
	Collection result;


	// The key holds only the method name, so the context takes no part in the lookup and every
	// call builds the same key.
	CacheableKey cacheKey = createKey("findProviderGroupsAll")
        ;
	result = getCacheableResult(cacheKey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(providergroupaccess.findProviderGroupsAll(DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(cacheKey, result, true);
	return result;
    }


    public Collection findProviderGroupsForUser(PkUser pkpersonnel, PkContext context)
    throws PelteRoException {
	Collection result;


	// The key is built from the PkUser as passed in, while the storage call receives the personnel
	// converted by DefPkUtil.fromPkUser.
	CacheableKey cacheKey = createKey("findProviderGroupsForUser->findProviderGroupsForPKPersonnel")
        .add(pkpersonnel);
	result = getCacheableResult(cacheKey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(providergroupaccess.findProviderGroupsForPKPersonnel(DefPkUtil.fromPkUser(pkpersonnel), DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(cacheKey, result, true);
	return result;
    }
}
