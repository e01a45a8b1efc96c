/*
 * Creates new charge diagnoses through the storage-layer DefChargeDiagnosisAccess and hands them
 * out as PkChargeDiagnosis objects bound to this access object's session and policy.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeDiagnosis;
import com.peltero.pkapi.PkChargeDiagnosisAccess;
import com.peltero.storage.DefChargeDiagnosisAccess;

public class DefPkChargeDiagnosisAccess extends AccessBase implements PkChargeDiagnosisAccess {
   final DefChargeDiagnosisAccess chargediagnosisaccess;

   public DefPkChargeDiagnosisAccess(DefChargeDiagnosisAccess chargediagnosisaccess,
         Session asession, PkAccessPolicy policy) {
      super(asession, policy);
      this.chargediagnosisaccess = chargediagnosisaccess;
   }

   DefChargeDiagnosisAccess fromPk() {
      return chargediagnosisaccess;
   }

   @Override
   public Session getSession() {
      return asession;
   }

	@Override
	public PkChargeDiagnosis createChargeDiagnosis() throws PelteRoException {
     final PkChargeDiagnosis result;
     // No checkWriteAccess call is made for creation itself; later writes on the returned
     // diagnosis go through its own setters' checks.
     result = DefPkUtil.toPkChargeDiagnosis(chargediagnosisaccess.createChargeDiagnosis(),asession,policy);
     return result;

	}



}
