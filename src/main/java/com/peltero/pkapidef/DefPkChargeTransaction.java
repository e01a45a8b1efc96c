/*
 * Presents a data-model ChargeTransaction through the PkChargeTransaction API by holding one
 * instance and forwarding every call to it, with the session and access policy inherited from
 * ObjectBase. Getters return model values directly, or turn model objects and lists into API
 * objects through DefPkUtil or UtilBase.toPkCollection, passing this wrapper's session and policy
 * along. Every set and add method calls checkWriteAccess and converts API arguments back to model
 * objects with the DefPkUtil from/to helpers before delegating. The validity calculations and
 * fillEmptyHeaderValues delegate without calling checkWriteAccess.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeErrorList;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionHeaderValueList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PersonnelTypeList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccount;
import com.peltero.pkapi.PkBillingArea;
import com.peltero.pkapi.PkCharge;
import com.peltero.pkapi.PkChargeCommonHeader;
import com.peltero.pkapi.PkChargeDiagnosis;
import com.peltero.pkapi.PkChargeMacro;
import com.peltero.pkapi.PkChargeTransaction;
import com.peltero.pkapi.PkChargeTransactionHeaderValue;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkPersonnel;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.pkapi.PkTransaction;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Adapter from the API interface to one wrapped ChargeTransaction; it keeps no state of its own
 * beyond that reference, so every value read comes from, and every change lands in, the wrapped
 * model object.
 */
public class DefPkChargeTransaction extends ObjectBase implements PkChargeTransaction {
   /**
    * The single model object that all reads and writes go to; it is final, so the wrapper stays
    * bound to the same transaction for its whole life.
    */
   final ChargeTransaction chargetransaction;

   /**
    * Session and policy go to ObjectBase first, and later methods read them back as the inherited
    * asession and policy fields when converting results and when calling session-aware model
    * methods.
    */
   public DefPkChargeTransaction(ChargeTransaction chargetransaction, Session asession, PkAccessPolicy policy) {
      super(asession, policy);
      this.chargetransaction = chargetransaction;
   }

   /**
    * Returns the wrapped model reference itself, so package code that unwraps a
    * PkChargeTransaction works on the same object this wrapper mutates.
    */
   ChargeTransaction fromPk() {
      return chargetransaction;
   }

   /**
    * Supplies the wrapped transaction to the base class as its PKSyncObject; it is the same
    * reference returned by fromPk.
    */
   protected PKSyncObject getPKSyncObject() {
      return chargetransaction;
   }

   /**
    * Returns the session that was handed to the constructor through super, not a new one.
    */
   public Session getSession() {
      return asession;
   }

   public long getRefId() throws PelteRoException {
      long result = chargetransaction.getRefId();
      return result;
   }

   public void setRefId(long refId) throws PelteRoException {
      // The write check runs before the model setter, so a failed check leaves the ref id
      // unchanged; the other setters follow the same order.
      checkWriteAccess();
      chargetransaction.setRefId(refId);
   }

   public PKTimestamp getLastModifiedTime() throws PelteRoException {
      PKTimestamp result = chargetransaction.getLastModifiedTime();
      return result;
   }

   public void setLastModifiedTime(PKTimestamp lastModified) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setLastModifiedTime(lastModified);
   }

   public long getBatchId() throws PelteRoException {
      long result = chargetransaction.getBatchId();
      return result;
   }

   public void setBatchId(long newBatchId) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setBatchId(newBatchId);
   }

   public void setSubmissionDate(PKTimestamp submissionDate) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setSubmissionDate(submissionDate);
   }

   public PKTimestamp getSubmissionDate() throws PelteRoException {
      PKTimestamp result = chargetransaction.getSubmissionDate();
      return result;
   }

   public int getReasonHeld() throws PelteRoException {
      int result = chargetransaction.getReasonHeld();
      return result;
   }

   public void setReasonHeld(int reasonHeld) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setReasonHeld(reasonHeld);
   }

   public PkPatient getPatient() throws PelteRoException {
      // The model patient is wrapped with this object's session and policy, so the returned
      // PkPatient carries the same access policy as this transaction.
      PkPatient result = DefPkUtil.toPkPatient(chargetransaction.getPatient(), asession, policy);
      return result;
   }

   public PkAccount getAccount() throws PelteRoException {
      PkAccount result = DefPkUtil.toPkAccount(chargetransaction.getAccount(), asession, policy);
      return result;
   }

   public long getPositionId() throws PelteRoException {
      long result = chargetransaction.getPositionId();
      return result;
   }

   public long getInstitutionId() throws PelteRoException {
      long result = chargetransaction.getInstitutionId();
      return result;
   }

   public void setPositionId(long newPositionId) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setPositionId(newPositionId);
   }

   public void setInstitutionId(long newInstitutionId) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setInstitutionId(newInstitutionId);
   }

   public PKTimestamp getServiceDate() throws PelteRoException {
      PKTimestamp result = chargetransaction.getServiceDate();
      return result;
   }

   public PkPersonnel getBillingProvider() throws PelteRoException {
      PkPersonnel result = DefPkUtil.toPkPersonnel(chargetransaction.getBillingProvider(), asession, policy);
      return result;
   }

   public PkPersonnel getSecondaryProvider() throws PelteRoException {
      PkPersonnel result = DefPkUtil.toPkPersonnel(chargetransaction.getSecondaryProvider(), asession, policy);
      return result;
   }

   public PkPersonnel getReferringProvider() throws PelteRoException {
      PkPersonnel result = DefPkUtil.toPkPersonnel(chargetransaction.getReferringProvider(), asession, policy);
      return result;
   }

   public PkPersonnel getOrderingProvider() throws PelteRoException {
      PkPersonnel result = DefPkUtil.toPkPersonnel(chargetransaction.getOrderingProvider(), asession, policy);
      return result;
   }

   public void setServiceSite(PkReferenceDataValue serviceSite) throws PelteRoException {
      checkWriteAccess();
      // Unlike most setters, the model call also takes the session, and the API reference-data
      // value is converted back to its model form first.
      chargetransaction.setServiceSite(asession, DefPkUtil.fromPkReferenceDataValue(serviceSite));
   }

   public PkReferenceDataValue getServiceSite() throws PelteRoException {
      PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(chargetransaction.getServiceSite(), asession, policy);
      return result;
   }

   public int getPlaceOfService() throws PelteRoException {
      // The model computes this value with the session passed in, so it is not a plain stored
      // field read like getBillingAreaId.
      int result = chargetransaction.getPlaceOfService(asession);
      return result;
   }

   public long getBillingAreaId() throws PelteRoException {
      long result = chargetransaction.getBillingAreaId();
      return result;
   }

   public PkBillingArea getBillingArea() throws PelteRoException {
      PkBillingArea result = DefPkUtil.toPkBillingArea(chargetransaction.getBillingArea(), asession, policy);
      return result;
   }

   public long getStatus() throws PelteRoException {
      long result = chargetransaction.getStatus();
      return result;
   }

   public String getComments() throws PelteRoException {
      String result = chargetransaction.getComments();
      return result;
   }

   public String getErrorText() throws PelteRoException {
      String result = chargetransaction.getErrorText();
      return result;
   }

   public Collection getChargeList() throws PelteRoException {
      // The model charge list is converted to a raw, untyped Collection of API objects using this
      // wrapper's session and policy; the same conversion is used by the other list getters below.
      Collection result = UtilBase.toPkCollection(chargetransaction.getChargeList(), asession, policy);
      return result;
   }

   public Collection getChargeTransactionHeaderValueList() throws PelteRoException {
      Collection result = UtilBase.toPkCollection(chargetransaction.getChargeTransactionHeaderValueList(), asession, policy);
      return result;
   }

   public Collection getDiagnosisList() throws PelteRoException {
      Collection result = UtilBase.toPkCollection(chargetransaction.getDiagnosisList(), asession, policy);
      return result;
   }

   public Collection getChargePersonnelList() throws PelteRoException {
      Collection result = UtilBase.toPkCollection(chargetransaction.getChargePersonnelList(), asession, policy);
      return result;
   }

   public void setPatient(PkPatient newPatient) throws PelteRoException {
      checkWriteAccess();
      // The API patient is converted back to its model form before being stored; setPatientId
      // below sets the id directly without any conversion.
      chargetransaction.setPatient(DefPkUtil.fromPkPatient(newPatient));
   }

   public long getPatientId() throws PelteRoException {
      long result = chargetransaction.getPatientId();
      return result;
   }

   public void setPatientId(long id) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setPatientId(id);
   }

   public long getAccountId() throws PelteRoException {
      long result = chargetransaction.getAccountId();
      return result;
   }

   public void setAccountId(long id) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setAccountId(id);
   }

   public void setAccount(PkAccount newAccount) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setAccount(DefPkUtil.fromPkAccount(newAccount));
   }

   public void setServiceDate(PKTimestamp newDate) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setServiceDate(newDate);
   }

   public void setHHDate(long hhDate) throws PelteRoException {
      checkWriteAccess();
      // The value is a plain long handed to the model unchanged, with no timestamp conversion as
      // in setServiceDate.
      chargetransaction.setHHDate(hhDate);
   }

   public void setBillingProvider(PkPersonnel newBillingProvider) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setBillingProvider(DefPkUtil.fromPkPersonnel(newBillingProvider));
   }

   public void setPersonnel(long personnelTypeId, PkPersonnel personnel) throws PelteRoException {
      checkWriteAccess();
      // Personnel are keyed by personnelTypeId; getPersonnel below reads back with the same key,
      // in addition to the fixed billing, secondary, referring and ordering roles.
      chargetransaction.setPersonnel(personnelTypeId, DefPkUtil.fromPkPersonnel(personnel));
   }

   public PkPersonnel getPersonnel(long personnelTypeId) throws PelteRoException {
      PkPersonnel result = DefPkUtil.toPkPersonnel(chargetransaction.getPersonnel(personnelTypeId), asession, policy);
      return result;
   }

   public void setSecondaryProvider(PkPersonnel newSecondaryProvider) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setSecondaryProvider(DefPkUtil.fromPkPersonnel(newSecondaryProvider));
   }

   public void setReferringProvider(PkPersonnel newReferringProvider) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setReferringProvider(DefPkUtil.fromPkPersonnel(newReferringProvider));
   }

   public void setOrderingProvider(PkPersonnel newOrderingProvider) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setOrderingProvider(DefPkUtil.fromPkPersonnel(newOrderingProvider));
   }

   public void setBillingArea(PkBillingArea newBillingArea) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setBillingArea(DefPkUtil.fromPkBillingArea(newBillingArea));
   }

   public void setBillingAreaId(long newBillingAreaId) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setBillingAreaId(newBillingAreaId);
   }

   public void setStatus(long newStatus) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setStatus(newStatus);
   }

   public void setComments(String newComments) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setComments(newComments);
   }

   public void setErrorText(String newErrorText) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setErrorText(newErrorText);
   }

   public void setChargeList(Collection newCharges) throws PelteRoException {
      // The collection is converted to a ChargeList before the write check, so a conversion
      // failure is thrown even when write access would be refused; the other collection setters
      // use the same order.
      ChargeList chargeList = DefPkUtil.toChargeList(newCharges);
      checkWriteAccess();
      chargetransaction.setChargeList(chargeList);
   }

   public void setChargePersonnelList(Collection newPersonnelList) throws PelteRoException {
      PersonnelTypeList personnelList = DefPkUtil.toPersonnelTypeList(newPersonnelList);
      checkWriteAccess();
      chargetransaction.setChargePersonnelList(personnelList);
   }

   public void setDiagnosisList(Collection newDiagnoses) throws PelteRoException {
      ChargeDiagnosisList diagnosisList = DefPkUtil.toChargeDiagnosisList(newDiagnoses);
      checkWriteAccess();
      chargetransaction.setDiagnosisList(diagnosisList);
   }

   public void addCharge(PkCharge newCharge) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.addCharge(DefPkUtil.fromPkCharge(newCharge));
   }

   public void addCharge(PkCharge newCharge, boolean linkAllDiags) throws PelteRoException {
      checkWriteAccess();
      // The linkAllDiags flag is passed through unchanged; the one-argument addCharge above calls
      // the model overload without it.
      chargetransaction.addCharge(DefPkUtil.fromPkCharge(newCharge), linkAllDiags);
   }

   /**
    * Declares CloneNotSupportedException in addition to PelteRoException, so callers must handle
    * both; the model call also receives the session.
    */
   public void addChargeMacro(PkChargeMacro macro) throws PelteRoException, CloneNotSupportedException {
      checkWriteAccess();
      chargetransaction.addChargeMacro(asession, DefPkUtil.fromPkChargeMacro(macro));
   }

   public void addDiagnosis(PkChargeDiagnosis newDiagnosis) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.addDiagnosis(DefPkUtil.fromPkChargeDiagnosis(newDiagnosis));
   }

   public void addDiagnosisToCharges(PkChargeDiagnosis newDiagnosis) throws PelteRoException {
      checkWriteAccess();
      // Same conversion as addDiagnosis, but it calls the model's addDiagnosisToCharges instead of
      // addDiagnosis.
      chargetransaction.addDiagnosisToCharges(DefPkUtil.fromPkChargeDiagnosis(newDiagnosis));
   }

   public void removeDiagnosis(PkChargeDiagnosis diagnosis) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.removeDiagnosis(DefPkUtil.fromPkChargeDiagnosis(diagnosis));
   }

   public int getDiagnosisReferenceCount(PkChargeDiagnosis diagnosis) throws PelteRoException {
      // Read-only lookup, so no write check; the API diagnosis is converted to its model form so
      // the model can count references to it.
      int result = chargetransaction.getDiagnosisReferenceCount(DefPkUtil.fromPkChargeDiagnosis(diagnosis));
      return result;
   }

   public void addHeaderValue(PkChargeTransactionHeaderValue value) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.addHeaderValue(DefPkUtil.fromPkChargeTransactionHeaderValue(value));
   }

   public void setHeaderValueList(Collection values) throws PelteRoException {
      // Header values are converted before the write check, like the other collection setters.
      ChargeTransactionHeaderValueList headerValues = DefPkUtil.toChargeTransactionHeaderValueList(values);
      checkWriteAccess();
      chargetransaction.setHeaderValueList(headerValues);
   }

   public boolean isValid(Collection hhAccountList) throws PelteRoException {
      // The API account collection is converted to an AccountList first; this is a read with no
      // write check, and the boolean comes straight from the model.
      AccountList accountList = DefPkUtil.toAccountList(hhAccountList);
      boolean result = chargetransaction.isValid(accountList);
      return result;
   }

   public int getCodeEditStatus() throws PelteRoException {
      int result = chargetransaction.getCodeEditStatus();
      return result;
   }

   public void setCodeEditStatus(int codeEditStatus) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.setCodeEditStatus(codeEditStatus);
   }

   public Collection getChargeHeaderDefinitionList(boolean returnDeleted) throws PelteRoException {
      // returnDeleted is forwarded unchanged to the model, and its result list is converted like
      // the other list getters.
      Collection result = UtilBase.toPkCollection(chargetransaction.getChargeHeaderDefinitionList(returnDeleted), asession, policy);
      return result;
   }

   public void calculateValidity(PkAccount account, boolean editCheck) throws PelteRoException {
      // Delegates with the session and the converted account and does not call checkWriteAccess
      // before doing so; editCheck is passed through unchanged.
      chargetransaction.calculateValidity(asession, DefPkUtil.fromPkAccount(account), editCheck);
   }

   public void calculateNonDateValidity(PkAccount account) throws PelteRoException {
      // Same delegation as calculateValidity but without the editCheck flag, calling the model's
      // non-date variant.
      chargetransaction.calculateNonDateValidity(asession, DefPkUtil.fromPkAccount(account));
   }

   /**
    * A PelteRoException is returned as a value here and is not thrown by this method.
    * Callers must inspect the result themselves. Only failures raised inside the wrapped call or
    * the account conversion are thrown.
    */
   public PelteRoException calculateDateValidity(PkAccount account, boolean editCheck) throws PelteRoException {
      // The account is converted to its model form inside the argument list, so a failure in that
      // conversion is thrown before the model method runs.
      PelteRoException result = chargetransaction.calculateDateValidity(asession, DefPkUtil.fromPkAccount(account), editCheck);
      return result;
   }

   public void fillEmptyHeaderValues(PkTransaction trans, Collection defList, boolean forceIntoHeader) throws PelteRoException {
      // Header definitions are converted first, then the transaction is converted inside the model
      // call; forceIntoHeader is forwarded unchanged and no write check is made.
      ChargeHeaderDefinitionList headerDefinitions = DefPkUtil.toChargeHeaderDefinitionList(defList);
      chargetransaction.fillEmptyHeaderValues(asession, DefPkUtil.fromPkTransaction(trans), headerDefinitions, forceIntoHeader);
   }

   public Collection getChargeCommonHeaderList() throws PelteRoException {
      // Common headers go through the same collection conversion with session and policy as the
      // other list getters.
      Collection result = UtilBase.toPkCollection(chargetransaction.getChargeCommonHeaderList(), asession, policy);
      return result;
   }

   public void addChargeCommonHeader(PkChargeCommonHeader header) throws PelteRoException {
      checkWriteAccess();
      chargetransaction.addChargeCommonHeader(DefPkUtil.fromPkChargeCommonHeader(header));
   }

   public boolean isCreditable() throws PelteRoException {
      boolean result = chargetransaction.isCreditable();
      return result;
   }

   public boolean hasFreeText() throws PelteRoException {
      boolean result = chargetransaction.hasFreeText();
      return result;
   }

   public Collection getErrorList() throws PelteRoException {
      Collection result = UtilBase.toPkCollection(chargetransaction.getErrorList(), asession, policy);
      return result;
   }

   public void setErrorList(Collection errorList) throws PelteRoException {
      // The error collection is converted to a ChargeErrorList before the write check runs.
      ChargeErrorList chargeErrors = DefPkUtil.toChargeErrorList(errorList);
      checkWriteAccess();
      chargetransaction.setErrorList(chargeErrors);
   }

   public void addError(String errorDescription) throws PelteRoException {
      checkWriteAccess();
      // The description string is handed to the model as is; no API-to-model conversion is
      // involved.
      chargetransaction.addError(errorDescription);
   }

   public boolean isCredit() throws PelteRoException {
      // Read directly from the model with no conversion; isCreditable above is a separate model
      // query.
      boolean result = chargetransaction.isCredit();
      return result;
   }
}
