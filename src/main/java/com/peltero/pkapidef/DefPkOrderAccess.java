/*
 * Serves order lookups by patient through a wrapped DefOrderAccess. It converts API-level
 * arguments to storage types with DefPkUtil and wraps returned orders with
 * UtilBase.toPkCollection. Both finders build a cache key from the method name and their arguments
 * and return any cached hit; otherwise they query storage and cache a non-null answer.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkOrderAccess;
import com.peltero.pkapi.PkPatient;
import com.peltero.storage.DefOrderAccess;

import java.util.Collection;

public class DefPkOrderAccess
    extends AccessBase
  implements PkOrderAccess
{
  /**
   * Constructor for DefPkOrderAccess that takes a Session and an 
   * OrderAccess.
   */
  public DefPkOrderAccess(DefOrderAccess orderaccess, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.orderaccess = orderaccess;
  }

  DefOrderAccess fromPk()
  {
    return orderaccess;
  }

  final DefOrderAccess orderaccess;

  public Session getSession()
  {
    return asession;
  }

  /**
   * Get orders for a list of patients. Results are cached.
   */
  public Collection findOrderListForPatients(Collection patientList, boolean populate, PkContext context) throws PelteRoException 
  {
    PatientList patients = DefPkUtil.toPatientList(patientList);
    // The key holds the converted patient list and the populate flag but not the context, so a
    // call that differs only in context gets the cached result.
    CacheableKey ckey = createKey("findOrderListForPatients").add(patients).add(populate);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) return result;
    result = UtilBase.toPkCollection(orderaccess.findOrderListForPatients(patients, populate, DefPkUtil.fromPkContext(context)), asession, policy);
    // Only non-null results are stored, so a null answer from storage is fetched again on every
    // call.
    if (result != null) putCacheableResult(ckey, result, true);
    return result;
  }

  /**
   * Get orders for a patient. Results are cached.
   */
  public Collection findOrderListForPatient(PkPatient patient, boolean populate, PkContext context) throws PelteRoException 
  {
    // Unlike the list finder, the key is built from the API-level patient object itself rather
    // than a converted one.
    CacheableKey ckey = createKey("findOrderListForPatient").add(patient).add(populate);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) return result;
    result = UtilBase.toPkCollection(orderaccess.findOrderListForPatient(DefPkUtil.fromPkPatient(patient), populate, DefPkUtil.fromPkContext(context)), asession, policy);
    if (result != null) putCacheableResult(ckey, result, true);
    return result;
  }

}
