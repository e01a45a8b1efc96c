/*
 * Exposes charge-nomenclature and nomenclature lookups over a DefChargeNomenclatureAccess store,
 * wrapping each returned record with the session and policy given to AccessBase. Most finders
 * follow one pattern: build a CacheableKey from the method name plus its arguments, try the cache,
 * and on a miss query the store, convert the result, and cache it only when it is non-null.
 * Single-object finders ask the cache by the wrapper's interface Class, which is loaded lazily
 * into static fields. Collection finders use getCacheableResult instead. The create and save calls
 * bypass the cache entirely.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeNomenclature;
import com.peltero.pkapi.PkChargeNomenclatureAccess;
import com.peltero.pkapi.PkNomenclature;
import com.peltero.storage.DefChargeNomenclatureAccess;

import java.util.Collection;

public class DefPkChargeNomenclatureAccess extends AccessBase
				implements PkChargeNomenclatureAccess
{
	/**
	 * Storage-side access object that every query, create and save call delegates to; the wrappers
	 * built from its results carry asession and policy.
	 */
	final DefChargeNomenclatureAccess chargenomenclatureaccess;

	public DefPkChargeNomenclatureAccess(DefChargeNomenclatureAccess chargenomenclatureaccess,
								Session asession, PkAccessPolicy policy)
	{
		super(asession, policy);
		this.chargenomenclatureaccess = chargenomenclatureaccess;
	}
	
	/**
	 * Package-private unwrapping hook that returns the store passed to the constructor.
	 */
	DefChargeNomenclatureAccess fromPk()
	{
		return chargenomenclatureaccess;
	}
	
	public Session getSession()
	{
		return asession;
	}

    public PkChargeNomenclature findChargeNomenclatureByCode(java.lang.String code) throws PelteRoException
    {
		// The method name leads the key, so findChargeNomenclatureByCode("A1") and
		// findNomenclatureByCode("A1") get distinct keys even though the argument is the same.
		CacheableKey ckey = createKey("findChargeNomenclatureByCode").add(code);
		// On the first call pkChargeNomenclatureClass is null, so the assignment inside the
		// ternary loads the interface once, and later calls reuse the stored Class.
		PkChargeNomenclature result = (PkChargeNomenclature) getCacheable(pkChargeNomenclatureClass == null ? pkChargeNomenclatureClass = loadClass("com.peltero.pkapi.PkChargeNomenclature") : pkChargeNomenclatureClass, ckey, true);
		if (result != null)
			return result;
		result = DefPkUtil.toPkChargeNomenclature(chargenomenclatureaccess.findChargeNomenclatureByCode(code), asession, policy);
		// A null conversion result is not stored, so a code with no match is looked up in the
		// store again on every call.
		if (result != null)
			putCacheable(ckey, result, true);
		return result;
	}
	
    public Collection findChargeNomenclatureByCodeLike(java.lang.String like) throws PelteRoException
    {
		CacheableKey ckey = createKey("findChargeNomenclatureByCodeLike").add(like);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		// The store's collection is converted by UtilBase.toPkCollection with this session and
		// policy, and that converted collection is what gets cached and returned.
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findChargeNomenclatureByCodeLike(like), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public Collection findChargeNomenclatureByDescriptionLike(java.lang.String like) throws PelteRoException
    {
		CacheableKey ckey = createKey("findChargeNomenclatureByDescriptionLike").add(like);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findChargeNomenclatureByDescriptionLike(like), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public Collection findChargeNomenclatureAll() throws PelteRoException
    {
		CacheableKey ckey = createKey("findChargeNomenclatureAll");
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findChargeNomenclatureAll(), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public PkChargeNomenclature createChargeNomenclature() throws PelteRoException
    {
		// This call is not cached: each call asks the store for a new record and wraps it.
		PkChargeNomenclature result = DefPkUtil.toPkChargeNomenclature(chargenomenclatureaccess.createChargeNomenclature(), asession, policy);
		return result;
	}
	
    public PkNomenclature findNomenclatureById(long id) throws PelteRoException
    {
		CacheableKey ckey = createKey("findNomenclatureById").add(id);
		// This finder shares pkNomenclatureClass with findNomenclatureByCode, so whichever of the
		// two runs first loads it.
		PkNomenclature result = (PkNomenclature) getCacheable(pkNomenclatureClass == null ? pkNomenclatureClass = loadClass("com.peltero.pkapi.PkNomenclature") : pkNomenclatureClass, ckey, true);
		if (result != null)
			return result;
		result = DefPkUtil.toPkNomenclature(chargenomenclatureaccess.findNomenclatureById(id), asession, policy);
		if (result != null)
			putCacheable(ckey, result, true);
		return result;
	}
	
    public PkNomenclature findNomenclatureByCode(java.lang.String code) throws PelteRoException
    {
		CacheableKey ckey = createKey("findNomenclatureByCode").add(code);
		PkNomenclature result = (PkNomenclature) getCacheable(pkNomenclatureClass == null ? pkNomenclatureClass = loadClass("com.peltero.pkapi.PkNomenclature") : pkNomenclatureClass, ckey, true);
		if (result != null)
			return result;
		result = DefPkUtil.toPkNomenclature(chargenomenclatureaccess.findNomenclatureByCode(code), asession, policy);
		if (result != null)
			putCacheable(ckey, result, true);
		return result;
	}
	
    public Collection findNomenclatureByCodeLike(java.lang.String like) throws PelteRoException
    {
		CacheableKey ckey = createKey("findNomenclatureByCodeLike").add(like);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		// The pattern is named like here but is passed to the store's substring finder, while the
		// cache key still uses this method's name.
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findNomenclatureByCodeSubstring(like), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public Collection findNomenclatureByDescriptionLike(java.lang.String like) throws PelteRoException
    {
		CacheableKey ckey = createKey("findNomenclatureByDescriptionLike").add(like);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findNomenclatureByDescriptionSubstring(like), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public Collection findNomenclatureAll() throws PelteRoException
    {
		CacheableKey ckey = createKey("findNomenclatureAll");
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findNomenclatureAll(), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public Collection findNomenclaturesByCategory(com.peltero.pkapi.PkNomenclatureCategory category) throws PelteRoException
    {
		// The key holds the pk category wrapper as given, while the store query receives the
		// record unwrapped by DefPkUtil.fromPkNomenclatureCategory.
		CacheableKey ckey = createKey("findNomenclaturesByCategory").add(category);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findNomenclaturesByCategory(DefPkUtil.fromPkNomenclatureCategory(category)), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public Collection findNomenclatureByVocabulary(long vocab) throws PelteRoException
    {
		CacheableKey ckey = createKey("findNomenclatureByVocabulary").add(vocab);
		Collection result = getCacheableResult(ckey, true);
		if (result != null)
			return result;
		result = UtilBase.toPkCollection(chargenomenclatureaccess.findNomenclatureByVocabulary(vocab), asession, policy);
		if (result != null)
			putCacheableResult(ckey, result, true);
		return result;
	}
	
    public void saveNomenclature(PkNomenclature nomen) throws PelteRoException
    {
		// Unwraps the given nomenclature and saves it through the store directly, with no cache
		// step in this method.
		chargenomenclatureaccess.saveNomenclature(DefPkUtil.fromPkNomenclature(nomen));
	}
	
    public PkNomenclature createNomenclature() throws PelteRoException
    {
		PkNomenclature result = DefPkUtil.toPkNomenclature(chargenomenclatureaccess.createNomenclature(), asession, policy);
		return result;
	}
	
	/**
	 * Lazily filled Class handles, used as the cache lookup type by the single-object finders;
	 * each stays null until its first use.
	 */
	static Class pkChargeNomenclatureClass;
	static Class pkNomenclatureClass;

	static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing interface class is turned into NoClassDefFoundError, which is an Error, so
            // callers that declare only PelteRoException are not forced to handle it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
