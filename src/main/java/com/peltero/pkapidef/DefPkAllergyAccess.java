package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAllergyAccess;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPatient;
import com.peltero.storage.DefAllergyAccess;

import java.util.Collection;

/**
 * <p>
 * Title: PelteRo
 * </p>
 * <p>
 * Description: Access Methods for Allergy Records
 * </p>
 * 
 */
public class DefPkAllergyAccess extends AccessBase implements PkAllergyAccess {

    final DefAllergyAccess allergyaccess;

    public DefPkAllergyAccess(DefAllergyAccess allergyaccess, Session asession, PkAccessPolicy policy) {
        super(asession, policy);
        this.allergyaccess = allergyaccess;
    }

    // --------------------------------------------- Access to Dato

    DefAllergyAccess fromPk() {
        return allergyaccess;
    }

    public Session getSession() {
        return asession;
    }

    // --------------------------------------------------------------- Methods

    /**
     * Finds the allergy records of the given patients in the given PkContext.
     * 
     * @param patientList
     *            The list of patients whose allergies you wish to access.
     * @param populate
     * @param context
     *            The PkContext passed to the allergy find.
     * @return a collection of allergy records or null
     */
    public Collection findAllergyListForPatients(Collection patientList, boolean populate, PkContext context)
            throws PelteRoException {
        // The patients are converted first because the cache key is built from the converted list,
        // not from the Pk collection.
        PatientList patients = DefPkUtil.toPatientList(patientList);
        // The context is not part of the key, so calls that differ only in context return the same
        // cached collection.
        CacheableKey ckey = createKey("findAllergyListForPatients").add(patients).add(populate);

        Collection result = getCacheableResult(ckey, true);
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(allergyaccess.findAllergyListForPatients(patients, populate,
                DefPkUtil.fromPkContext(context)), asession, policy);

        // A null result is not cached, so a repeat call queries the storage access again.
        if (result != null)
            putCacheableResult(ckey, result, true);

        return result;
    }

    /**
     * Finds the allergy records of the given patient in the given PkContext.
     * 
     * @param patient
     *            the patient whose allergy records are returned.
     * @param populate
     * @param context
     *            The PkContext passed to the allergy find.
     * @return a collection of allergy records or null
     */
    public Collection findAllergyListForPatient(PkPatient patient, boolean populate, PkContext context)
            throws PelteRoException {
        // Here the key holds the Pk patient itself; the patient is unwrapped only for the storage
        // query.
        CacheableKey ckey = createKey("findAllergyListForPatient").add(patient).add(populate);

        Collection result = getCacheableResult(ckey, true);
        if (result != null)
            return result;

        result = UtilBase.toPkCollection(allergyaccess.findAllergyListForPatient(DefPkUtil.fromPkPatient(patient),
                populate, DefPkUtil.fromPkContext(context)), asession, policy);

        if (result != null)
            putCacheableResult(ckey, result, true);

        return result;
    }

}
