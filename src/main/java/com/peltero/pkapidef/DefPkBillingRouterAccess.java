/*
 * Wraps a storage-layer billing router access object for API callers. The two find methods first
 * try the cache inherited from AccessBase, keyed by method name and any id, and cache only
 * non-null results. Create, save and delete call storage directly with no cache call of their own.
 * Routers cross the boundary through DefPkUtil, which wraps them on the way out and unwraps them
 * on the way in.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingRouter;
import com.peltero.pkapi.PkBillingRouterAccess;
import com.peltero.storage.DefBillingRouterAccess;

public class DefPkBillingRouterAccess extends AccessBase implements PkBillingRouterAccess
{
    /**
     * Session and policy go to AccessBase and into each router wrapper this class returns.
     */
    public DefPkBillingRouterAccess(final DefBillingRouterAccess billingrouteraccess,
                             final Session asession,
                             final PkAccessPolicy policy)
    {
        super(asession, policy);
        this.billingrouteraccess = billingrouteraccess;
    }

    /**
     * Package-private way back to the storage object behind this API object.
     */
    DefBillingRouterAccess fromPk()  { return billingrouteraccess; }


    public com.peltero.central.Session getSession()
    {
        return asession;
    }


    public com.peltero.pkapi.PkBillingRouter findBillingRouterById(final long syncId)
        throws com.peltero.central.PelteRoException
    {
        // Key from the method name and the sync id; a different id gives a separate entry.
        CacheableKey cacheKey = createKey("findBillingRouterById").add(syncId);
        // Resolves the PkBillingRouter class once into the static field, then uses it as the cache
        // lookup type.
        PkBillingRouter result = (com.peltero.pkapi.PkBillingRouter)getCacheable(pkBillingRouterClass == null ? pkBillingRouterClass = classForName("com.peltero.pkapi.PkBillingRouter") : pkBillingRouterClass, cacheKey, true);
        if(result != null)
            return result;
        result = DefPkUtil.toPkBillingRouter(billingrouteraccess.findBillingRouterById(syncId), asession, policy);
        // Null is never cached, so an unknown id reaches storage on every call.
        if(result != null)
            putCacheable(cacheKey, result, true);
        return result;
    }


    public java.util.Collection findBillingRoutersAll()
        throws com.peltero.central.PelteRoException
    {
        // Carries no argument, so all calls share a single cached collection.
        CacheableKey cacheKey = createKey("findBillingRoutersAll");
        java.util.Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
            return result;
        result = UtilBase.toPkCollection(billingrouteraccess.findBillingRoutersAll(), asession, policy);
        if(result != null)
            putCacheableResult(cacheKey, result, true);
        return result;
    }


    public PkBillingRouter createBillingRouter()
        throws com.peltero.central.PelteRoException
    {
        // Each call asks storage for a new router; nothing is cached.
        PkBillingRouter result = DefPkUtil.toPkBillingRouter(billingrouteraccess.createBillingRouter(), asession, policy);
        return result;
    }


    public void saveBillingRouter(final PkBillingRouter router)
        throws com.peltero.central.PelteRoException
    {
        // The API wrapper is unwrapped to the data-model router before the save; this method makes
        // no cache call itself.
        billingrouteraccess.saveBillingRouter(DefPkUtil.fromPkBillingRouter(router));
        return;
    }


    public void deleteBillingRouter(final PkBillingRouter router)
        throws com.peltero.central.PelteRoException
    {
        // Delete also unwraps the router and makes no cache call of its own.
        billingrouteraccess.deleteBillingRouter(DefPkUtil.fromPkBillingRouter(router));
        return;
    }


    /**
     * Turns a missing class into the unchecked NoClassDefFoundError so the lazy lookup can sit
     * inside an expression.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    final DefBillingRouterAccess billingrouteraccess;


    // Lazily resolved class object used as the cache lookup type.
    static Class pkBillingRouterClass;

}
