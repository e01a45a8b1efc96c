/*
 * Adapts the storage-level DefIOAccess to PkIOAccess, so IO lookups for one or more patients
 * return Pk objects bound to this session and policy. Every lookup first builds a cache key from
 * the method name and some arguments and returns a cached result when one exists. On a miss it
 * converts the arguments through DefPkUtil, queries storage, wraps the result, and caches it only
 * when it is non-null. The static pkIOClass is resolved lazily and serves as the cache type for
 * single-IO lookups.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkIO;
import com.peltero.pkapi.PkIOAccess;
import com.peltero.pkapi.PkPatient;
import com.peltero.storage.DefIOAccess;

import java.util.Collection;

public class DefPkIOAccess extends AccessBase implements PkIOAccess {

    /**
     * Storage-side IO access that all three lookups forward to. fromPk returns it unwrapped.
     */
    final DefIOAccess ioaccess;

    public DefPkIOAccess(
        DefIOAccess ioaccess,
        Session asession,
        PkAccessPolicy policy)
    {
	super(asession, policy);
	this.ioaccess = ioaccess;
    }

    DefIOAccess fromPk() {
	return ioaccess;
    }

    public Session getSession() {
	return asession;
    }

    public Collection findIOListForPatients(Collection patientList, int ndays, boolean populate, PkContext context) throws PelteRoException {

	// The patient collection is converted once, and that one PatientList is used both in the cache
	// key and in the storage call.
	PatientList _patientList = DefPkUtil.toPatientList(patientList);
	// ndays and populate are part of the key but context is not, so calls that differ only in
	// context share one entry.
	CacheableKey ckey = createKey("findIOListForPatients").add(_patientList).add(ndays).add(populate);
	Collection result = getCacheableResult(ckey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(ioaccess.findIOListForPatients(_patientList, ndays, populate, DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(ckey, result, true);
	return result;
    }

    public Collection findIOListForPatient(PkPatient patient, int ndays, boolean populate, PkContext context) throws PelteRoException {

	// Unlike the list variant, this key holds the Pk patient itself rather than its converted
	// storage form.
	CacheableKey ckey = createKey("findIOListForPatient").add(patient).add(ndays).add(populate);
	Collection result = getCacheableResult(ckey, true);
	if (result != null) return result;
	result = UtilBase.toPkCollection(ioaccess.findIOListForPatient(DefPkUtil.fromPkPatient(patient), ndays, populate, DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheableResult(ckey, result, true);
	return result;
    }

    // Lazily resolved class object used as the cache type for PkIO lookups
    static Class pkIOClass;
    public PkIO findIOForPatient(PkIO io, PkPatient patient, PkContext context) throws PelteRoException {

	// The key holds only the Pk io and the patient. Context is left out here too.
	CacheableKey ckey = createKey("findIOForPatient").add(io).add(patient);
	// The PkIO class is resolved on first use and then reused from the static field.
	PkIO result = (PkIO) getCacheable(((pkIOClass != null) ? pkIOClass : (pkIOClass = classForName("com.peltero.pkapi.PkIO"))), ckey, true);
	if (result != null) return result;
	result = DefPkUtil.toPkIO(ioaccess.findIOForPatient(DefPkUtil.fromPkIO(io), DefPkUtil.fromPkPatient(patient), DefPkUtil.fromPkContext(context)), asession, policy);
	if (result != null) putCacheable(ckey, result, true);
	return result;
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError in the same way as
     * DefPkHpickerAccess.classForName.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
