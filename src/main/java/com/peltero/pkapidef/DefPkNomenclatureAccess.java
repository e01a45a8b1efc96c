/*
 * Fronts a storage-layer DefNomenclatureAccess with the PkNomenclatureAccess interface; none of
 * its calls takes a transaction. Each finder builds a key from its label and arguments and returns
 * a cached hit. On a miss it queries storage, wraps the result with this object's session and
 * policy, and caches it only when it is non-null. Creating and saving go straight to storage
 * without touching the cache. A lazily loaded static Class for PkNomenclature is shared by the two
 * single-entry lookups.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkNomenclature;
import com.peltero.pkapi.PkNomenclatureAccess;
import com.peltero.pkapi.PkNomenclatureCategory;
import com.peltero.storage.DefNomenclatureAccess;

import java.util.Collection;

public class DefPkNomenclatureAccess extends AccessBase implements
                                                       PkNomenclatureAccess {
    /**
     * The storage access object that every call delegates to; it is fixed at construction.
     */
    final DefNomenclatureAccess nomenclatureaccess;

    public DefPkNomenclatureAccess(DefNomenclatureAccess nomenclatureaccess,
                                   com.peltero.central.Session asession,
                                   PkAccessPolicy policy) {
        super(asession, policy);
        this.nomenclatureaccess = nomenclatureaccess;
    }

    DefNomenclatureAccess fromPk() {
        return nomenclatureaccess;

    }

    public Session getSession() {
        return asession;
    }

    public PkNomenclature findNomenclatureById(long nomenclatureId) throws PelteRoException {

        // The key is the label plus the id, so a lookup by id and a lookup by code for the same
        // entry are cached under separate keys.
        CacheableKey ckey = createKey("findNomenclatureById").add(nomenclatureId);
        // The PkNomenclature class is loaded on first use and then reused from the static field.
        PkNomenclature result = (PkNomenclature)getCacheable(
            (pkNomenclatureClass == null? pkNomenclatureClass = loadClass("com.peltero.pkapi.PkNomenclature") :pkNomenclatureClass),
            ckey, true);
        if (result != null) return result;
        result = DefPkUtil.toPkNomenclature(nomenclatureaccess.findNomenclatureById(nomenclatureId),
                    asession, policy);
        // A null result is not cached, so an id with no match queries storage on every call.
        if (result != null) putCacheable(ckey, result, true);
        return result;

    }


    public PkNomenclature findNomenclatureByCode(java.lang.String nomenclatureCode)
            throws com.peltero.central.PelteRoException {
        CacheableKey ckey = createKey("findNomenclatureByCode").add(nomenclatureCode);
        PkNomenclature result = (PkNomenclature)getCacheable(
                (pkNomenclatureClass == null? pkNomenclatureClass = loadClass("com.peltero.pkapi.PkNomenclature") :pkNomenclatureClass),
                ckey, true);
        if (result != null) return result;
        result = DefPkUtil.toPkNomenclature(nomenclatureaccess.findNomenclatureByCode(nomenclatureCode),
                        asession, policy);
        if (result != null) putCacheable(ckey, result, true);
        return result;

    }


    /**
     * This "Like" method calls the storage substring search; the key carries this method's label
     * and the code text exactly as passed.
     */
    public Collection findNomenclatureByCodeLike(java.lang.String nomenclatureCode)
            throws com.peltero.central.PelteRoException {
        CacheableKey ckey = createKey("findNomenclatureByCodeLike").add(nomenclatureCode);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(
                    nomenclatureaccess.findNomenclatureByCodeSubstring(nomenclatureCode),
                    asession, policy);
        if (result!= null) putCacheableResult(ckey, result, true);
        return result;

    }


    public Collection findNomenclatureByDescriptionLike(java.lang.String description)
            throws com.peltero.central.PelteRoException {
        CacheableKey ckey = createKey("findNomenclatureByDescriptionLike").add(description);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(
                nomenclatureaccess.findNomenclatureByDescriptionSubstring(description), asession, policy);
        if (result!= null) putCacheableResult(ckey, result, true);
        return result;

    }


    /**
     * The key is the label alone, so the whole list is cached as one entry.
     */
    public java.util.Collection findNomenclatureAll()
            throws com.peltero.central.PelteRoException {
        CacheableKey ckey = createKey("findNomenclatureAll");
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(nomenclatureaccess.findNomenclatureAll(), asession, policy);
        if (result!= null) putCacheableResult(ckey, result, true);
        return result;

    }


    public Collection findNomenclaturesByCategory(PkNomenclatureCategory theNomenCategory)
            throws com.peltero.central.PelteRoException {
        // The category wrapper goes into the key as it is, and is converted to its storage form
        // only for the query itself.
        CacheableKey ckey = createKey("findNomenclaturesByCategory").add(theNomenCategory);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(
                nomenclatureaccess.findNomenclaturesByCategory(
                        DefPkUtil.fromPkNomenclatureCategory(theNomenCategory)),
                        asession, policy);
        if (result!= null) putCacheableResult(ckey, result, true);
        return result;

    }


public Collection findNomenclatureByVocabulary(long vocab)
            throws PelteRoException {
        // The vocabulary number is part of the key, so each number gets its own cached collection.
        CacheableKey ckey = createKey("findNomenclatureByVocabulary").add(vocab);
        Collection result = getCacheableResult(ckey, true);
        if (result != null) return result;
        result = UtilBase.toPkCollection(
        nomenclatureaccess.findNomenclatureByVocabulary(vocab),
        asession, policy);
        if (result!= null) putCacheableResult(ckey, result, true);
        return result;
}


    /**
     * Saving goes straight to storage; cached finder results, including the full list, stay as
     * they were.
     */
    public void saveNomenclature(PkNomenclature nomen)
            throws com.peltero.central.PelteRoException {

        nomenclatureaccess.saveNomenclature(DefPkUtil.fromPkNomenclature(nomen));
    }


    /**
     * Not cached: each call wraps whatever storage returns with this object's session and policy.
     */
    public PkNomenclature createNomenclature()
            throws com.peltero.central.PelteRoException {
        PkNomenclature result =
                DefPkUtil.toPkNomenclature(
                nomenclatureaccess.createNomenclature(),
                asession,
                policy);
        return result;
    }

    static Class pkNomenclatureClass;
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so a missing
     * PkNomenclature class fails the first single-entry lookup instead of returning null.
     */
    static Class loadClass(String className)
    {
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException e){

            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
