/*
 * Serves code-set and code lookups from DefReferenceDataSetAccess through a cache. Each finder
 * builds a key from its name and arguments and returns a cached hit when there is one. Otherwise
 * it calls storage, wraps the result with this instance's session and policy, and stores it when
 * it is non-null. Collection finders use the result-list cache calls, while single-object finders
 * use getCacheable with the expected Pk interface's Class, which is loaded once by name and kept
 * in a static field. The two populate methods convert their arguments and call storage directly,
 * with no caching.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkReferenceDataSet;
import com.peltero.pkapi.PkReferenceDataSetAccess;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.storage.DefReferenceDataSetAccess;

import java.util.Collection;

public class DefPkReferenceDataSetAccess extends AccessBase implements PkReferenceDataSetAccess {

    final DefReferenceDataSetAccess referencedatasetaccess;


    public DefPkReferenceDataSetAccess(DefReferenceDataSetAccess referencedatasetaccess, Session asession, PkAccessPolicy policy)  {
	super(asession, policy);
	this.referencedatasetaccess = referencedatasetaccess;
    }

    DefReferenceDataSetAccess fromPk() {
	return referencedatasetaccess;
    }

    /**
     * Get the session for this instance.
     */

    public Session getSession() {
	return asession;
    }


    public Collection findCodeSetsAll(PkContext context)
    throws PelteRoException {
	Collection result;


	// The key carries no arguments, so the context plays no part in the lookup.
	CacheableKey cacheKey = createKey("findCodeSetsAll")
        ;
	result = getCacheableResult(cacheKey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(referencedatasetaccess.findCodeSetsAll(DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(cacheKey, result, true);
	return result;
    }


    public PkReferenceDataSet findCodeSetByCodeSetId(long id, PkContext context)
    throws PelteRoException {
	PkReferenceDataSet result;


	CacheableKey cacheKey = createKey("findCodeSetByCodeSetId")
        .add(id);
	// On first use, this expression loads the Class for PkReferenceDataSet and stores it in the
	// static field; later calls take the stored value. The cached entry is then cast to the Pk
	// interface.
	result = (PkReferenceDataSet)getCacheable(DefPkReferenceDataSetAccess.pkReferenceDataSetClass != null ? 
					          DefPkReferenceDataSetAccess.pkReferenceDataSetClass : 
					          (DefPkReferenceDataSetAccess.pkReferenceDataSetClass = DefPkReferenceDataSetAccess.loadClass("com.peltero.pkapi.PkReferenceDataSet")), cacheKey, true);
	if (result != null) return result;
	result = DefPkUtil.toPkReferenceDataSet(referencedatasetaccess.findCodeSetByCodeSetId(id, DefPkUtil.fromPkContext(context)), asession, policy);
	// A null from storage is not cached, so an id with no code set is looked up in storage again
	// on each call.
	if (result != null) putCacheable(cacheKey, result, true);
	return result;
    }


    public Collection findMPICodeSets(PkContext context)
    throws PelteRoException {
	Collection result;


	CacheableKey cacheKey = createKey("findMPICodeSets")
        ;
	result = getCacheableResult(cacheKey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(referencedatasetaccess.findMPICodeSets(DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(cacheKey, result, true);
	return result;
    }


    public PkReferenceDataValue findCodeByCodeId(long id, PkContext context)
    throws PelteRoException {
	PkReferenceDataValue result;


	CacheableKey cacheKey = createKey("findCodeByCodeId")
        .add(id);
	// Same lazy Class lookup as in findCodeSetByCodeSetId, here for PkReferenceDataValue.
	result = (PkReferenceDataValue)getCacheable(DefPkReferenceDataSetAccess.pkReferenceDataValueClass != null ? 
					          DefPkReferenceDataSetAccess.pkReferenceDataValueClass : 
					          (DefPkReferenceDataSetAccess.pkReferenceDataValueClass = DefPkReferenceDataSetAccess.loadClass("com.peltero.pkapi.PkReferenceDataValue")), cacheKey, true);
	if (result != null) return result;
	result = DefPkUtil.toPkReferenceDataValue(referencedatasetaccess.findCodeByCodeId(id, DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheable(cacheKey, result, true);
	return result;
    }


    public Collection findCodeSetsInList(Collection list, PkContext context)
    throws PelteRoException {
	Collection result;


	// The collection is converted before the key is built, so the key holds the data-model list
	// rather than the caller's collection.
	ReferenceDataSetList dataList = DefPkUtil.toReferenceDataSetList(list);
	CacheableKey cacheKey = createKey("findCodeSetsInList")
        .add(dataList);
	result = getCacheableResult(cacheKey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(referencedatasetaccess.findCodeSetsInList(dataList, DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(cacheKey, result, true);
	return result;
    }


    public void populateReferenceDataValueList(Collection codes, Collection codeSets)
    throws PelteRoException {
	
	
	ReferenceDataValueList dataCodes = DefPkUtil.toReferenceDataValueList(codes);
	ReferenceDataSetList dataCodeSets = DefPkUtil.toReferenceDataSetList(codeSets);
	// No key or cache is involved here; the converted lists go straight to storage.
	referencedatasetaccess.populateReferenceDataValueList(dataCodes, dataCodeSets);
    }


    public void populateReferenceDataValue(PkReferenceDataValue code, PkReferenceDataSet codeSet)
    throws PelteRoException {
	
	
	referencedatasetaccess.populateReferenceDataValue(DefPkUtil.fromPkReferenceDataValue(code), DefPkUtil.fromPkReferenceDataSet(codeSet));
    }

    /**
     * Each field stays null until the first single-object lookup of its kind assigns it. The
     * assignment is unsynchronized, so simultaneous first calls can each run loadClass before one
     * of them stores the result.
     */
    static Class pkReferenceDataSetClass;
    static Class pkReferenceDataValueClass;


    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. Because that is an
     * Error, callers need no throws clause, and it is not caught as a PelteRoException.
     */
    static Class loadClass(String className) {
	try {
	    // The one-argument Class.forName resolves the name with the class loader of this class and
	    // initializes the class if that has not happened yet.
	    return Class.forName(className);
	} catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
