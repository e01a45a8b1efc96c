package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeErrorList;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeMacro;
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
import com.peltero.pkapi.PkChargeTransactionHeaderValue;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkPersonnel;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.pkapi.PkTransaction;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * implements the PkChargeMacro interface. See PkChargeMacro for documentation.
 */

public class DefPkChargeMacro extends ObjectBase implements PkChargeMacro
{
    /**
     * The wrapped macro is fixed for the life of this wrapper. Every getter and setter below reads
     * or writes this one instance, and no copy is kept here.
     */
    final ChargeMacro chargemacro;

    /**
     * @param chargemacro
     * @param asession
     * @param policy
     */
    public DefPkChargeMacro(ChargeMacro chargemacro, Session asession, PkAccessPolicy policy)
    {
        // The session and policy handed to the base are reused below whenever a related object is
        // wrapped, so everything returned from this macro carries the caller's session and access
        // policy.
        super(asession, policy);
        this.chargemacro = chargemacro;
    }

    /**
     * @see #ObjectBase.fromPk
     * @return the contained object
     */
    ChargeMacro fromPk()
    {
        // Returns the instance held in the field, not a copy, so changes made through the result
        // are visible through this wrapper as well.
        return chargemacro;
    }

    /**
     * @see ObjectBase.getPKSyncObject
     * @return the contained object, cast to a PKSyncObject
     */
    protected PKSyncObject getPKSyncObject()
    {
        // Same instance as fromPk, returned under its sync-object type.
        return chargemacro;
    }

    /**
     * @see PkChargeMacro.getSession
     * @return the object's session
     */
    public Session getSession()
    {
        return asession;
    }

    /**
     * @see PkChargeMacro.setName
     * @param name the name to set
     * @throws PelteRoException
     */
    public void setName(String name) throws PelteRoException
    {
		// Write access is checked before any change, so a refused call throws and leaves the macro
		// as it was. Every plain setter in this class follows the same order.
		checkWriteAccess();
		chargemacro.setName(name);
    }

    /**
     * @see PkChargeMacro.getName
     * @return the name
     * @throws PelteRoException
     */
    public String getName() throws PelteRoException
    {
		String result = chargemacro.getName();
		return result;
    }

    /**
     * @see PkChargeMacro.setHidden
     * @param hidden the hidden status to set
     * @throws PelteRoException
     */
    public void setHidden(boolean hidden) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setHidden(hidden);
    }

    /**
     * @see PkChargeMacro.getHidden
     * @return the hidden status
     * @throws PelteRoException
     */
    public boolean getHidden() throws PelteRoException
    {
		boolean result = chargemacro.getHidden();
		return result;
    }

    /**
     * @see PkChargeMacro.getRefId
     * @return the reference Id
     * @throws PelteRoException
     */
    public long getRefId() throws PelteRoException
    {
		long result = chargemacro.getRefId();
		return result;
    }

    /**
     * @see PkChargeMacro.setRefId
     * @param refId the reference id to set
     * @throws PelteRoException
     */
    public void setRefId(long refId) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setRefId(refId);
    }

    /**
     * @see PkChargeMacro.getLastModifiedTime
     * @return the last modification date
     * @throws PelteRoException
     */
    public PKTimestamp getLastModifiedTime() throws PelteRoException
    {
		PKTimestamp result = chargemacro.getLastModifiedTime();
		return result;
    }

    /**
     * @see PkChargeMacro.setLastModifiedTime
     * @param lastModified the last modification date to set
     * @throws PelteRoException
     */
    public void setLastModifiedTime(PKTimestamp lastModified) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setLastModifiedTime(lastModified);
    }

    /**
     * @see PkChargeMacro.getBatchId
     * @return the batch id
     * @throws PelteRoException
     */
    public long getBatchId() throws PelteRoException
    {
		long result = chargemacro.getBatchId();
		return result;
    }

    /**
     * @see PkChargeMacro.setBatchId
     * @param newBatchId the batchId to set
     * @throws PelteRoException
     */
    public void setBatchId(long newBatchId) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setBatchId(newBatchId);
    }

    /**
     * @see PkChargeMacro.setSubmissionDate
     * @param submissionDate the submission date to set
     * @throws PelteRoException
     */
    public void setSubmissionDate(PKTimestamp submissionDate) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setSubmissionDate(submissionDate);
    }

    /**
     * @see PkChargeMacro.getSubmissionDate
     * @return the submission date
     * @throws PelteRoException
     */
    public PKTimestamp getSubmissionDate() throws PelteRoException
    {
		PKTimestamp result = chargemacro.getSubmissionDate();
		return result;
    }

    /**
     * @see PkChargeMacro.getReasonHeld
     * @return the reason held
     * @throws PelteRoException
     */
    public int getReasonHeld() throws PelteRoException
    {
		int result = chargemacro.getReasonHeld();
		return result;
    }

    /**
     * @see PkChargeMacro.setReasonHeld
     * @param reasonHeld the reason held to set
     * @throws PelteRoException
     */
    public void setReasonHeld(int reasonHeld) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setReasonHeld(reasonHeld);
    }

    /**
     * @see PkChargeMacro.getPatient
     * @return the patient associated with the macro
     * @throws PelteRoException
     */
    public PkPatient getPatient() throws PelteRoException
    {
		// The patient is wrapped with this object's session and policy, so the returned patient is
		// subject to the same access policy as this macro.
		PkPatient result = DefPkUtil.toPkPatient(chargemacro.getPatient(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getAccount
     * @return the account associated with the macro
     * @throws PelteRoException
     */
    public PkAccount getAccount() throws PelteRoException
    {
		// The account is wrapped the same way as the patient, with this wrapper's session and
		// policy.
		PkAccount result = DefPkUtil.toPkAccount(chargemacro.getAccount(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getPositionId
     * @return the position Id
     * @throws PelteRoException
     */
    public long getPositionId() throws PelteRoException
    {
		long result = chargemacro.getPositionId();
		return result;
    }

    /**
     * @see PkChargeMacro.getInstitutionId
     * @return the institution Id
     * @throws PelteRoException
     */
    public long getInstitutionId() throws PelteRoException
    {
		long result = chargemacro.getInstitutionId();
		return result;
    }

    /**
     * @see PkChargeMacro.setPositionId
     * @param newPositionId the position Id to set
     * @throws PelteRoException
     */
    public void setPositionId(long newPositionId) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setPositionId(newPositionId);
    }

    /**
     * @see PkChargeMacro.setInstitutionId
     * @param newInstitutionId the institution Id to set
     * @throws PelteRoException
     */
    public void setInstitutionId(long newInstitutionId) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setInstitutionId(newInstitutionId);
    }

    /**
     * @see PkChargeMacro.getServiceDate
     * @return the service date
     * @throws PelteRoException
     */
    public PKTimestamp getServiceDate() throws PelteRoException
    {
		PKTimestamp result = chargemacro.getServiceDate();
		return result;
    }

    /**
     * @see PkChargeMacro.getBillingProvider
     * @return the billing provider
     * @throws PelteRoException
     */
    public PkPersonnel getBillingProvider() throws PelteRoException
    {
		// The four provider getters and getPersonnel all wrap the stored personnel with this
		// wrapper's session and policy.
		PkPersonnel result = DefPkUtil.toPkPersonnel(chargemacro.getBillingProvider(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getSecondaryProvider
     * @return the secondary provider
     * @throws PelteRoException
     */
    public PkPersonnel getSecondaryProvider() throws PelteRoException
    {
		PkPersonnel result = DefPkUtil.toPkPersonnel(chargemacro.getSecondaryProvider(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getReferringProvider
     * @return the referring provider
     * @throws PelteRoException
     */
    public PkPersonnel getReferringProvider() throws PelteRoException
    {
		PkPersonnel result = DefPkUtil.toPkPersonnel(chargemacro.getReferringProvider(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getOrderingProvider
     * @return the ordering provider
     * @throws PelteRoException
     */
    public PkPersonnel getOrderingProvider() throws PelteRoException
    {
		PkPersonnel result = DefPkUtil.toPkPersonnel(chargemacro.getOrderingProvider(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.setServiceSite
     * @param serviceSite the service site to set
     * @throws PelteRoException
     */
    public void setServiceSite(PkReferenceDataValue serviceSite) throws PelteRoException
    {
		checkWriteAccess();
		// The reference value is unwrapped to its data-model form, and the caller's session is
		// handed to the macro along with it.
		chargemacro.setServiceSite(asession, DefPkUtil.fromPkReferenceDataValue(serviceSite));
    }

    /**
     * @see PkChargeMacro.getServiceSite
     * @return the service site value
     * @throws PelteRoException
     */
    public PkReferenceDataValue getServiceSite() throws PelteRoException
    {
		PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(chargemacro.getServiceSite(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getPlaceOfService
     * @return the place of service
     * @throws PelteRoException
     */
    public int getPlaceOfService() throws PelteRoException
    {
		// Unlike the other getters, this one hands the session to the macro rather than reading a
		// value with no session.
		int result = chargemacro.getPlaceOfService(asession);
		return result;
    }

    /**
     * @see PkChargeMacro.getBillingAreaId
     * @return the billing area Id
     * @throws PelteRoException
     */
    public long getBillingAreaId() throws PelteRoException
    {
		long result = chargemacro.getBillingAreaId();
		return result;
    }

    /**
     * @see PkChargeMacro.getBillingArea
     * @return the billing area
     * @throws PelteRoException
     */
    public PkBillingArea getBillingArea() throws PelteRoException
    {
		// The billing area is wrapped with this session and policy; getBillingAreaId reads only
		// the id and does no wrapping.
		PkBillingArea result = DefPkUtil.toPkBillingArea(chargemacro.getBillingArea(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getStatus
     * @return the status
     * @throws PelteRoException
     */
    public long getStatus() throws PelteRoException
    {
		long result = chargemacro.getStatus();
		return result;
    }

    /**
     * @see PkChargeMacro.getComments
     * @return the comments
     * @throws PelteRoException
     */
    public String getComments() throws PelteRoException
    {
		String result = chargemacro.getComments();
		return result;
    }

    /**
     * @see PkChargeMacro.getErrorText
     * @return the error text
     * @throws PelteRoException
     */
    public String getErrorText() throws PelteRoException
    {
		String result = chargemacro.getErrorText();
		return result;
    }

    /**
     * @see PkChargeMacro.getChargeList
     * @return the list of charges associated with this macro
     * @throws PelteRoException
     */
    public Collection getChargeList() throws PelteRoException
    {
		// The data-model list is turned into a collection of API wrappers bound to this session
		// and policy, so callers receive wrappers rather than data-model objects.
		Collection result = UtilBase.toPkCollection(chargemacro.getChargeList(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getChargeTransactionHeaderValueList
     * @return the list of transaction header values associated with this macro
     * @throws PelteRoException
     */
    public Collection getChargeTransactionHeaderValueList() throws PelteRoException
    {
		Collection result = UtilBase.toPkCollection(chargemacro.getChargeTransactionHeaderValueList(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getDiagnosisList
     * @return the list of diagnoses linked to this macro
     * @throws PelteRoException
     */
    public Collection getDiagnosisList() throws PelteRoException
    {
		Collection result = UtilBase.toPkCollection(chargemacro.getDiagnosisList(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.getChargePersonnelList
     * @return the list of assigned personnel
     * @throws PelteRoException
     */
    public Collection getChargePersonnelList() throws PelteRoException
    {
		Collection result = UtilBase.toPkCollection(chargemacro.getChargePersonnelList(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.setPatient
     * @param newPatient the patient to set
     * @throws PelteRoException
     */
    public void setPatient(PkPatient newPatient) throws PelteRoException
    {
		checkWriteAccess();
		// The API patient is unwrapped to its data-model object before it is stored. setPatientId
		// sets only the id.
		chargemacro.setPatient(DefPkUtil.fromPkPatient(newPatient));
    }

    /**
     * @see PkChargeMacro.getPatientId
     * @return the patient id
     * @throws PelteRoException
     */
    public long getPatientId() throws PelteRoException
    {
		long result = chargemacro.getPatientId();
		return result;
    }

    /**
     * @see PkChargeMacro.setPatientId
     * @param id the patient id to set
     * @throws PelteRoException
     */
    public void setPatientId(long id) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setPatientId(id);
    }

    /**
     * @see PkChargeMacro.getAccountId
     * @return the account id
     * @throws PelteRoException
     */
    public long getAccountId() throws PelteRoException
    {
		long result = chargemacro.getAccountId();
		return result;
    }

    /**
     * @see PkChargeMacro.setAccountId
     * @param id the account id to set
     * @throws PelteRoException
     */
    public void setAccountId(long id) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setAccountId(id);
    }

    /**
     * @see PkChargeMacro.setAccount
     * @param newAccount the account to set
     * @throws PelteRoException
     */
    public void setAccount(PkAccount newAccount) throws PelteRoException
    {
		checkWriteAccess();
		// The API account is unwrapped before storing. setAccountId sets only the id.
		chargemacro.setAccount(DefPkUtil.fromPkAccount(newAccount));
    }

    /**
     * @see PkChargeMacro.setServiceDate
     * @param newDate the service date to set
     * @throws PelteRoException
     */
    public void setServiceDate(PKTimestamp newDate) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setServiceDate(newDate);
    }

    /**
     * @see PkChargeMacro.setHHDate
     * @param hhDate the hh date to set
     * @throws PelteRoException
     */
    public void setHHDate(long hhDate) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setHHDate(hhDate);
    }

    /**
     * @see PkChargeMacro.setBillingProvider
     * @param newBillingProvider the billing provider to set
     * @throws PelteRoException
     */
    public void setBillingProvider(PkPersonnel newBillingProvider) throws PelteRoException{
		checkWriteAccess();
		// Each provider setter unwraps the API personnel to its data-model object before storing
		// it.
		chargemacro.setBillingProvider(DefPkUtil.fromPkPersonnel(newBillingProvider));
    }

    /**
     * @see PkChargeMacro.setPersonnel
     * @param personnelTypeId the id of the personnel type
     * @param personnel the personnel to set
     * @throws PelteRoException
     */
    public void setPersonnel(long personnelTypeId,PkPersonnel personnel) throws PelteRoException
    {
		checkWriteAccess();
		// personnelTypeId selects the slot the personnel is stored under. getPersonnel reads back
		// by the same id.
		chargemacro.setPersonnel(personnelTypeId,DefPkUtil.fromPkPersonnel(personnel));
    }

    /**
     * @see PkChargeMacro.getPersonnel
	 * @param personnelTypeId the id of the personnel type
     * @return the person associated with personnelTypeId
     * @throws PelteRoException
     */
    public PkPersonnel getPersonnel(long personnelTypeId) throws PelteRoException {
		PkPersonnel result = DefPkUtil.toPkPersonnel(chargemacro.getPersonnel(personnelTypeId), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.setSecondaryProvider
     * @param newSecondaryProvider the secondary provider to set
     * @throws PelteRoException
     */
    public void setSecondaryProvider(PkPersonnel newSecondaryProvider) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setSecondaryProvider(DefPkUtil.fromPkPersonnel(newSecondaryProvider));
    }

    /**
     * @see PkChargeMacro.setReferringProvider
     * @param newReferringProvider the referring provider to set
     * @throws PelteRoException
     */
    public void setReferringProvider(PkPersonnel newReferringProvider) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setReferringProvider(DefPkUtil.fromPkPersonnel(newReferringProvider));
    }

    /**
     * @see PkChargeMacro.setOrderingProvider
     * @param newOrderingProvider the ordering provider to set
     * @throws PelteRoException
     */
    public void setOrderingProvider(PkPersonnel newOrderingProvider) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setOrderingProvider(DefPkUtil.fromPkPersonnel(newOrderingProvider));
    }

    /**
     * @see PkChargeMacro.setBillingArea
     * @param newBillingArea the billing area to set
     * @throws PelteRoException
     */
    public void setBillingArea(PkBillingArea newBillingArea) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setBillingArea(DefPkUtil.fromPkBillingArea(newBillingArea));
    }

    /**
     * @see PkChargeMacro.setBillingAreaId
     * @param newBillingAreaId the billing area id to set
     * @throws PelteRoException
     */
    public void setBillingAreaId(long newBillingAreaId) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setBillingAreaId(newBillingAreaId);
    }

    /**
     * @see PkChargeMacro.setStatus
     * @param newStatus the status to set
     * @throws PelteRoException
     */
    public void setStatus(long newStatus) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setStatus(newStatus);
    }

    /**
     * @see PkChargeMacro.setComments
     * @param newComments the comments to set
     * @throws PelteRoException
     */
    public void setComments(String newComments) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setComments(newComments);
    }

    /**
     * @see PkChargeMacro.setErrorText
     * @param newErrorText the error text to set
     * @throws PelteRoException
     */
    public void setErrorText(String newErrorText) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setErrorText(newErrorText);
    }

    /**
     * @see PkChargeMacro.setChargeList
     * @param newCharges the charges to set
     * @throws PelteRoException
     */
    public void setChargeList(Collection newCharges) throws PelteRoException
    {
        // The collection is converted before the access check, so a conversion failure is reported
        // even to a caller without write access. The macro is changed only after both steps
        // succeed.
        ChargeList charges = DefPkUtil.toChargeList(newCharges);
		checkWriteAccess();
		chargemacro.setChargeList(charges);
    }

    /**
     * @see PkChargeMacro.setChargePersonnelList
     * @param newPersonnelList the list of personnel to set
     * @throws PelteRoException
     */
    public void setChargePersonnelList(Collection newPersonnelList) throws PelteRoException
    {
        // The conversion runs before the access check, as in setChargeList.
        PersonnelTypeList personnelList = DefPkUtil.toPersonnelTypeList(newPersonnelList);
		checkWriteAccess();
		chargemacro.setChargePersonnelList(personnelList);
    }

    /**
     * @see PkChargeMacro.setDiagnosisList
     * @param newDiagnoses the diagnoses to set
     * @throws PelteRoException
     */
    public void setDiagnosisList(Collection newDiagnoses) throws PelteRoException
    {
        // The conversion runs before the access check, as in setChargeList.
        ChargeDiagnosisList diagnoses = DefPkUtil.toChargeDiagnosisList(newDiagnoses);
		checkWriteAccess();
		chargemacro.setDiagnosisList(diagnoses);
    }

    /**
     * @see PkChargeMacro.addCharge
     * @param newCharge the charge to add
     * @throws PelteRoException
     */
    public void addCharge(PkCharge newCharge) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.addCharge(DefPkUtil.fromPkCharge(newCharge));
    }

    /**
     * @see PkChargeMacro.addCharge
     * @param newCharge the charge to add
     * @param linkAllDiags whether or not all of the macro's diagnoses should be linked to the newly added charge
     * @throws PelteRoException
     */
    public void addCharge(PkCharge newCharge,boolean linkAllDiags) throws PelteRoException
    {
		// linkAllDiags is passed through unchanged. Per its parameter doc, true links all of the
		// macro's diagnoses to the added charge.
		checkWriteAccess();
		chargemacro.addCharge(DefPkUtil.fromPkCharge(newCharge), linkAllDiags);
    }

    /**
     * @see PkChargeMacro.addChargeMacro
     * @param macro the charge macro to add
     * @throws PelteRoException
     */
    public void addChargeMacro(PkChargeMacro macro) throws PelteRoException, java.lang.CloneNotSupportedException
    {
		// The session is passed with the unwrapped macro. CloneNotSupportedException is declared
		// here, so callers must handle it as well as PelteRoException.
		checkWriteAccess();
		chargemacro.addChargeMacro(asession, DefPkUtil.fromPkChargeMacro(macro));
    }

    /**
     * @see PkChargeMacro.addDiagnosis
     * @param newDiagnosis the diagnosis to add
     * @throws PelteRoException
     */
    public void addDiagnosis(PkChargeDiagnosis newDiagnosis) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.addDiagnosis(DefPkUtil.fromPkChargeDiagnosis(newDiagnosis));
    }

    /**
     * @see PkChargeMacro.addDiagnosisToCharges
     * @param newDiagnosis the diagnosis to add
     * @throws PelteRoException
     */
    public void addDiagnosisToCharges(PkChargeDiagnosis newDiagnosis) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.addDiagnosisToCharges(DefPkUtil.fromPkChargeDiagnosis(newDiagnosis));
    }

    /**
     * @see PkChargeMacro.removeDiagnosis
     * @param diagnosis the diagnosis to remove
     * @throws PelteRoException
     */
    public void removeDiagnosis(PkChargeDiagnosis diagnosis) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.removeDiagnosis(DefPkUtil.fromPkChargeDiagnosis(diagnosis));
    }

    /**
     * @see PkChargeMacro.getDiagnosisReferenceCount
     * @return the number of charges that reference the specified diagnosis
     * @param diagnosis the diagnosis to search for
     * @throws PelteRoException
     */
    public int getDiagnosisReferenceCount(PkChargeDiagnosis diagnosis) throws PelteRoException
    {
		// The diagnosis is unwrapped first, so the count is taken against its data-model form.
		int result = chargemacro.getDiagnosisReferenceCount(DefPkUtil.fromPkChargeDiagnosis(diagnosis));
		return result;
    }

    /**
     * @see PkChargeMacro.addHeaderValue
     * @param value the header value to add
     * @throws PelteRoException
     */
    public void addHeaderValue(PkChargeTransactionHeaderValue value) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.addHeaderValue(DefPkUtil.fromPkChargeTransactionHeaderValue(value));
    }

    /**
     * @see PkChargeMacro.setHeaderValueList
     * @param values the list of header values to set
     * @throws PelteRoException
     */
    public void setHeaderValueList(Collection values) throws PelteRoException
    {
        // The header values are converted before the access check, as in setChargeList.
        ChargeTransactionHeaderValueList headerValues = DefPkUtil.toChargeTransactionHeaderValueList(values);
		checkWriteAccess();
		chargemacro.setHeaderValueList(headerValues);
    }

    /**
     * @see PkChargeMacro.isValid
     * @return whether or not the macro is valid
     * @param hhAccountList the list of accounts
     * @throws PelteRoException
     */
    public boolean isValid(Collection hhAccountList) throws PelteRoException
    {
        // The API accounts are converted to a data-model AccountList before validation. The result
        // comes straight from the macro.
        AccountList hhAccounts = DefPkUtil.toAccountList(hhAccountList);
		boolean result = chargemacro.isValid(hhAccounts);
		return result;
    }

    /**
     * @see PkChargeMacro.getCodeEditStatus
     * @return the code edit status
     * @throws PelteRoException
     */
    public int getCodeEditStatus() throws PelteRoException
    {
		int result = chargemacro.getCodeEditStatus();
		return result;
    }

    /**
     * @see PkChargeMacro.setCodeEditStatus
     * @param codeEditStatus the code edit status to set
     * @throws PelteRoException
     */
    public void setCodeEditStatus(int codeEditStatus) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.setCodeEditStatus(codeEditStatus);
    }

    /**
     * @see PkChargeMacro.getChargeHeaderDefinitionList
     * @return the list of charge header definitions
     * @param returnDeleted whether or not to return deleted rows
     * @throws PelteRoException
     */
    public Collection getChargeHeaderDefinitionList(boolean returnDeleted) throws PelteRoException
    {
		// returnDeleted is passed through unchanged. Per its parameter doc, true includes deleted
		// rows.
		Collection result = UtilBase.toPkCollection(chargemacro.getChargeHeaderDefinitionList(returnDeleted), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.calculateValidity
     * @param account the account that the macro will be added to
     * @param editCheck whether or not to perform an edit-check
     * @throws PelteRoException
     */
    public void calculateValidity(PkAccount account, boolean editCheck) throws PelteRoException {
		// The account is unwrapped and the session passed, so validity is computed against that
		// account within this session.
		chargemacro.calculateValidity(asession, DefPkUtil.fromPkAccount(account), editCheck);
    }

    /**
     * @see PkChargeMacro.calculateNonDateValidity
     * @param account the account that the macro will be added to
     * @throws PelteRoException
     */
    public void calculateNonDateValidity(PkAccount account) throws PelteRoException {
		// Same as calculateValidity, but without the editCheck flag.
		chargemacro.calculateNonDateValidity(asession, DefPkUtil.fromPkAccount(account));
    }

    /**
     * @see PkChargeMacro.calculateDateValidity
     * @param account the account that the macro will be added to
     * @param editCheck whether or not to perform an edit-check
     * @return the date validity error
     * @throws PelteRoException
     */
    public com.peltero.central.PelteRoException calculateDateValidity(PkAccount account, boolean editCheck) throws PelteRoException
    {
		// The date validity error is returned, not thrown. A caller that only catches exceptions
		// will miss it and must inspect the returned value.
		com.peltero.central.PelteRoException result = chargemacro.calculateDateValidity(asession, DefPkUtil.fromPkAccount(account), editCheck);
		return result;
    }

    /**
     * @see PkChargeMacro.fillEmptyHeaderValues
     * @param trans the parent transaction
     * @param defList the list of charge header definitions
     * @param forceIntoHeader whether or not to place the field's value in the header fields
     * @throws PelteRoException
     */
    public void fillEmptyHeaderValues(PkTransaction trans, Collection defList, boolean forceIntoHeader) throws PelteRoException {
        // The definitions are converted first. The transaction is then unwrapped, and
        // forceIntoHeader is passed through unchanged.
        ChargeHeaderDefinitionList defs = DefPkUtil.toChargeHeaderDefinitionList(defList);
		chargemacro.fillEmptyHeaderValues(asession, DefPkUtil.fromPkTransaction(trans), defs, forceIntoHeader);
    }

    /**
     * @see PkChargeMacro.getChargeCommonHeaderList
     * @return the list of common header values
     * @throws PelteRoException
     */
    public Collection getChargeCommonHeaderList() throws PelteRoException
    {
		Collection result = UtilBase.toPkCollection(chargemacro.getChargeCommonHeaderList(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.addChargeCommonHeader
     * @param header the common header value to add
     * @throws PelteRoException
     */
    public void addChargeCommonHeader(PkChargeCommonHeader header) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.addChargeCommonHeader(DefPkUtil.fromPkChargeCommonHeader(header));
    }

    /**
     * @see PkChargeMacro.isCreditable
     * @return whether or not the macro is creditable
     * @throws PelteRoException
     */
    public boolean isCreditable() throws PelteRoException
    {
		boolean result = chargemacro.isCreditable();
		return result;
    }

    /**
     * @see PkChargeMacro.hasFreeText
     * @return whether or not the macro has free text
     * @throws PelteRoException
     */
    public boolean hasFreeText() throws PelteRoException
    {
		boolean result = chargemacro.hasFreeText();
		return result;
    }

    /**
     * @see PkChargeMacro.getErrorList
     * @return the list of errors
     * @throws PelteRoException
     */
    public Collection getErrorList() throws PelteRoException
    {
		Collection result = UtilBase.toPkCollection(chargemacro.getErrorList(), asession, policy);
		return result;
    }

    /**
     * @see PkChargeMacro.setErrorList
     * @param errorList the list of errors to set
     * @throws PelteRoException
     */
    public void setErrorList(Collection errorList) throws PelteRoException
    {
        // The error list is converted before the access check, as in setChargeList.
        ChargeErrorList errors = DefPkUtil.toChargeErrorList(errorList);
		checkWriteAccess();
		chargemacro.setErrorList(errors);
    }

    /**
     * @see PkChargeMacro.addError
     * @param errorDescription the error to add
     * @throws PelteRoException
     */
    public void addError(String errorDescription) throws PelteRoException
    {
		checkWriteAccess();
		chargemacro.addError(errorDescription);
    }

    /**
     * @see PkChargeMacro.isCredit
     * @throws PelteRoException
     * @return whether or not the macro is a credit
     */
    public boolean isCredit() throws PelteRoException
    {
		boolean result = chargemacro.isCredit();
		return result;
    }

}
