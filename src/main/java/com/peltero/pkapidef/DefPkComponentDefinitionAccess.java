/*
 * Looks up component definitions through PkComponentDefinitionAccess and forwards each query to a
 * storage-level DefComponentDefinitionAccess. Each lookup first checks a cache key made of the
 * method name plus its arguments. On a miss it queries storage and caches the wrapped result only
 * when it is not null. Single definitions are cached under the PkComponentDefinition class, which
 * is loaded once into a static field, and collections go through the result cache.
 * createComponentDefinition only builds an unsaved wrapper and touches neither storage nor the
 * cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkComponentDefinition;
import com.peltero.pkapi.PkComponentDefinitionAccess;
import com.peltero.pkapi.PkContext;
import com.peltero.storage.DefComponentDefinitionAccess;

import java.util.Collection;

public class DefPkComponentDefinitionAccess extends AccessBase implements PkComponentDefinitionAccess {
    final DefComponentDefinitionAccess componentdefinitionaccess;

    public DefPkComponentDefinitionAccess(DefComponentDefinitionAccess componentdefinitionaccess, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.componentdefinitionaccess = componentdefinitionaccess;
    }

    DefComponentDefinitionAccess fromPk() {
        return componentdefinitionaccess;
    }

    public Session getSession() {
        return asession;
    }

    /**
     * The new definition has only its id set, and nothing is stored or cached here.
     */
    public PkComponentDefinition createComponentDefinition(long id) throws PelteRoException {
        ComponentDefinition newcd = new ComponentDefinition();
        newcd.setId(id);
        PkComponentDefinition result = new DefPkComponentDefinition(newcd, asession, policy);
        return result;
    }

    public PkComponentDefinition findComponentDefinitionByName(String componentDefName) throws PelteRoException {
        // Name and id lookups use different key prefixes, so each one is cached separately.
        CacheableKey ckey = createKey("findComponentDefinitionByName").add(componentDefName);
        PkComponentDefinition result = (PkComponentDefinition)getCacheable(pkComponentDefinitionClass == null ? (pkComponentDefinitionClass = loadClass("com.peltero.pkapi.PkComponentDefinition")) : pkComponentDefinitionClass, ckey, true);
        if (result != null) {
            return result;
        }
        result = DefPkUtil.toPkComponentDefinition(componentdefinitionaccess.findComponentDefinitionByName(componentDefName), asession, policy);
        // Not-found results are not cached, so a later call with the same name queries storage
        // again.
        if (result != null) {
            putCacheable(ckey, result, true);
        }
        return result;
    }

    public PkComponentDefinition findComponentDefinitionById(long id) throws PelteRoException {
        CacheableKey ckey = createKey("findComponentDefinitionById").add(id);
        PkComponentDefinition result = (PkComponentDefinition)getCacheable(pkComponentDefinitionClass == null ? (pkComponentDefinitionClass = loadClass("com.peltero.pkapi.PkComponentDefinition")) : pkComponentDefinitionClass, ckey, true);
        if (result != null) {
            return result;
        }
        result = DefPkUtil.toPkComponentDefinition(componentdefinitionaccess.findComponentDefinitionById(id), asession, policy);
        if (result != null) {
            putCacheable(ckey, result, true);
        }
        return result;
    }

    public Collection findComponentDefinitionByIds(Collection ids, PkContext context) throws PelteRoException {
        // The ids are converted into a ComponentDefinitionList first, and that converted list
        // forms the cache key.
        ComponentDefinitionList _ids = DefPkUtil.toComponentDefinitionList(ids);
        CacheableKey ckey = createKey("findComponentDefinitionByIds").add(_ids);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) {
            return result;
        }
        // The context reaches storage but is not part of the key, so a later call gets the cached
        // list whatever context it passes.
        result = UtilBase.toPkCollection(componentdefinitionaccess.findComponentDefinitionByIds(_ids, DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) {
            putCacheableResult(ckey, result, true);
        }
        return result;
    }

    public Collection findComponentDefinitionsAll(PkContext context) throws PelteRoException {
        // The key has no arguments, so once a non-null list is cached, every later call gets that
        // list back regardless of context.
        CacheableKey ckey = createKey("findComponentDefinitionsAll");
        Collection result = getCacheableResult(ckey, true);
        if (result != null) {
            return result;
        }
        result = UtilBase.toPkCollection(componentdefinitionaccess.findComponentDefinitionsAll(DefPkUtil.fromPkContext(context)), asession, policy);
        if (result != null) {
            putCacheableResult(ckey, result, true);
        }
        return result;
    }

    /**
     * A missing class becomes a NoClassDefFoundError, which is unchecked, so the lookups need no
     * handler for it.
     */
    static Class loadClass(String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
        }
    }
    /**
     * Shared by all instances and null until the first single-definition lookup fills it.
     */
    static Class pkComponentDefinitionClass;
}
