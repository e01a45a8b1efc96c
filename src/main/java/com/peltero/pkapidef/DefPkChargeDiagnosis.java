/*
 * Wraps a ChargeDiagnosis so that callers of the PkChargeDiagnosis interface reach it under a
 * session and an access policy. Plain values pass straight to and from the wrapped record. Related
 * objects, the diagnosis nomenclature and the owning charge transaction, are converted through
 * DefPkUtil, which is given this wrapper's session and policy. Every setter calls checkWriteAccess
 * before delegating. Code, charge transaction, patient and billing provider have only getters
 * here, so they cannot be changed through this wrapper.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkChargeDiagnosis;
import com.peltero.pkapi.PkChargeTransaction;
import com.peltero.pkapi.PkDiagnosisNomenclature;

public class DefPkChargeDiagnosis extends ObjectBase implements PkChargeDiagnosis {
   /**
    * This final wrapped record is shared by every accessor and is returned to the base class as
    * the sync object.
    */
   final ChargeDiagnosis chargediagnosis;

   public DefPkChargeDiagnosis(ChargeDiagnosis chargediagnosis,
         Session asession, PkAccessPolicy policy) {
      super(asession, policy);
      this.chargediagnosis = chargediagnosis;
   }

   ChargeDiagnosis fromPk() {
      return chargediagnosis;
   }

   @Override
   protected PKSyncObject getPKSyncObject() {
      return chargediagnosis;
   }

   @Override
   public Session getSession() {
      return asession;
   }

	@Override
	public long getProblemId() throws PelteRoException {
     final long result;
     result = chargediagnosis.getProblemId();
     return result;

	}

	@Override
	public void setProblemId(long problemId) throws PelteRoException {
      checkWriteAccess();
      chargediagnosis.setProblemId(problemId);

	}

	@Override
	public PkDiagnosisNomenclature getDiagnosisDetail() throws PelteRoException {
     final PkDiagnosisNomenclature result;
     // This wrapper's asession and policy are passed along, so the returned nomenclature is tied
     // to the same session and policy as this diagnosis.
     result = DefPkUtil.toPkDiagnosisNomenclature(chargediagnosis.getDiagnosisDetail(),asession,policy);
     return result;

	}

	@Override
	public void setDiagnosisDetail(PkDiagnosisNomenclature diagnosisDetail)
		throws PelteRoException {
      checkWriteAccess();
      // The incoming interface object is converted back to the data-model type by DefPkUtil before
      // it is stored, and the access check runs before that conversion.
      chargediagnosis.setDiagnosisDetail(DefPkUtil.fromPkDiagnosisNomenclature(diagnosisDetail));

	}

	@Override
	public boolean isFreeText() throws PelteRoException {
     final boolean result;
     result = chargediagnosis.isFreeText();
     return result;

	}

	/**
	 * This setter takes a description string rather than a boolean. The wrapped record receives
	 * the string as is, and isFreeText above reads back the flag it reports.
	 */
	@Override
	public void setFreeText(String freeTextDescription) throws PelteRoException {
      checkWriteAccess();
      chargediagnosis.setFreeText(freeTextDescription);

	}

	@Override
	public long getNomenclatureId() throws PelteRoException {
     final long result;
     result = chargediagnosis.getNomenclatureId();
     return result;

	}

	@Override
	public void setNomenclatureId(long nomenclatureId) throws PelteRoException {
      checkWriteAccess();
      chargediagnosis.setNomenclatureId(nomenclatureId);

	}

	@Override
	public String getDescription() throws PelteRoException {
     final String result;
     result = chargediagnosis.getDescription();
     return result;

	}

	@Override
	public void setDescription(String description) throws PelteRoException {
      checkWriteAccess();
      chargediagnosis.setDescription(description);

	}

	@Override
	public String getCode() throws PelteRoException {
     final String result;
     result = chargediagnosis.getCode();
     return result;

	}

	@Override
	public long getSortOrder() throws PelteRoException {
     final long result;
     result = chargediagnosis.getSortOrder();
     return result;

	}

	/**
	 * Sort order is a long here, unlike the int sort order used by charge header definitions.
	 */
	@Override
	public void setSortOrder(long newSortOrder) throws PelteRoException {
      checkWriteAccess();
      chargediagnosis.setSortOrder(newSortOrder);

	}

	@Override
	public PkChargeTransaction getChargeTransaction() throws PelteRoException {
     final PkChargeTransaction result;
     result = DefPkUtil.toPkChargeTransaction(chargediagnosis.getChargeTransaction(),asession,policy);
     return result;

	}

	@Override
	public long getPatientId() throws PelteRoException {
     final long result;
     result = chargediagnosis.getPatientId();
     return result;

	}

	@Override
	public long getBillingProviderId() throws PelteRoException {
     final long result;
     result = chargediagnosis.getBillingProviderId();
     return result;

	}



}
