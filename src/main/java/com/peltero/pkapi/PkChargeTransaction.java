/*
 * Declares a charge transaction record: a patient and an account, a service date, four named
 * provider roles, a billing area, and collections of charges, diagnoses, header values, personnel
 * and errors, plus status, held-reason and code edit codes. It extends PkChargeTransactionConst,
 * so the STATUS_, REASON_HELD_, CV_ and CE_ constants are reachable through any reference to this
 * type. Validity is worked out by the calculate methods against a PkAccount the caller passes in,
 * while isValid instead takes a collection of accounts and answers with a boolean.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Represents a Charge Transaction.
 *
 */
public interface PkChargeTransaction extends com.peltero.pkapi.PkObject, PkChargeTransactionConst {

	/**
	 * Every method here declares PelteRoException, so even plain getters and setters must be
	 * called inside a handler.
	 */
	public long getRefId() throws PelteRoException;
	public void setRefId(long id) throws PelteRoException;
	public PKTimestamp getLastModifiedTime() throws PelteRoException;
	public void setLastModifiedTime(PKTimestamp time) throws PelteRoException;
	public long getBatchId() throws PelteRoException;
	public void setBatchId(long id) throws PelteRoException;
	public void setSubmissionDate(PKTimestamp submissionDate) throws PelteRoException;
	public PKTimestamp getSubmissionDate() throws PelteRoException;
	/**
	 * Typed int like the inherited REASON_HELD_ constants, whereas getStatus below returns long.
	 */
	public int getReasonHeld() throws PelteRoException;
	public void setReasonHeld(int reasonHeld) throws PelteRoException;
	/**
	 * The patient is reachable both as an object and as a bare id through getPatientId and
	 * setPatientId; the account has the same object and id pairing.
	 */
	public PkPatient getPatient() throws PelteRoException;
	public PkAccount getAccount() throws PelteRoException;
	public long getPositionId() throws PelteRoException;
	public long getInstitutionId() throws PelteRoException;
	public void setPositionId(long value) throws PelteRoException;
	public void setInstitutionId(long value) throws PelteRoException;
	public PKTimestamp getServiceDate() throws PelteRoException;
	public PkPersonnel getBillingProvider() throws PelteRoException;
	public PkPersonnel getSecondaryProvider() throws PelteRoException;
	public PkPersonnel getReferringProvider() throws PelteRoException;
	public PkPersonnel getOrderingProvider() throws PelteRoException;
	public void setServiceSite(PkReferenceDataValue value) throws PelteRoException;
	public PkReferenceDataValue getServiceSite() throws PelteRoException;
	/**
	 * Place of service has a getter but no setter in this interface.
	 */
	public int getPlaceOfService() throws PelteRoException;
	public long getBillingAreaId() throws PelteRoException;
	public PkBillingArea getBillingArea() throws PelteRoException;
	/**
	 * Returns long while the inherited STATUS_ constants are int, so a check such as getStatus()
	 * == STATUS_DRAFT widens 1 to 1L and compares as longs.
	 */
	public long getStatus() throws PelteRoException;
	public String getComments() throws PelteRoException;
	public String getErrorText() throws PelteRoException;
    /**
     * A raw Collection: the element type is not declared, so callers cast each item and the
     * compiler cannot catch a wrong element type; the other list getters and setters here are raw
     * in the same way.
     */
    public Collection getChargeList() throws PelteRoException;
	public Collection getChargeTransactionHeaderValueList() throws PelteRoException;
	public Collection getDiagnosisList() throws PelteRoException;
	public Collection getChargePersonnelList() throws PelteRoException;
	public void setPatient(PkPatient value) throws PelteRoException;
	public long getPatientId() throws PelteRoException;
	public void setPatientId(long patientId) throws PelteRoException;
	public long getAccountId() throws PelteRoException;
	public void setAccountId(long accountId) throws PelteRoException;
	public void setAccount(PkAccount value) throws PelteRoException;
	public void setServiceDate(PKTimestamp value) throws PelteRoException;
	/**
	 * setHHDate takes a long and has no matching getter here.
	 */
	public void setHHDate(long value) throws PelteRoException;
	public void setBillingProvider(PkPersonnel value) throws PelteRoException;
	/**
	 * Generic form of the four named provider setters; role is a long, the same type as the
	 * provider constants in PkChargeTransactionHeaderValueConst.
	 */
	public void setPersonnel(long role, PkPersonnel personnel) throws PelteRoException;
	public PkPersonnel getPersonnel(long role) throws PelteRoException;
	public void setSecondaryProvider(PkPersonnel value) throws PelteRoException;
	public void setReferringProvider(PkPersonnel value) throws PelteRoException;
	public void setOrderingProvider(PkPersonnel value) throws PelteRoException;
	public void setBillingArea(PkBillingArea value) throws PelteRoException;
	public void setBillingAreaId(long billingAreaId) throws PelteRoException;
	public void setStatus(long value) throws PelteRoException;
	public void setComments(String value) throws PelteRoException;
	public void setErrorText(String value) throws PelteRoException;
	public void setChargeList(Collection value) throws PelteRoException;
	public void setChargePersonnelList(Collection value) throws PelteRoException;
	public void setDiagnosisList(Collection value) throws PelteRoException;
	public void addCharge(PkCharge value) throws PelteRoException;
	/**
	 * This overload carries a flag that links every diagnosis of the transaction to the charge. The
	 * one-argument form takes no such flag.
	 */
	public void addCharge(PkCharge value, boolean linkAllDiags) throws PelteRoException;
	/**
	 * Declares CloneNotSupportedException, the checked exception of Object.clone, so callers must
	 * handle it as well as PelteRoException.
	 */
	public void addChargeMacro(PkChargeMacro value) throws PelteRoException, CloneNotSupportedException;
	public void addDiagnosis(final PkChargeDiagnosis value) throws PelteRoException;
	public void addDiagnosisToCharges(final PkChargeDiagnosis value) throws PelteRoException;
	public void removeDiagnosis(final PkChargeDiagnosis value) throws PelteRoException;
	/**
	 * Returns an int count for one diagnosis, taking the same PkChargeDiagnosis type as
	 * addDiagnosis, addDiagnosisToCharges and removeDiagnosis.
	 */
	public int getDiagnosisReferenceCount(final PkChargeDiagnosis value) throws PelteRoException;
	public void addHeaderValue(PkChargeTransactionHeaderValue value) throws PelteRoException;
	public void setHeaderValueList(Collection value) throws PelteRoException;
	/**
	 * Takes a collection of accounts from the caller and answers true or false, while the
	 * calculate methods below return nothing or an exception object.
	 */
	public boolean isValid(Collection hhAccountList) throws PelteRoException;
	public int getCodeEditStatus() throws PelteRoException;
	public void setCodeEditStatus(int s) throws PelteRoException;
	/**
	 * The boolean chooses whether deleted header definitions are included in the returned
	 * collection.
	 */
	public Collection getChargeHeaderDefinitionList(boolean returnDeleted) throws PelteRoException;
	public void calculateValidity(PkAccount acc, boolean isEnterDateEnabled) throws PelteRoException;
	public void calculateNonDateValidity(PkAccount acc) throws PelteRoException;
	/**
	 * Unlike its two neighbours, this hands back a PelteRoException as a return value besides
	 * declaring it as thrown, so a result and a thrown exception are two separate outcomes to
	 * handle.
	 */
	public PelteRoException calculateDateValidity(PkAccount acc, boolean isEnterDateEnabled) throws PelteRoException;
    /**
     * Takes the caller's PkTransaction and a collection of definitions, with forceIntoHeader as a
     * boolean switch.
     */
    public void fillEmptyHeaderValues(PkTransaction trx, Collection defList, boolean forceIntoHeader) throws PelteRoException;
    public Collection getChargeCommonHeaderList() throws PelteRoException;
    public void addChargeCommonHeader(PkChargeCommonHeader header) throws PelteRoException;
    public boolean isCreditable() throws PelteRoException;
    public boolean hasFreeText() throws PelteRoException;
    /**
     * Errors are kept in two forms: a single string through getErrorText and setErrorText, and a
     * collection through getErrorList, setErrorList and addError.
     */
    public Collection getErrorList() throws PelteRoException;
    public void setErrorList ( Collection value ) throws PelteRoException;
    public void addError( String value ) throws PelteRoException;
    public boolean isCredit() throws PelteRoException;
}
