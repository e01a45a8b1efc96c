/*
 * Wraps a storage-layer charge header definition access object and gives it the Pk interface,
 * adding a result cache in front of every lookup. Each find method builds a key from the method
 * name and its arguments, returns a cached hit, and on a miss converts the Pk arguments to storage
 * form, queries the wrapped object, wraps the answer with this session and policy, and caches it
 * if it is non-null. Save, create and delete calls convert their arguments and pass straight
 * through without reading or writing the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeHeaderDefinition;
import com.peltero.pkapi.PkChargeHeaderDefinitionAccess;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkTransaction;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefChargeHeaderDefinitionAccess;

import java.util.Collection;

public class DefPkChargeHeaderDefinitionAccess extends AccessBase
    implements PkChargeHeaderDefinitionAccess
{

    /**
     * The session and policy go to AccessBase first; they are then handed to every Pk object or
     * collection this class builds from storage results.
     */
    public DefPkChargeHeaderDefinitionAccess(DefChargeHeaderDefinitionAccess chargeheaderdefinitionaccess, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.chargeheaderdefinitionaccess = chargeheaderdefinitionaccess;
    }

    /**
     * Gives package code the wrapped storage object, so it can unwrap a Pk access back to the
     * layer it delegates to.
     */
    DefChargeHeaderDefinitionAccess fromPk()
    {
        return chargeheaderdefinitionaccess;
    }

    public Session getSession()
    {
        return asession;
    }

    public PkChargeHeaderDefinition findChargeHeaderDefinitionById(long id, PkInstitution inst)
        throws PelteRoException
    {
        // The key is the method name plus the id and institution, so id 7 looked up for
        // institution A and for institution B gives two separate cache entries.
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionById").add(id).add(inst);
        PkChargeHeaderDefinition result;
        // The class literal is resolved once on first use and kept in the static field, so later
        // lookups skip loadClass.
        result = (PkChargeHeaderDefinition)getCacheable(pkChargeHeaderDefinitionClass != null ? pkChargeHeaderDefinitionClass : (pkChargeHeaderDefinitionClass = loadClass("com.peltero.pkapi.PkChargeHeaderDefinition")), cacheKey, true);
        if(result != null)
            return result;
        // Reached only on a cache miss: the institution is turned into its storage form before the
        // query, and the storage result is wrapped with this session and policy.
        result = DefPkUtil.toPkChargeHeaderDefinition(chargeheaderdefinitionaccess.findChargeHeaderDefinitionById(id, DefPkUtil.fromPkInstitution(inst)), asession, policy);
        // Only non-null results are cached, so a lookup for an id that does not exist reaches
        // storage again on every call.
        if(result != null)
            putCacheable(cacheKey, result, true);
        return result;
    }

    public PkChargeHeaderDefinition findChargeHeaderDefinitionById(long id, PkUser user)
        throws PelteRoException
    {
        // Same lookup as the institution overload, but the key's second component is the user, and
        // the storage query is scoped by the converted user.
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionById").add(id).add(user);
        PkChargeHeaderDefinition result;
        result = (PkChargeHeaderDefinition)getCacheable(pkChargeHeaderDefinitionClass != null ? pkChargeHeaderDefinitionClass : (pkChargeHeaderDefinitionClass = loadClass("com.peltero.pkapi.PkChargeHeaderDefinition")), cacheKey, true);
        if(result != null)
            return result;
        result = DefPkUtil.toPkChargeHeaderDefinition(chargeheaderdefinitionaccess.findChargeHeaderDefinitionById(id, DefPkUtil.fromPkUser(user)), asession, policy);
        if(result != null)
            putCacheable(cacheKey, result, true);
        return result;
    }

    public Collection findChargeHeaderDefinitionsByUser(PkUser user)
        throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionsByUser").add(user);
        // Collection lookups use the result cache calls rather than the typed single-object
        // lookup, and need no class object.
        Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
        {
            return result;
        } else
        {
            // The storage collection is converted by UtilBase.toPkCollection with this session and
            // policy; a null conversion is returned but not cached.
            result = UtilBase.toPkCollection(chargeheaderdefinitionaccess.findChargeHeaderDefinitionsByUser(DefPkUtil.fromPkUser(user)), asession, policy);
            if(result != null)
                putCacheableResult(cacheKey, result, true);
            return result;
        }
    }

    public Collection findChargeHeaderDefinitionsByType(long type)
        throws PelteRoException
    {
        // This key has only the type, while the institution and user overloads add one more
        // component, so the three variants are cached under different keys.
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionsByType").add(type);
        Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
        {
            return result;
        } else
        {
            result = UtilBase.toPkCollection(chargeheaderdefinitionaccess.findChargeHeaderDefinitionsByType(type), asession, policy);
            if(result != null)
                putCacheableResult(cacheKey, result, true);
            return result;
        }
    }

    public Collection findChargeHeaderDefinitionsByType(long type, PkInstitution inst)
        throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionsByType").add(type).add(inst);
        Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
        {
            return result;
        } else
        {
            result = UtilBase.toPkCollection(chargeheaderdefinitionaccess.findChargeHeaderDefinitionsByType(type, DefPkUtil.fromPkInstitution(inst)), asession, policy);
            if(result != null)
                putCacheableResult(cacheKey, result, true);
            return result;
        }
    }

    public Collection findChargeHeaderDefinitionsByType(long type, PkUser user)
        throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionsByType").add(type).add(user);
        Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
        {
            return result;
        } else
        {
            result = UtilBase.toPkCollection(chargeheaderdefinitionaccess.findChargeHeaderDefinitionsByType(type, DefPkUtil.fromPkUser(user)), asession, policy);
            if(result != null)
                putCacheableResult(cacheKey, result, true);
            return result;
        }
    }

    public Collection findChargeHeaderDefinitionsByDepartment(PkDepartment dept)
        throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionsByDepartment").add(dept);
        Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
        {
            return result;
        } else
        {
            // The department is converted to storage form before the query; as elsewhere, only a
            // non-null result is cached.
            result = UtilBase.toPkCollection(chargeheaderdefinitionaccess.findChargeHeaderDefinitionsByDepartment(DefPkUtil.fromPkDepartment(dept)), asession, policy);
            if(result != null)
                putCacheableResult(cacheKey, result, true);
            return result;
        }
    }

    public Collection findChargeHeaderDefinitionsByInstitution(PkInstitution inst)
        throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findChargeHeaderDefinitionsByInstitution").add(inst);
        Collection result = getCacheableResult(cacheKey, true);
        if(result != null)
        {
            return result;
        } else
        {
            result = UtilBase.toPkCollection(chargeheaderdefinitionaccess.findChargeHeaderDefinitionsByInstitution(DefPkUtil.fromPkInstitution(inst)), asession, policy);
            if(result != null)
                putCacheableResult(cacheKey, result, true);
            return result;
        }
    }

    /**
     * Write calls convert both the transaction and the definition to storage form and pass them on
     * unchanged.
     */
    public void saveChargeHeaderDefinition(PkTransaction trans, PkChargeHeaderDefinition header)
        throws PelteRoException
    {
        chargeheaderdefinitionaccess.saveChargeHeaderDefinition(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkChargeHeaderDefinition(header));
    }

    public void saveChargeHeaderDefinition(PkChargeHeaderDefinition header)
        throws PelteRoException
    {
        chargeheaderdefinitionaccess.saveChargeHeaderDefinition(DefPkUtil.fromPkChargeHeaderDefinition(header));
    }

    public void saveChargeHeaderDefinitionList(PkTransaction trans, Collection list)
        throws PelteRoException
    {
        // The Pk collection is first turned into a ChargeHeaderDefinitionList, the storage-layer
        // list type, and then saved under the given transaction.
        ChargeHeaderDefinitionList chargeHeaderDefinitionList = DefPkUtil.toChargeHeaderDefinitionList(list);
        chargeheaderdefinitionaccess.saveChargeHeaderDefinitionList(DefPkUtil.fromPkTransaction(trans), chargeHeaderDefinitionList);
    }

    public void saveChargeHeaderDefinitionList(Collection list)
        throws PelteRoException
    {
        // Same conversion as the transactional overload, saved by the storage call that takes no
        // transaction.
        ChargeHeaderDefinitionList chargeHeaderDefinitionList = DefPkUtil.toChargeHeaderDefinitionList(list);
        chargeheaderdefinitionaccess.saveChargeHeaderDefinitionList(chargeHeaderDefinitionList);
    }

    public PkChargeHeaderDefinition createChargeHeaderDefinition(PkUser user)
        throws PelteRoException
    {
        // A newly created definition is wrapped with this session and policy but is not placed in
        // the cache.
        PkChargeHeaderDefinition result = DefPkUtil.toPkChargeHeaderDefinition(chargeheaderdefinitionaccess.createChargeHeaderDefinition(DefPkUtil.fromPkUser(user)), asession, policy);
        return result;
    }

    public PkChargeHeaderDefinition createChargeHeaderDefinition(PkDepartment dept)
        throws PelteRoException
    {
        PkChargeHeaderDefinition result = DefPkUtil.toPkChargeHeaderDefinition(chargeheaderdefinitionaccess.createChargeHeaderDefinition(DefPkUtil.fromPkDepartment(dept)), asession, policy);
        return result;
    }

    public PkChargeHeaderDefinition createChargeHeaderDefinition(PkInstitution inst)
        throws PelteRoException
    {
        PkChargeHeaderDefinition result = DefPkUtil.toPkChargeHeaderDefinition(chargeheaderdefinitionaccess.createChargeHeaderDefinition(DefPkUtil.fromPkInstitution(inst)), asession, policy);
        return result;
    }

    public void deleteChargeHeaderDefinition(PkChargeHeaderDefinition header)
        throws PelteRoException
    {
        // Deletes without a transaction; the overload below passes the converted transaction
        // first.
        chargeheaderdefinitionaccess.deleteChargeHeaderDefinition(DefPkUtil.fromPkChargeHeaderDefinition(header));
    }

    public void deleteChargeHeaderDefinition(PkTransaction trans, PkChargeHeaderDefinition header)
        throws PelteRoException
    {
        chargeheaderdefinitionaccess.deleteChargeHeaderDefinition(DefPkUtil.fromPkTransaction(trans), DefPkUtil.fromPkChargeHeaderDefinition(header));
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked error, so
     * the find methods need not declare it.
     */
    static java.lang.Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Final, so every call on this wrapper reaches the same storage object for its whole lifetime.
     */
    final DefChargeHeaderDefinitionAccess chargeheaderdefinitionaccess;
    // Lazily loaded class object used as the cache type for single definitions
    static Class pkChargeHeaderDefinitionClass;
}
