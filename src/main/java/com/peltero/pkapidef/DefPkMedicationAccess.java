/*
 * Puts storage-layer medication queries behind PkMedicationAccess and caches their results through
 * AccessBase. Each finder builds a key from its method name and arguments, returns a cached hit at
 * once, and otherwise converts Pk arguments with DefPkUtil, queries storage and wraps the result
 * in Pk objects bound to this session and policy. Only non-null results are cached, so an empty
 * lookup reaches storage again on the next call.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkMedication;
import com.peltero.pkapi.PkMedicationAccess;
import com.peltero.pkapi.PkPatient;
import com.peltero.storage.DefMedicationAccess;

import java.util.Collection;

public class DefPkMedicationAccess extends AccessBase
  implements PkMedicationAccess
{
  final DefMedicationAccess medicationaccess;
  /**
   * Lazily resolved Class for PkMedication, static and so shared by all instances, filled in the
   * first time findMedicationForPatient runs.
   */
  static Class pkMedicationClass;

  public DefPkMedicationAccess(DefMedicationAccess amedicationaccess, Session asession, PkAccessPolicy apolicy)
  {
    super(asession, apolicy);
    this.medicationaccess = amedicationaccess; }

  DefMedicationAccess fromPk()
  {
    return this.medicationaccess; }

  public Session getSession() {
    return this.asession;
  }

  public Collection findMedicationListForPatients(Collection patientList, int ndays, boolean populate, PkContext context)
    throws PelteRoException
  {
    PatientList defPatientList = DefPkUtil.toPatientList(patientList);

    // The key holds the patient list, day count and populate flag but not the context, so calls
    // that differ only in context share one cached result.
    CacheableKey ckey = createKey("findMedicationListForPatients").add(defPatientList).add(ndays).add(populate);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    // Storage works on datamodel types, so the patient list is passed in converted form and the
    // returned collection is rewrapped as Pk objects.
    result = UtilBase.toPkCollection(this.medicationaccess.findMedicationListForPatients(defPatientList, ndays, populate, DefPkUtil.fromPkContext(context)), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public Collection findMedicationListForPatient(PkPatient patient, int ndays, boolean populate, PkContext context)
    throws PelteRoException
  {
    // The key holds the Pk patient object itself, while storage receives the unwrapped patient.
    CacheableKey ckey = createKey("findMedicationListForPatient").add(patient).add(ndays).add(populate);
    Collection result = getCacheableResult(ckey, true);
    if (result != null) {
      return result;
    }
    result = UtilBase.toPkCollection(this.medicationaccess.findMedicationListForPatient(DefPkUtil.fromPkPatient(patient), ndays, populate, DefPkUtil.fromPkContext(context)), this.asession, this.policy);

    if (result != null) {
      putCacheableResult(ckey, result, true);
    }
    return result;
  }

  public PkMedication findMedicationForPatient(PkMedication medication, PkPatient patient, int ndays, PkContext context)
    throws PelteRoException
  {
    CacheableKey ckey = createKey("findMedicationForPatient").add(medication).add(patient).add(ndays);

    // getCacheable takes the expected class; the ternary resolves it through classForName once and
    // keeps it in the static field for later calls.
    PkMedication result = (PkMedication)getCacheable((pkMedicationClass != null) ? pkMedicationClass : (pkMedicationClass = classForName("com.peltero.pkapi.PkMedication")), ckey, true);

    if (result != null) {
      return result;
    }
    result = DefPkUtil.toPkMedication(this.medicationaccess.findMedicationForPatient(DefPkUtil.fromPkMedication(medication), DefPkUtil.fromPkPatient(patient), ndays, DefPkUtil.fromPkContext(context)), this.asession, this.policy);

    if (result != null) {
      putCacheable(ckey, result, true);
    }
    return result;
  }

  /**
   * Turns a checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers need
   * not declare it.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name); } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
