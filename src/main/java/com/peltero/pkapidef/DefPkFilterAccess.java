/*
 * Adapts DefFilterAccess to the PkFilterAccess interface. Lookups build a CacheableKey from a
 * method label plus the arguments and return the cached value on a hit. On a miss they query
 * storage, wrap the model result with this session and policy, and cache it only when it is
 * non-null. Single filters use the typed getCacheable/putCacheable pair keyed by the PkFilter
 * class, while collections use getCacheableResult/putCacheableResult. Saves, deletes and creates
 * skip the cache and pass unwrapped model objects straight to storage.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.FilterList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkFilter;
import com.peltero.pkapi.PkFilterAccess;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefFilterAccess;

import java.util.Collection;

public class DefPkFilterAccess extends AccessBase implements PkFilterAccess {
    final DefFilterAccess filteraccess;

    public DefPkFilterAccess(final DefFilterAccess filteraccess, final Session asession,
                             final PkAccessPolicy policy) {
        super(asession,policy);
        this.filteraccess = filteraccess;
    }

    DefFilterAccess fromPk() { return this.filteraccess; }

    public Session getSession() { return this.asession; }

    public PkFilter findFilterById(final long syncId)
        throws PelteRoException {
        final CacheableKey ckey = createKey("findFilterById").add(syncId);
        // The cache type is the PkFilter class, resolved by name on first use and then kept in the
        // static field; the conditional expression yields that class whether it was just resolved
        // or already stored.
        PkFilter result = (PkFilter) getCacheable(DefPkFilterAccess.pkFilterClass==null?DefPkFilterAccess.pkFilterClass=classForName(
                                                         "com.peltero.pkapi.PkFilter"):DefPkFilterAccess.pkFilterClass,ckey,true);
        if (result != null) return result;
        result = DefPkUtil.toPkFilter(this.filteraccess.findFilterById(syncId),this.asession,this.policy);
        // A null lookup is not cached, so a missing id is queried again on every call.
        if (result != null) {
            putCacheable(ckey,result,true);
        }
        return result;
    }

    // lazily resolved PkFilter class used as the cache type
    static Class pkFilterClass;

    public PkFilter findFilterByName(final String filterName)
        throws PelteRoException {
        // Name lookups share the PkFilter cache type with id lookups but use a different label in
        // the key, so the same filter can be cached under both keys.
        final CacheableKey ckey = createKey("findFilterByName").add(filterName);
        PkFilter result = (PkFilter) getCacheable(DefPkFilterAccess.pkFilterClass==null?DefPkFilterAccess.pkFilterClass=classForName(
                                                         "com.peltero.pkapi.PkFilter"):DefPkFilterAccess.pkFilterClass,ckey,true);
        if (result != null) return result;
        result = DefPkUtil.toPkFilter(this.filteraccess.findFilterByName(filterName),this.asession,this.policy);
        if (result != null) {
            putCacheable(ckey,result,true);
        }
        return result;
    }

    public Collection findFiltersByUser(final PkUser user)
        throws PelteRoException {
        // The label pairs the public and storage method names and differs from every other label
        // used in this class.
        final CacheableKey ckey = createKey("findFiltersByUser->findFiltersByPKPersonnel").add(user);
        Collection result = getCacheableResult(ckey,true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(this.filteraccess.findFiltersByPKPersonnel(DefPkUtil.fromPkUser(user)),this.asession,this.policy);
        if (result != null) {
            putCacheableResult(ckey,result,true);
        }
        return result;
    }

    public Collection findFiltersByDepartment(final PkDepartment department)
        throws PelteRoException {
        CacheableKey ckey = createKey("findFiltersByDepartment").add(department);
        Collection result = getCacheableResult(ckey,true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(this.filteraccess.findFiltersByDepartment(DefPkUtil.fromPkDepartment(department)),this.asession,this.policy);
        if (result != null) {
            putCacheableResult(ckey,result,true);
        }
        return result;
    }

    public Collection findFiltersByInstitution(final PkInstitution institution)
        throws PelteRoException {
        CacheableKey ckey = createKey("findFiltersByInstitution").add(institution);
        Collection result = getCacheableResult(ckey,true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(this.filteraccess.findFiltersByInstitution(DefPkUtil.fromPkInstitution(institution)),this.asession,this.policy);
        if (result != null) {
            putCacheableResult(ckey,result,true);
        }
        return result;
    }

    public Collection findFiltersAll()
        throws PelteRoException {
        // With no arguments the key is just the label, so every call maps to the same key.
        final CacheableKey ckey = createKey("findFiltersAll");
        Collection result = getCacheableResult(ckey,true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(this.filteraccess.findFiltersAll(),this.asession,this.policy);
        if (result != null) {
            putCacheableResult(ckey,result,true);
        }
        return result;
    }

    /**
     * The Pk filter is unwrapped through DefPkUtil and passed to storage; the cache is neither
     * read nor updated.
     */
    public void saveFilter(final PkFilter filter)
        throws PelteRoException {
        this.filteraccess.saveFilter(DefPkUtil.fromPkFilter(filter));
    }

    /**
     * Same as the single-argument save, but the call runs within the given transaction, which is
     * unwrapped to its model form.
     */
    public void saveFilter(final PkTransaction trans,final PkFilter filter)
        throws PelteRoException {
        this.filteraccess.saveFilter(DefPkUtil.fromPkTransaction(trans),DefPkUtil.fromPkFilter(filter));
    }

    public void saveFilterList(final Collection filterList)
        throws PelteRoException {
        // The whole collection is converted to a FilterList before storage is called, so a
        // conversion failure stops the save before the storage call is reached.
        final FilterList filterListValue = DefPkUtil.toFilterList(filterList);
        this.filteraccess.saveFilterList(filterListValue);
    }

    public void saveFilterList(final PkTransaction trans,final Collection filterList)
        throws PelteRoException {
        final FilterList filterListValue = DefPkUtil.toFilterList(filterList);
        this.filteraccess.saveFilterList(DefPkUtil.fromPkTransaction(trans),filterListValue);
    }

    /**
     * Creates a filter in storage for the given user and wraps the result; nothing is cached.
     */
    public PkFilter createFilter(final PkUser personnel)
        throws PelteRoException {
        final PkFilter result = DefPkUtil.toPkFilter(this.filteraccess.createFilter(DefPkUtil.fromPkUser(personnel)),this.asession,this.policy);
        return result;
    }

    /**
     * Overload that creates the filter for a department instead of a user.
     */
    public PkFilter createFilter(final PkDepartment department)
        throws PelteRoException {
        final PkFilter result = DefPkUtil.toPkFilter(this.filteraccess.createFilter(DefPkUtil.fromPkDepartment(department)),this.asession,this.policy);
        return result;
    }

    public void deleteFilter(final PkFilter filter)
        throws PelteRoException {
        this.filteraccess.deleteFilter(DefPkUtil.fromPkFilter(filter));
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, keeping its message,
     * so callers need not declare it. The error is unchecked and passes through handlers that
     * catch only PelteRoException.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
