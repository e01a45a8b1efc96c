/*
 * Serves result lookups to API callers and puts a cache from the inherited AccessBase in front of
 * the storage-level DefResultAccess. Each finder builds a key from its own name plus its arguments
 * and returns a cached value when there is one. Otherwise it queries storage, wraps the answer in
 * API objects tied to this session and policy, and caches the answer only when it is not null. The
 * context argument is passed to storage but is not part of any key, so calls that differ only in
 * context share a cache entry.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkResult;
import com.peltero.pkapi.PkResultAccess;
import com.peltero.storage.DefResultAccess;

import java.util.Collection;

/**
 * This class is used to retrieve result data.
 */

public class DefPkResultAccess extends AccessBase implements PkResultAccess {
    final DefResultAccess resultaccess;

    public DefPkResultAccess(DefResultAccess resultaccess,
            Session asession,
            PkAccessPolicy policy) {
        super(asession, policy);
        this.resultaccess = resultaccess;
    }

    DefResultAccess fromPk() {
        return resultaccess;
    }

    public Session getSession() {
        return asession;
    }

    public Collection findResultListForPatients(Collection patientList, boolean populate, PkContext context) throws PelteRoException {
        PatientList patientListValue = DefPkUtil.toPatientList(patientList);
        // Because a null answer is never stored, a lookup that finds nothing goes back to storage
        // on every call.
        CacheableKey ckey = createKey("findResultListForPatients").add(patientListValue).add(populate);
        Collection value = getCacheableResult(ckey, true);
        if (value != null) {
            return value;
        }
        value = UtilBase.toPkCollection(resultaccess.findResultListForPatients(patientListValue, populate, DefPkUtil.fromPkContext(context)), asession, policy);
        if (value != null) {
            putCacheableResult(ckey, value, true);
        }
        return value;
    }

    public Collection findResultListForPatient(PkPatient patient, boolean populate, PkContext context) throws PelteRoException {
        // The API patient object itself goes into the key; it is unwrapped for storage only when
        // the cache misses.
        CacheableKey ckey = createKey("findResultListForPatient").add(patient).add(populate);
        Collection value = getCacheableResult(ckey, true);
        if (value != null) {
            return value;
        }
        value = UtilBase.toPkCollection(resultaccess.findResultListForPatient(DefPkUtil.fromPkPatient(patient), populate, DefPkUtil.fromPkContext(context)), asession, policy);
        if (value != null) {
            putCacheableResult(ckey, value, true);
        }
        return value;
    }

    public PkResult findResult(PkResult result, PkContext context) throws PelteRoException {
        CacheableKey ckey = createKey("findResult").add(result);
        // The Class object for PkResult is resolved by name on first use, kept in the static field
        // below, and reused on later calls.
        PkResult value = (PkResult) getCacheable(pkResultClass == null ? (pkResultClass = classForName("com.peltero.pkapi.PkResult")) : pkResultClass, ckey, true);
        if (value != null) {
            return value;
        }
        value = DefPkUtil.toPkResult(resultaccess.findResult(DefPkUtil.fromPkResult(result), DefPkUtil.fromPkContext(context)), asession, policy);
        if (value != null) {
            putCacheable(ckey, value, true);
        }
        return value;
    }
    static Class pkResultClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers don't have
     * to handle ClassNotFoundException.
     */
    static Class classForName(
            String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
