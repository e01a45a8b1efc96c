/*
 * Wraps a storage-layer billing batch access object so that callers get billing batches as API
 * wrapper objects tied to this object's session and access policy. Each find method first looks in
 * the cache inherited from AccessBase, under a key built from the method name and its arguments.
 * On a miss it calls the storage object and converts the result through DefPkUtil or UtilBase. It
 * caches that result only when it is non-null. Create and save methods go straight to storage and
 * wrap what comes back, with no cache call of their own.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingBatch;
import com.peltero.pkapi.PkBillingBatchAccess;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefBillingBatchAccess;

public class DefPkBillingBatchAccess extends AccessBase implements PkBillingBatchAccess
{
    /**
     * The session and policy go to AccessBase, and from there into every wrapper this class
     * builds; the storage object is kept for all later calls.
     */
    public DefPkBillingBatchAccess(final DefBillingBatchAccess billingbatchaccess,
                            final Session asession,
                            final PkAccessPolicy policy)
    {
        super(asession, policy);
        this.billingbatchaccess = billingbatchaccess;
    }

    /**
     * Package-private way back to the wrapped storage object, so other classes in this package can
     * reach the storage layer behind this API object.
     */
    DefBillingBatchAccess fromPk()  { return billingbatchaccess; }


    public com.peltero.central.Session getSession()
    {
        return asession;
    }


    public PkBillingBatch findBillingBatchById(final long batchId)
        throws com.peltero.central.PelteRoException
    {
        // The key joins the method name and the id, so a call with id 42 and a later call with id
        // 42 meet the same entry, while id 43 gets its own.
        CacheableKey cacheKey = createKey("findBillingBatchById").add(batchId);
        // The class object is resolved on the first call and kept in the static field, so later
        // calls skip the reflection lookup; the cached value is cast back to PkBillingBatch.
        PkBillingBatch result = (com.peltero.pkapi.PkBillingBatch)getCacheable(pkBillingBatchClass == null ? pkBillingBatchClass = classForName("com.peltero.pkapi.PkBillingBatch") : pkBillingBatchClass, cacheKey, true);
        if(result != null)
            return result;
        // Cache miss: the storage result is turned into an API wrapper carrying this object's
        // session and policy.
        result = DefPkUtil.toPkBillingBatch(billingbatchaccess.findBillingBatchById(batchId), asession, policy);
        // A null result is not cached, so an id that matches nothing goes to storage again on
        // every call.
        if(result != null)
            putCacheable(cacheKey, result, true);
        return result;
    }


    public PkBillingBatch findBillingBatchById(final PkTransaction trans, final long batchId)
        throws com.peltero.central.PelteRoException
    {
        // The key has the same name and id as the overload without a transaction, so both
        // overloads share one entry. A hit here returns a batch without using the given
        // transaction at all.
        CacheableKey cacheKey = createKey("findBillingBatchById").add(batchId);
        PkBillingBatch result = (com.peltero.pkapi.PkBillingBatch)getCacheable(pkBillingBatchClass == null ? pkBillingBatchClass = classForName("com.peltero.pkapi.PkBillingBatch") : pkBillingBatchClass, cacheKey, true);
        if(result != null)
            return result;
        // The transaction wrapper is unwrapped for the storage call only when the cache misses.
        result = DefPkUtil.toPkBillingBatch(billingbatchaccess.findBillingBatchById(DefPkUtil.fromPkTransaction(trans), batchId), asession, policy);
        if(result != null)
            putCacheable(cacheKey, result, true);
        return result;
    }


    public java.util.Collection findBillingBatchesByDepartment(final PkDepartment dept)
        throws com.peltero.central.PelteRoException
    {
        // The department wrapper object itself is added to the key, not an id taken from it.
        CacheableKey cacheKey = createKey("findBillingBatchesByDepartment").add(dept);
        // Collection results use the getCacheableResult/putCacheableResult pair, which takes no
        // type, unlike the single-object lookups above.
        java.util.Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
            return result;
        // UtilBase.toPkCollection wraps each storage element with this session and policy.
        result = UtilBase.toPkCollection(billingbatchaccess.findBillingBatchesByDepartment(DefPkUtil.fromPkDepartment(dept)), asession, policy);
        if(result != null)
            putCacheableResult(cacheKey, result, true);
        return result;
    }


    public java.util.Collection findBillingBatchesAll()
        throws com.peltero.central.PelteRoException
    {
        // No arguments are added, so every call to this method shares one cache entry.
        CacheableKey cacheKey = createKey("findBillingBatchesAll");
        java.util.Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
            return result;
        result = UtilBase.toPkCollection(billingbatchaccess.findBillingBatchesAll(), asession, policy);
        if(result != null)
            putCacheableResult(cacheKey, result, true);
        return result;
    }


    public PkBillingBatch findLastBillingBatch(final PkDepartment dept)
        throws com.peltero.central.PelteRoException
    {
        // Cached per department, under a key name of its own, apart from the lookups by id.
        CacheableKey cacheKey = createKey("findLastBillingBatch").add(dept);
        PkBillingBatch result = (com.peltero.pkapi.PkBillingBatch)getCacheable(pkBillingBatchClass == null ? pkBillingBatchClass = classForName("com.peltero.pkapi.PkBillingBatch") : pkBillingBatchClass, cacheKey, true);
        if(result != null)
            return result;
        result = DefPkUtil.toPkBillingBatch(billingbatchaccess.findLastBillingBatch(DefPkUtil.fromPkDepartment(dept)), asession, policy);
        if(result != null)
            putCacheable(cacheKey, result, true);
        return result;
    }


    /**
     * Creation reads and writes no cache here; each call asks storage for a new empty batch and
     * wraps it.
     */
    public PkBillingBatch createBillingBatchEmpty(final PkDepartment dept)
        throws com.peltero.central.PelteRoException
    {
        PkBillingBatch result = DefPkUtil.toPkBillingBatch(billingbatchaccess.createBillingBatchEmpty(DefPkUtil.fromPkDepartment(dept)), asession, policy);
        return result;
    }


    public PkBillingBatch createBillingBatchPopulated(final PkDepartment dept)
        throws com.peltero.central.PelteRoException
    {
        PkBillingBatch result = DefPkUtil.toPkBillingBatch(billingbatchaccess.createBillingBatchPopulated(DefPkUtil.fromPkDepartment(dept)), asession, policy);
        return result;
    }


    /**
     * This overload picks the batch by transaction and router name instead of by department.
     */
    public PkBillingBatch createBillingBatchPopulated(final PkTransaction trans, final String routerName)
        throws com.peltero.central.PelteRoException
    {
        PkBillingBatch result = DefPkUtil.toPkBillingBatch(billingbatchaccess.createBillingBatchPopulated(DefPkUtil.fromPkTransaction(trans), routerName), asession, policy);
        return result;
    }


    /**
     * Batch and user are unwrapped for storage, and the batch storage returns is wrapped afresh,
     * so callers should use the returned object.
     */
    public PkBillingBatch saveBillingBatch(final PkBillingBatch batch, final PkUser personnel)
        throws com.peltero.central.PelteRoException
    {
        PkBillingBatch result = DefPkUtil.toPkBillingBatch(billingbatchaccess.saveBillingBatch(DefPkUtil.fromPkBillingBatch(batch), DefPkUtil.fromPkUser(personnel)), asession, policy);
        return result;
    }


    public PkBillingBatch saveBillingBatch(final PkBillingBatch batch)
        throws com.peltero.central.PelteRoException
    {
        PkBillingBatch result = DefPkUtil.toPkBillingBatch(billingbatchaccess.saveBillingBatch(DefPkUtil.fromPkBillingBatch(batch)), asession, policy);
        return result;
    }


    public PkBillingBatch saveBillingBatch(final PkTransaction trans, final PkBillingBatch batch, final PkUser personnel)
        throws com.peltero.central.PelteRoException
    {
        PkBillingBatch result = DefPkUtil.toPkBillingBatch(billingbatchaccess.saveBillingBatch(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkBillingBatch(batch), DefPkUtil.fromPkUser(personnel)), asession, policy);
        return result;
    }


    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lazy class lookups inside the find expressions need no try/catch.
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


    final DefBillingBatchAccess billingbatchaccess;


    // Lazily resolved class object used as the cache lookup type.
    static Class pkBillingBatchClass;

}
