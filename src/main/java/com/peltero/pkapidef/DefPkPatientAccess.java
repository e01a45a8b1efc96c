/*
 * Wraps the storage-level patient access for the Pk API. The find methods build a key from the
 * method name and their id or list-type argument, and return a cached result when one is present.
 * Otherwise they query storage, convert the result into Pk objects carrying this session and
 * policy, and cache it when it is not null. The preview and relationship methods go straight to
 * storage without caching, and createPatient builds a patient in memory.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkPatientAccess;
import com.peltero.pkapi.PkPlStatistics;
import com.peltero.storage.DefPatientAccess;

import java.util.Collection;

public class DefPkPatientAccess extends AccessBase implements PkPatientAccess {

    /**
     * Storage object every call is delegated to; fromPk exposes it within the package.
     */
    final DefPatientAccess patientaccess;

    public DefPkPatientAccess(DefPatientAccess patientaccess, Session asession, PkAccessPolicy policy) {
        super(asession, policy);

        this.patientaccess = patientaccess;
    }

    DefPatientAccess fromPk() {
        return patientaccess;
    }

    public Session getSession() {
        return asession;
    }

    public PkPatient createPatient(long id) throws PelteRoException {

        // Builds the record from the id alone and wraps it; no storage call is made.
        PkPatient patient = new DefPkPatient(new Patient(id), asession, policy);
        return patient;
    }

    public PkPatient findPatientById (PkPatient patientId, PkContext context) throws PelteRoException {
        CacheableKey cacheKey = createKey("findPatientById").add(patientId);
    
        // Resolves the PkPatient Class object by name once, stores it in the static field, and
        // passes it to getCacheable for the single-object lookup.
        PkPatient result = (PkPatient) getCacheable((pkPatientClass != null) ? pkPatientClass :
        (pkPatientClass = classForName("com.peltero.pkapi.PkPatient")), cacheKey, true);

        if (result != null)
        return result;

        result = DefPkUtil.toPkPatient(patientaccess.findPatientById(DefPkUtil.fromPkPatient(patientId), DefPkUtil.fromPkContext(context)), asession, policy);
        
        if (result != null)
            putCacheable(cacheKey, result, true);

        return result;
    }

    public Collection findPatientsByIds (Collection patientIdList, PkContext context) throws PelteRoException {
        // The incoming Pk ids are converted first, so the cache key and the storage call use the
        // same PatientList.
        PatientList patientList = DefPkUtil.toPatientList(patientIdList);
        
        CacheableKey cacheKey = createKey("findPatientsByIds").add(patientList);
        
        Collection result = getCacheableResult(cacheKey, true);
        
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(patientaccess.findPatientsByIds(patientList, DefPkUtil.fromPkContext(context)), asession, policy);
        
        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    public Collection findPatientsUsingCache (Collection patientIds, PkContext context) throws PelteRoException {
        PatientList patientList = DefPkUtil.toPatientList(patientIds);
        
        // Uses its own method name in the key; otherwise it follows the same lookup, query and
        // store steps as findPatientsByIds.
        CacheableKey cacheKey = createKey("findPatientsUsingCache").add(patientList);
        
        Collection result = getCacheableResult(cacheKey, true);
        
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(patientaccess.findPatientsUsingCache(patientList, DefPkUtil.fromPkContext(context)), asession, policy);
        
        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    public com.peltero.pkapi.PkPlStatistics previewPatientList (com.peltero.pkapi.PkContext context) throws PelteRoException {
        // Not cached: every call asks storage for fresh statistics and converts them.
        PkPlStatistics statistics = DefPkUtil.toPkPlStatistics(patientaccess.previewPatientList(DefPkUtil.fromPkContext(context)), asession, policy);
        
        return statistics;
    }

    public Collection findPatientsByListType (com.peltero.pkapi.PkPatientConst.ListType listType, com.peltero.pkapi.PkContext context) throws PelteRoException {
        // The key holds the Pk list type; storage receives it after conversion through
        // UtilBase.fromListType.
        CacheableKey cacheKey = createKey("findPatientsByListType").add(listType);
        
        Collection result = getCacheableResult(cacheKey, true);

        if (result != null)
            return result;

        result = UtilBase.toPkCollection(patientaccess.findPatientsByListType(UtilBase.fromListType(listType), DefPkUtil.fromPkContext(context)), asession, policy);

        // Null results are not stored, so a null answer is fetched again on the next call.
        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    public void addRelationship (com.peltero.repository.Transaction trans, com.peltero.pkapi.PkUser user, com.peltero.pkapi.PkAccount account, com.peltero.pkapi.PkReferenceDataValue relType, boolean isImportant, com.peltero.pkapi.PkContext context) throws PelteRoException {
        // The user is converted through UtilBase while the other Pk arguments go through
        // DefPkUtil. The transaction is passed on unchanged and nothing is cached.
        User dataUser = UtilBase.toUser(user);
        
        patientaccess.addRelationship(trans, dataUser, DefPkUtil.fromPkAccount(account), DefPkUtil.fromPkReferenceDataValue(relType), isImportant, DefPkUtil.fromPkContext(context));
    }


    /**
     * Static, so the resolved Class is shared by all instances; null until findPatientById first
     * runs.
     */
    static Class pkPatientClass;
    /**
     * Turns the checked ClassNotFoundException into an Error, which PelteRoException
     * handlers do not catch.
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
