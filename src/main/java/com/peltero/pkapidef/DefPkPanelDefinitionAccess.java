/*
 * Wraps the storage-level panel definition access for the Pk API. Each find method builds a cache
 * key from its own name plus its argument and returns the cached result on a hit. On a miss it
 * calls the storage object, converts the records into Pk objects bound to this session and policy,
 * and caches the converted result when it is not null. Creating and saving skip the cache.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkInstitution;
import com.peltero.pkapi.PkPanelDefinition;
import com.peltero.pkapi.PkPanelDefinitionAccess;
import com.peltero.storage.DefPanelDefinitionAccess;

import java.util.Collection;

public class DefPkPanelDefinitionAccess extends AccessBase implements PkPanelDefinitionAccess {

    /**
     * Storage object that every query and save is forwarded to; fromPk hands it to other code in
     * this package.
     */
    final DefPanelDefinitionAccess paneldefinitionaccess;

    public DefPkPanelDefinitionAccess(DefPanelDefinitionAccess paneldefinitionaccess, Session asession, PkAccessPolicy policy) {
        super(asession, policy);

        this.paneldefinitionaccess = paneldefinitionaccess;
    }

    DefPanelDefinitionAccess fromPk() {
        return paneldefinitionaccess;
    }

    public Session getSession() {
        return asession;
    }

    // Creates a panel definition that carries only the given id
    public PkPanelDefinition createPanelDefinition(long id) throws PelteRoException {

        // The record exists only in memory; this method makes no storage call.
        PanelDefinition newpaneldef = new PanelDefinition();
        newpaneldef.setId(id);
        PkPanelDefinition panelDefinition = new DefPkPanelDefinition(newpaneldef, asession, policy);
        return panelDefinition;
    }

    /**
     * Find all panel definitions.
     */
    public Collection findPanelDefinitionAll(PkContext context) throws PelteRoException {
        // The key holds only the method name; the context is passed to storage but is not added to
        // the key.
        CacheableKey cacheKey = createKey("findPanelDefinitionAll");

        Collection result = getCacheableResult(cacheKey, true);

        if (result != null)
            return result;

        result = UtilBase.toPkCollection(paneldefinitionaccess.findPanelDefinitionAll(DefPkUtil.fromPkContext(context)), asession, policy);
        
        // A null result is not stored, so the next call goes to storage again.
        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    /**
     * Find the panel definitions of an institution.
     */
    public Collection findPanelDefinitionForInstitution(PkInstitution inst, PkContext context) throws PelteRoException {
        // Only the institution is added to the key; the context is not.
        CacheableKey cacheKey = createKey("findPanelDefinitionForInstitution").add(inst);

        Collection result = getCacheableResult(cacheKey, true);

        if (result != null)
            return result;

        result = UtilBase.toPkCollection(paneldefinitionaccess.findPanelDefinitionForInstitution(DefPkUtil.fromPkInstitution(inst), DefPkUtil.fromPkContext(context)),
                asession, policy);
        
        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    /**
     * Find a particular panel definition by its id.
     */
    public PkPanelDefinition findPanelDefinitionById(PkPanelDefinition idobj, PkContext context)
            throws PelteRoException {

        CacheableKey cacheKey = createKey("findPanelDefinitionById").add(idobj);

        // The Class object for PkPanelDefinition is looked up by name on the first call and kept
        // in the static field, so later calls reuse it. Single objects go through getCacheable
        // rather than the collection form the other finders use.
        PkPanelDefinition result = (PkPanelDefinition) getCacheable(
                (pkPanelDefinitionClass != null) ? pkPanelDefinitionClass : (pkPanelDefinitionClass =
                        classForName("com.peltero.pkapi.PkPanelDefinition")), cacheKey, true);

        if (result != null)
            return result;

        result = DefPkUtil.toPkPanelDefinition(paneldefinitionaccess.findPanelDefinitionById(DefPkUtil.fromPkPanelDefinition(idobj),
                DefPkUtil.fromPkContext(context)), asession, policy);
        
        if (result != null)
            putCacheable(cacheKey, result, true);

        return result;
    }

    /**
     * Find a list of panel definitions by their ids.
     */
    public Collection findPanelDefinitionByIds(Collection ids, PkContext context) throws PelteRoException {
        // The ids are converted once, and the same list serves both as part of the cache key and
        // as the storage argument.
        PanelDefinitionList panelDefinitionList = DefPkUtil.toPanelDefinitionList(ids);

        CacheableKey cacheKey = createKey("findPanelDefinitionByIds").add(panelDefinitionList);
        
        Collection result = getCacheableResult(cacheKey, true);
        
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(paneldefinitionaccess.findPanelDefinitionByIds(panelDefinitionList, DefPkUtil.fromPkContext(context)), asession, policy);

        if (result != null)
            putCacheableResult(cacheKey, result, true);
        
        return result;
    }

    /**
     * Save a list of panel definitions.
     */
    public void savePanelDefinitionList(Collection panelDefinitionList) throws PelteRoException {
        // Converts the Pk objects to a storage list and forwards it in one call; nothing here
        // reads or writes the result cache.
        PanelDefinitionList panelDefinitions = DefPkUtil.toPanelDefinitionList(panelDefinitionList);

        paneldefinitionaccess.savePanelDefinitionList(panelDefinitions);
    }


    /**
     * Shared by all instances; null until the first findPanelDefinitionById call fills it.
     */
    static Class pkPanelDefinitionClass;
    /**
     * Turns the checked ClassNotFoundException into an Error. A missing class therefore escapes
     * callers that only catch PelteRoException.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
