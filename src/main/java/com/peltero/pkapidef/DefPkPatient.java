/*
 * Adapts a data-model Patient to the PkPatient interface, keeping the session and access policy
 * held by ObjectBase alongside it. Reads ask the patient directly. Reads that return accounts,
 * property lists or the placeholder patient wrap them through UtilBase or DefPkUtil with this
 * object's session and policy. Writes call checkWriteAccess, convert any Pk-typed argument to its
 * data-model form, and then hand it to the patient. The wrapped patient is the only state this
 * class adds, and all of its accessors share it.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccount;
import com.peltero.pkapi.PkPatient;
import com.peltero.pkapi.PkPatientConst;
import com.peltero.pkapi.PkPlaceHolderPatient;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Wraps a data-model Patient. Getters read straight through. Every setter calls checkWriteAccess
 * before changing anything, so a denied write leaves the patient untouched.
 */
public class DefPkPatient extends ObjectBase implements PkPatient {

    /**
     * The one Patient every accessor reads and writes. Because it is final, a wrapper stays bound
     * to the same patient for its whole life.
     */
    final Patient patient;

    /**
     * The session and policy go to ObjectBase. This class later reads them back as asession and
     * policy to wrap the accounts, collections and placeholder it returns.
     */
    public DefPkPatient(Patient patient, Session asession, PkAccessPolicy policy) {
        super(asession, policy);

        this.patient = patient;
    }

    /**
     * Returns the wrapped Patient itself, not a copy. Changes made through it do not pass through
     * checkWriteAccess.
     */
    Patient fromPk() {
        return patient;
    }

    /**
     * Hands the wrapped patient to ObjectBase as its sync object.
     */
    protected PKSyncObject getPKSyncObject() {
        return patient;
    }

    /**
     * Returns the same session that was given at construction and that is used to wrap returned
     * objects.
     */
    public Session getSession() {
        return asession;
    }


    public boolean getImportant () throws PelteRoException {
        boolean important = patient.getImportant();
        
        return important;
    }

    public void setImportant (boolean important) throws PelteRoException {
        // The access check runs first, so the field changes only after the check passes.
        checkWriteAccess();
        patient.setImportant(important);
    }

    public String getFirstName () throws PelteRoException {
        String firstName = patient.getFirstName();
        
        return firstName;
    }

    public String getGender () throws PelteRoException {
        String gender = patient.getGender();
        
        return gender;
    }

    public String getLastName () throws PelteRoException {
        String lastName = patient.getLastName();
        
        return lastName;
    }

    public String getMedicalRecordNumber () throws PelteRoException {
        String medicalRecordNumber = patient.getMedicalRecordNumber();
        
        return medicalRecordNumber;
    }

    public String getMiddleName () throws PelteRoException {
        String middleName = patient.getMiddleName();
        
        return middleName;
    }

    public String getMothersMaidenName () throws PelteRoException {
        String mothersMaidenName = patient.getMothersMaidenName();
        
        return mothersMaidenName;
    }

    public String getPrefix () throws PelteRoException {
        String prefix = patient.getPrefix();
        
        return prefix;
    }

    public String getRace () throws PelteRoException {
        String race = patient.getRace();
        
        return race;
    }

    /**
     * Reads like this one run no access check, and the stored value is returned unchanged.
     */
    public String getSocialSecurityNumber () throws PelteRoException {
        String socialSecurityNumber = patient.getSocialSecurityNumber();
        
        return socialSecurityNumber;
    }

    public String getSuffix () throws PelteRoException {
        String suffix = patient.getSuffix();
        
        return suffix;
    }

    /**
     * Each plain String setter follows the same order: check access, then pass the argument to the
     * patient unchanged, with no conversion or validation here.
     */
    public void setFirstName (String newFirstName) throws PelteRoException {
        checkWriteAccess();
        patient.setFirstName(newFirstName);
    }

    public void setGender (String newGender) throws PelteRoException {
        checkWriteAccess();
        patient.setGender(newGender);
    }

    /**
     * The hidden flag is written through this setter. getHidden and isHiddenSet read it back
     * through two separate Patient methods.
     */
    public void setHidden (boolean newHidden) throws PelteRoException {
        checkWriteAccess();
        patient.setHidden(newHidden);
    }

    public void setLastName (String newLastName) throws PelteRoException {
        checkWriteAccess();
        patient.setLastName(newLastName);
    }

    public void setMiddleName (String newMiddleName) throws PelteRoException {
        checkWriteAccess();
        patient.setMiddleName(newMiddleName);
    }

    public void setMothersMaidenName (String newMothersMaidenName) throws PelteRoException {
        checkWriteAccess();
        patient.setMothersMaidenName(newMothersMaidenName);
    }

    public void setPrefix (String newPrefix) throws PelteRoException {
        checkWriteAccess();
        patient.setPrefix(newPrefix);
    }

    public void setRace (String newRace) throws PelteRoException {
        checkWriteAccess();
        patient.setRace(newRace);
    }

    public void setSocialSecurityNumber (String newSocialSecurityNumber) throws PelteRoException {
        checkWriteAccess();
        patient.setSocialSecurityNumber(newSocialSecurityNumber);
    }

    public void setSuffix (String newSuffix) throws PelteRoException {
        checkWriteAccess();
        patient.setSuffix(newSuffix);
    }

    /**
     * The timestamp object held by the patient is returned directly. This method makes no copy of
     * it.
     */
    public com.peltero.utils.PKTimestamp getBirthDate () throws PelteRoException {
        PKTimestamp birthDate = patient.getBirthDate();
        
        return birthDate;
    }

    public boolean getHidden () throws PelteRoException {
        boolean hidden = patient.getHidden();
        
        return hidden;
    }

    public com.peltero.pkapi.PkPatientConst.ListType getListType () throws PelteRoException {
        // The data-model list type is converted to the Pk enum on every read.
        PkPatientConst.ListType listType = UtilBase.toPkListType(patient.getListType());
        
        return listType;
    }

    /**
     * These flag reads, from isHUPL through isNotPlaceHolder, each return one Patient answer
     * unchanged, without an access check.
     */
    public boolean isHUPL () throws PelteRoException {
        boolean hupl = patient.isHUPL();
        
        return hupl;
    }

    public boolean isHUPLOrPlaceHolder () throws PelteRoException {
        boolean huplOrPlaceHolder = patient.isHUPLOrPlaceHolder();
        
        return huplOrPlaceHolder;
    }

    public boolean isHPL () throws PelteRoException {
        boolean hpl = patient.isHPL();
        
        return hpl;
    }

    public boolean isNotPlaceHolder () throws PelteRoException {
        boolean notPlaceHolder = patient.isNotPlaceHolder();
        
        return notPlaceHolder;
    }

    /**
     * Stores the timestamp object as given. setHHBirthDate is a separate setter that takes a long
     * value instead.
     */
    public void setBirthDate (com.peltero.utils.PKTimestamp newBirthDate) throws PelteRoException {
        checkWriteAccess();
        patient.setBirthDate(newBirthDate);
    }

    public void setListType (com.peltero.pkapi.PkPatientConst.ListType l) throws PelteRoException {
        checkWriteAccess();
        // Converted back from the Pk enum with UtilBase.fromListType before it is stored.
        patient.setListType(UtilBase.fromListType(l));
    }

    public String getExtra () throws PelteRoException {
        String extra = patient.getExtra();
        
        return extra;
    }

    /**
     * The conversion sits inside the call after the check, so a denied write never converts the
     * property. If the conversion throws, the patient's setter is never reached.
     */
    public void setDynamicProperty (com.peltero.pkapi.PkDynamicProperty dynamicProp) throws PelteRoException {
        checkWriteAccess();
        patient.setDynamicProperty(DefPkUtil.fromPkDynamicProperty(dynamicProp));
    }

    public void setExtra (String newExtra) throws PelteRoException {
        checkWriteAccess();
        patient.setExtra(newExtra);
    }

    public void setMedicalRecordNumber (String newMedicalRecordNumber) throws PelteRoException {
        checkWriteAccess();
        patient.setMedicalRecordNumber(newMedicalRecordNumber);
    }

    public Collection getAccountList () throws PelteRoException {
        // Each call wraps the accounts in a new Pk collection with this object's session and
        // policy.
        Collection accountList = UtilBase.toPkCollection(patient.getAccountList(), asession, policy);
        
        return accountList;
    }

    public void setAccountList (Collection accountList) throws PelteRoException {
        // The conversion happens before the access check. If the check fails, the converted list
        // is discarded and the patient keeps its old accounts.
        AccountList dataAccountList = DefPkUtil.toAccountList(accountList);
        
        checkWriteAccess();
        patient.setAccountList(dataAccountList);
    }

    /**
     * Unlike setAccountList, the account is converted only after the check passes. A single
     * account is added through the patient rather than the list being replaced.
     */
    public void addAccount (com.peltero.pkapi.PkAccount account) throws PelteRoException {
        checkWriteAccess();
        patient.addAccount(DefPkUtil.fromPkAccount(account));
    }

    public com.peltero.pkapi.PkAccount getCurrentAccount () throws PelteRoException {
        // The current account is wrapped with the same session and policy as this patient.
        PkAccount currentAccount = DefPkUtil.toPkAccount(patient.getCurrentAccount(), asession, policy);
        
        return currentAccount;
    }

    /**
     * Only the id is passed on. getCurrentAccount later reads the account back from the patient
     * and wraps it.
     */
    public void setCurrentAccountId (final long newCurrentAccountId) throws PelteRoException {
        checkWriteAccess();
        patient.setCurrentAccountId(newCurrentAccountId);
    }

    /**
     * The category id is a plain long read from the patient with no conversion.
     */
    public long getCategoryId () throws PelteRoException {
        long categoryId = patient.getCategoryId();
        
        return categoryId;
    }

    public void setCategoryId (long newCategoryId) throws PelteRoException {
        checkWriteAccess();
        patient.setCategoryId(newCategoryId);
    }

    /**
     * A new Pk collection is built from the patient's list on every call, using this object's
     * session and policy, the same way as getAccountList.
     */
    public Collection getDynamicPropertyList () throws PelteRoException {
        Collection dynamicPropertyList = UtilBase.toPkCollection(patient.getDynamicPropertyList(), asession, policy);
        
        return dynamicPropertyList;
    }

    public void setDynamicPropertyList (Collection newDynamicProps) throws PelteRoException {
        // As with the account list, the conversion runs before the access check, and the patient
        // changes only after the check passes.
        DynamicPropertyList dynamicProps = DefPkUtil.toDynamicPropertyList(newDynamicProps);
        
        checkWriteAccess();
        patient.setDynamicPropertyList(dynamicProps);
    }

    /**
     * The personnel argument is converted to its data-model form with DefPkUtil.fromPkPersonnel
     * before the patient works out the current account.
     */
    public void calculateCurrentAccountId (com.peltero.pkapi.PkPersonnel prsnl) throws PelteRoException {
        // The session's log is passed along so the data model can use it while it calculates the
        // current account.
        patient.calculateCurrentAccountId(asession.getLog(), DefPkUtil.fromPkPersonnel(prsnl));
    }

    /**
     * getPlaceHolder and isPlaceHolder read two different Patient methods. This class does not
     * relate their results.
     */
    public boolean getPlaceHolder () throws PelteRoException {
        boolean placeHolder = patient.getPlaceHolder();
        
        return placeHolder;
    }

    public com.peltero.pkapi.PkPlaceHolderPatient getPlaceHolderPatient () throws PelteRoException {
        // The placeholder patient is wrapped on each call with this object's session and policy.
        PkPlaceHolderPatient placeHolderPatient = DefPkUtil.toPkPlaceHolderPatient(patient.getPlaceHolderPatient(), asession, policy);
        
        return placeHolderPatient;
    }

    /**
     * The check comes first, so the placeholder is converted with
     * DefPkUtil.fromPkPlaceHolderPatient only when the write is allowed.
     */
    public void setPlaceHolderPatient (com.peltero.pkapi.PkPlaceHolderPatient php) throws PelteRoException {
        checkWriteAccess();
        patient.setPlaceHolderPatient(DefPkUtil.fromPkPlaceHolderPatient(php));
    }

    public boolean isPlaceHolder () throws PelteRoException {
        boolean isPlaceHolder = patient.isPlaceHolder();
        
        return isPlaceHolder;
    }

    public boolean isHiddenSet () throws PelteRoException {
        boolean hiddenSet = patient.isHiddenSet();
        
        return hiddenSet;
    }

    /**
     * The long is passed to the patient unchanged. No PKTimestamp is built here, unlike the value
     * that setBirthDate takes.
     */
    public void setHHBirthDate (long hhdate) throws PelteRoException {
        checkWriteAccess();
        patient.setHHBirthDate(hhdate);
    }

    /**
     * Sets the flag read back by getPlaceHolder. The check runs before the patient is changed.
     */
    public void setPlaceHolder (boolean newPlaceHolder) throws PelteRoException {
        checkWriteAccess();
        patient.setPlaceHolder(newPlaceHolder);
    }


}
