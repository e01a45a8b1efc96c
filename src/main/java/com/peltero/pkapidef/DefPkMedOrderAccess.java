/*
 * Exposes medication-order lookups through the API by delegating to a DefMedOrderAccess and
 * wrapping its results with this object's session and policy. Both finders follow one path: build
 * a cache key from the method name and arguments, return a cached collection if present, otherwise
 * query storage, convert with UtilBase.toPkCollection, and cache a non-null result. The key holds
 * the method name, the patient argument and the populate flag, while ctx is passed only to
 * storage.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkMedOrderAccess;
import com.peltero.pkapi.PkPatient;
import com.peltero.storage.DefMedOrderAccess;

import java.util.Collection;

public class DefPkMedOrderAccess extends AccessBase implements PkMedOrderAccess
{
    final DefMedOrderAccess medorderaccess;

    public DefPkMedOrderAccess(DefMedOrderAccess medorderaccess, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.medorderaccess = medorderaccess;
    }

    DefMedOrderAccess fromPk()
    {
        return medorderaccess;
    }

    /**
     * Returns the session context this API access object was retrieved
     * through.
     * 
     * @return the session context.
     */
    public Session getSession()
    {
        return asession;
    }

    /**
     * Retrieves a list of medication orders for patients
     * @throws PelteRoException
     */
    public Collection findMedOrderListForPatients(Collection patientList, boolean populate, PkContext ctx) throws PelteRoException 
    {
        // Converted first because the resulting PatientList is both part of the cache key and the
        // argument sent to storage.
        PatientList plist = DefPkUtil.toPatientList(patientList);
        CacheableKey cacheKey = createKey("findMedOrderListForPatients").add(plist).add(populate);
        
        Collection result = getCacheableResult(cacheKey, true);
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(medorderaccess.findMedOrderListForPatients(plist, populate, DefPkUtil.fromPkContext(ctx)), asession, policy);

        // A null result is returned without caching, so the next identical call queries storage
        // again.
        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    /**
     * Retrieves a list of Med orders for a patient
     * @throws PelteRoException
     */
    public Collection findMedOrderListForPatient(PkPatient patient, boolean populate, PkContext ctx) throws PelteRoException 
    {

        // Here the key holds the PkPatient wrapper itself, while storage receives the unwrapped
        // patient from DefPkUtil.fromPkPatient.
        CacheableKey cacheKey = createKey("findMedOrderListForPatient").add(patient).add(populate);
        
        Collection result = getCacheableResult(cacheKey, true);
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(medorderaccess.findMedOrderListForPatient(DefPkUtil.fromPkPatient(patient), populate, DefPkUtil.fromPkContext(ctx)), asession, policy);

        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }
}
