/*
 * Serves vital-sign lookups through the PkVital interface by delegating to a storage-level vital
 * access object. Each finder builds a cache key from a label and its arguments, returns a cached
 * hit, or else queries the backend, converts the result to Pk objects with this session and
 * policy, and caches any non-null result. The context argument is converted and passed to the
 * backend but is never part of a key.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PatientList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkVital;
import com.peltero.pkapi.PkVitalAccess;
import com.peltero.storage.DefVitalAccess;

public class DefPkVitalAccess extends AccessBase implements PkVitalAccess
{
	final DefVitalAccess vitalaccess;
	public DefPkVitalAccess(DefVitalAccess vitalaccess,Session asession, PkAccessPolicy policy){
		super(asession,policy);
		this.vitalaccess=vitalaccess;
	}
	DefVitalAccess fromPk()
	{return vitalaccess;}
	public Session getSession()
	{ return asession;}
	public java.util.Collection findVitalListForPatients(java.util.Collection patientList, int ndays, boolean populate, PkContext context) throws PelteRoException{
		// The patient collection is converted first, so the key is built from the backend
		// PatientList.
		PatientList patients=DefPkUtil.toPatientList(patientList);
		// The key combines patients, ndays and populate; for example, the same patients with ndays
		// 7 and with ndays 30 are cached separately.
		CacheableKey ckey=createKey("findVitalListForPatients").add(patients).add(ndays).add(populate);
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result=UtilBase.toPkCollection(vitalaccess.findVitalListForPatients(patients,ndays,populate,DefPkUtil.fromPkContext(context)),asession,policy);
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public java.util.Collection findVitalListForPatient(PkPatient patient, int ndays, boolean populate, PkContext context) throws PelteRoException
	{
		// Here the key holds the Pk patient wrapper itself, while the backend call receives the
		// unwrapped patient.
		CacheableKey ckey=createKey("findVitalListForPatient").add(patient).add(ndays).add(populate);
		java.util.Collection result=getCacheableResult(ckey,true);
		if(result!=null)return result;
		result=UtilBase.toPkCollection(vitalaccess.findVitalListForPatient(DefPkUtil.fromPkPatient(patient),ndays,populate,DefPkUtil.fromPkContext(context)),asession,policy);
		if(result!=null)putCacheableResult(ckey,result,true);
		return result;
	}
	public PkVital findVitalForPatient(PkVital vital,PkPatient patient,PkContext context) throws PelteRoException
	{
		CacheableKey ckey=createKey("findVitalForPatient").add(vital).add(patient);
		// Resolves the PkVital class once into the static field; getCacheable takes it along with
		// the key.
		PkVital result=(PkVital)getCacheable(pkVitalClass==null?(pkVitalClass=classForName("com.peltero.pkapi.PkVital")):pkVitalClass,ckey,true);
		if(result!=null)return result;
		result=DefPkUtil.toPkVital(vitalaccess.findVitalForPatient(DefPkUtil.fromPkVital(vital),DefPkUtil.fromPkPatient(patient),DefPkUtil.fromPkContext(context)),asession,policy);
		if(result!=null)putCacheable(ckey,result,true);
		return result;
	}
	/**
	 * Shared by all instances and filled on the first findVitalForPatient call.
	 */
	static Class pkVitalClass;
	/** @see java.lang.Class#forName(String) */
	static Class classForName(String className) {
		try {return Class.forName(className);}
		catch(ClassNotFoundException notFound){throw new NoClassDefFoundError(notFound.getMessage());}
	}
}
