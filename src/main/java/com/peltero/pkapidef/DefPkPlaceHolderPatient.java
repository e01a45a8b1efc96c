/*
 * Adapts a datamodel PlaceHolderPatient to the PkPlaceHolderPatient API by holding one final
 * reference to it and forwarding each call. Names, ids, flags and PKTimestamp dates pass through
 * unchanged. Accounts, dynamic properties, list types, personnel and nested placeholder patients
 * are converted by DefPkUtil and UtilBase in both directions. Objects and collections handed back
 * are wrapped with the session and access policy this wrapper got from its constructor, the same
 * pair it hands to ObjectBase. Nothing is cached, so each read goes back to the datamodel object
 * at call time.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PlaceHolderPatient;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccount;
import com.peltero.pkapi.PkDynamicProperty;
import com.peltero.pkapi.PkPatientConst;
import com.peltero.pkapi.PkPersonnel;
import com.peltero.pkapi.PkPlaceHolderPatient;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Wraps a datamodel PlaceHolderPatient. Setters call checkWriteAccess before delegating, so a
 * denied caller leaves the patient unchanged; getters read through without a check.
 */
public class DefPkPlaceHolderPatient extends ObjectBase
   implements PkPlaceHolderPatient
{

   //----------- native access to objects ----------------------------------

   final PlaceHolderPatient placeholderpatient;

   
   //----------- native access helpers -------------------------------------

   PlaceHolderPatient fromPk()
   {
      // Package-private, so only code in this package can reach the raw datamodel object through
      // the wrapper. It returns the instance given to the constructor, not a copy.
      return placeholderpatient;
   }


   //----------- protected helpers -----------------------------------------

   protected PKSyncObject getPKSyncObject()
   {
      // Hands ObjectBase the same wrapped instance, typed as PKSyncObject. It is the one object
      // every getter and setter here works on.
      return placeholderpatient;
   }


   //----------- construction & destruction --------------------------------

   
   public DefPkPlaceHolderPatient(PlaceHolderPatient placeholderpatient,
                                  Session asession, PkAccessPolicy policy)
   {
      // The session and policy go to ObjectBase. The asession and policy fields and
      // checkWriteAccess used throughout this class are inherited from there, not declared here.
      super(asession, policy);
      // The reference is final, so one wrapper always stands for the same datamodel patient for
      // its whole life.
      this.placeholderpatient = placeholderpatient;
   }


   //----------- public API access to objects ------------------------------

   
   public Session getSession()
   {
      // Returns the inherited session, the same one passed to every Pk wrapper and collection this
      // class builds.
      return asession;
   }


   
   /**
    * Plain getters such as this one return the datamodel value as is, with no conversion, no cache
    * and no access check, so each call reads the datamodel afresh.
    */
   public long getAdmittingPhysician()
         throws PelteRoException
   {
      long result;

      result = placeholderpatient.getAdmittingPhysician();

      return result;
   }


   
   public PKTimestamp getArriveDate()
         throws PelteRoException
   {
      PKTimestamp result;

      result = placeholderpatient.getArriveDate();

      return result;
   }


   
   public long getAttendingPhysician()
         throws PelteRoException
   {
      long result;

      result = placeholderpatient.getAttendingPhysician();

      return result;
   }


   
   public PKTimestamp getDischargeDate()
         throws PelteRoException
   {
      PKTimestamp result;

      result = placeholderpatient.getDischargeDate();

      return result;
   }


   
   public String getFinancialNumber()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getFinancialNumber();

      return result;
   }


   
   public String getLocation()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getLocation();

      return result;
   }


   
   public String getReasonForVisit()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getReasonForVisit();

      return result;
   }


   
   public long getReferringPhysician()
         throws PelteRoException
   {
      long result;

      result = placeholderpatient.getReferringPhysician();

      return result;
   }


   
   public long getRelationship()
         throws PelteRoException
   {
      long result;

      result = placeholderpatient.getRelationship();

      return result;
   }


   
   public String getInsuranceType()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getInsuranceType();

      return result;
   }
   


   
   public long getUnitId()
      throws PelteRoException
   {
      long result;

      result = placeholderpatient.getUnitId();

      return result;
   }


   
   public void setAdmittingPhysician(long newAdmittingPhysician)
         throws PelteRoException
   {
      // The setters that take plain values pass the argument straight through, so the check is the
      // only step before the delegate call. A new setter should keep the check first, so that
      // nothing reaches the datamodel if checkWriteAccess throws.
      checkWriteAccess();
      placeholderpatient.setAdmittingPhysician(newAdmittingPhysician);
   }


   
   public void setArriveDate(PKTimestamp newArriveDate)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setArriveDate(newArriveDate);
   }


   
   public void setAttendingPhysician(long newAttendingPhysician)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setAttendingPhysician(newAttendingPhysician);
   }


   
   public void setDischargeDate(PKTimestamp newDischargeDate)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setDischargeDate(newDischargeDate);
   }


   
   public void setFinancialNumber(String newFinancialNumber)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setFinancialNumber(newFinancialNumber);
   }


   
   public void setLocation(String newLocation)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setLocation(newLocation);
   }


   
   public void setReasonForVisit(String newReasonForVisit)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setReasonForVisit(newReasonForVisit);
   }

   
   public void setInsuranceType(String it)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setInsuranceType(it);
   }

   public void setReferringPhysician(long newReferringPhysician)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setReferringPhysician(newReferringPhysician);
   }


   
   public void setRelationship(long newRelationship)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setRelationship(newRelationship);
   }


   
   public void setUnitId(long newUnitId)
      throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setUnitId(newUnitId);
   }


   
   /**
    * Takes a plain long rather than a PKTimestamp and goes through setHHArriveDate, a separate
    * path from setArriveDate.
    */
   public void setHHArriveDate(long newArriveDate)
      throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setHHArriveDate(newArriveDate);
   }


   /**
    * Long-valued counterpart to setDischargeDate, stored through setHHDischargeDate.
    */
   public void setHHDischargeDate(long hhDischargeDate)
      throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setHHDischargeDate(hhDischargeDate);
   }


   
   public boolean getImportant()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.getImportant();

      return result;
   }


   
   public void setImportant(boolean important)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setImportant(important);
   }


   
   public String getFirstName()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getFirstName();

      return result;
   }


   
   public String getGender()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getGender();

      return result;
   }


   
   public String getLastName()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getLastName();

      return result;
   }


   
   public String getMedicalRecordNumber()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getMedicalRecordNumber();

      return result;
   }


   
   public String getMiddleName()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getMiddleName();

      return result;
   }


   
   public String getMothersMaidenName()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getMothersMaidenName();

      return result;
   }


   
   public String getPrefix()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getPrefix();

      return result;
   }


   
   public String getRace()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getRace();

      return result;
   }


   
   public String getSocialSecurityNumber()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getSocialSecurityNumber();

      return result;
   }


   
   public String getSuffix()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getSuffix();

      return result;
   }


   
   public void setFirstName(String newFirstName)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setFirstName(newFirstName);
   }


   
   public void setGender(String newGender)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setGender(newGender);
   }


   
   /**
    * The hidden state has three entry points that this wrapper keeps separate: setHidden,
    * getHidden and isHiddenSet. None is computed from another here; each is a direct datamodel
    * call.
    */
   public void setHidden(boolean newHidden)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setHidden(newHidden);
   }


   
   public void setLastName(String newLastName)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setLastName(newLastName);
   }


   
   public void setMiddleName(String newMiddleName)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setMiddleName(newMiddleName);
   }


   
   public void setMothersMaidenName(String newMothersMaidenName)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setMothersMaidenName(newMothersMaidenName);
   }


   
   public void setPrefix(String newPrefix)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setPrefix(newPrefix);
   }


   
   public void setRace(String newRace)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setRace(newRace);
   }


   
   public void setSocialSecurityNumber(String newSocialSecurityNumber)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setSocialSecurityNumber(newSocialSecurityNumber);
   }


   
   public void setSuffix(String newSuffix)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setSuffix(newSuffix);
   }


   
   public PKTimestamp getBirthDate()
         throws PelteRoException
   {
      PKTimestamp result;

      result = placeholderpatient.getBirthDate();

      return result;
   }


   
   public boolean getHidden()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.getHidden();

      return result;
   }


   
   public PkPatientConst.ListType getListType()
         throws PelteRoException
   {
      PkPatientConst.ListType result;

      // The datamodel list type is mapped to the API enum; setListType maps it back with
      // UtilBase.fromListType.
      result = UtilBase.toPkListType(placeholderpatient.getListType());

      return result;
   }


   
   /**
    * The list-type queries isHUPL, isHUPLOrPlaceHolder, isHPL and isNotPlaceHolder are each a
    * direct datamodel call, made without any access check. None of them is derived from
    * getListType in this class.
    */
   public boolean isHUPL()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.isHUPL();

      return result;
   }


   
   public boolean isHUPLOrPlaceHolder()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.isHUPLOrPlaceHolder();

      return result;
   }


   
   public boolean isHPL()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.isHPL();

      return result;
   }


   
   public boolean isNotPlaceHolder()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.isNotPlaceHolder();

      return result;
   }


   
   public void setBirthDate(PKTimestamp newBirthDate)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setBirthDate(newBirthDate);
   }


   
   public void setListType(PkPatientConst.ListType l)
         throws PelteRoException
   {
      checkWriteAccess();
      // Here the API enum is mapped back to the datamodel value only after the check. A mapping
      // failure can therefore come only from a caller who passed the check, unlike in
      // setAccountList.
      placeholderpatient.setListType(UtilBase.fromListType(l));
   }


   
   public String getExtra()
         throws PelteRoException
   {
      String result;

      result = placeholderpatient.getExtra();

      return result;
   }


   
   public void setDynamicProperty(PkDynamicProperty dynamicProp)
         throws PelteRoException
   {
      checkWriteAccess();
      // The dynamic property is unwrapped inside the delegate call's argument list, which is
      // evaluated after checkWriteAccess returns. setDynamicPropertyList, by contrast, converts
      // before checking.
      placeholderpatient.setDynamicProperty(DefPkUtil.fromPkDynamicProperty(dynamicProp));
   }


   
   public void setExtra(String newExtra)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setExtra(newExtra);
   }


   
   public void setMedicalRecordNumber(String newMedicalRecordNumber)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setMedicalRecordNumber(newMedicalRecordNumber);
   }


   
   public Collection getAccountList()
         throws PelteRoException
   {
      Collection result;

      // Not cached here: each call converts the current account list into Pk wrappers bound to
      // this session and policy.
      result = UtilBase.toPkCollection(placeholderpatient.getAccountList(),
                              asession, policy);

      return result;
   }


   
   public void setAccountList(Collection accountList)
         throws PelteRoException
   {
      AccountList accountListDef;

      // The list is converted before the access check, so a conversion failure is raised even for
      // a denied caller; the patient changes only once the check passes.
      accountListDef = DefPkUtil.toAccountList(accountList);
      checkWriteAccess();
      placeholderpatient.setAccountList(accountListDef);
   }


   
   public void addAccount(PkAccount account)
         throws PelteRoException
   {
      // As with the setters, the access policy gates adding an account.
      checkWriteAccess();
      // The account is unwrapped to its datamodel form only after the check. The patient's account
      // list changes through the datamodel's addAccount, not through any collection held by this
      // wrapper.
      placeholderpatient.addAccount(DefPkUtil.fromPkAccount(account));
   }


   
   public PkAccount getCurrentAccount()
         throws PelteRoException
   {
      PkAccount result;

      // Each call builds a new Pk wrapper around the datamodel's current account, bound to this
      // wrapper's session and policy. A caller therefore gets a separate wrapper object on every
      // call, even when the account is the same.
      result = DefPkUtil.toPkAccount(placeholderpatient.getCurrentAccount(),
                           asession, policy);

      return result;
   }


   
   public void setCurrentAccountId(long newCurrentAccountId)
         throws PelteRoException
   {
      checkWriteAccess();
      // Only the id is forwarded. This wrapper does not check it against the account list;
      // getCurrentAccount reads whatever account the datamodel then reports.
      placeholderpatient.setCurrentAccountId(newCurrentAccountId);
   }


   
   public long getCategoryId()
         throws PelteRoException
   {
      long result;

      result = placeholderpatient.getCategoryId();

      return result;
   }


   
   public void setCategoryId(long newCategoryId)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setCategoryId(newCategoryId);
   }


   
   public Collection getDynamicPropertyList()
         throws PelteRoException
   {
      Collection result;

      // As with getAccountList, each call converts the datamodel's current list into a new Pk
      // collection. Replacing the list goes through setDynamicPropertyList, which is
      // access-checked.
      result = UtilBase.toPkCollection(placeholderpatient.getDynamicPropertyList(),
                              asession, policy);

      return result;
   }


   
   public void setDynamicPropertyList(Collection newDynamicProps)
         throws PelteRoException
   {
      DynamicPropertyList dynamicPropertyListDef;

      // As with the account list, the conversion runs first and the patient is modified only after
      // checkWriteAccess returns.
      dynamicPropertyListDef = DefPkUtil.toDynamicPropertyList(newDynamicProps);
      checkWriteAccess();
      placeholderpatient.setDynamicPropertyList(dynamicPropertyListDef);
   }


   
   public void calculateCurrentAccountId(PkPersonnel prsnl)
         throws PelteRoException
   {
      // No write-access check is made here; the session log is passed so the calculation
      // logs through this session.
      placeholderpatient.calculateCurrentAccountId(asession.getLog(), DefPkUtil.fromPkPersonnel(prsnl));
   }


   
   /**
    * getPlaceHolder and isPlaceHolder are two separate datamodel calls. This wrapper forwards each
    * one as is and does not define either in terms of the other.
    */
   public boolean getPlaceHolder()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.getPlaceHolder();

      return result;
   }


   
   public PkPlaceHolderPatient getPlaceHolderPatient()
         throws PelteRoException
   {
      PkPlaceHolderPatient result;

      // The nested placeholder patient is wrapped with the same session and policy, so its setters
      // are checked against the same policy.
      result = DefPkUtil.toPkPlaceHolderPatient(placeholderpatient.getPlaceHolderPatient(),
                                      asession, policy);

      return result;
   }


   
   public void setPlaceHolderPatient(PkPlaceHolderPatient php)
         throws PelteRoException
   {
      checkWriteAccess();
      // The argument is unwrapped to its datamodel form only after the check.
      // getPlaceHolderPatient wraps whatever the datamodel then returns, with this session and
      // policy.
      placeholderpatient.setPlaceHolderPatient(DefPkUtil.fromPkPlaceHolderPatient(php));
   }


   
   public boolean isPlaceHolder()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.isPlaceHolder();

      return result;
   }


   
   public boolean isHiddenSet()
         throws PelteRoException
   {
      boolean result;

      result = placeholderpatient.isHiddenSet();

      return result;
   }


   
   /**
    * Long-valued counterpart to setBirthDate, stored through setHHBirthDate.
    */
   public void setHHBirthDate(long hhdate)
         throws PelteRoException
   {
      checkWriteAccess();
      placeholderpatient.setHHBirthDate(hhdate);
   }


   
   public void setPlaceHolder(boolean newPlaceHolder)
         throws PelteRoException
   {
      checkWriteAccess();
      // Like the other boolean setters, it forwards the flag only after the write check succeeds.
      // getPlaceHolder and isPlaceHolder read the datamodel directly and are not touched here.
      placeholderpatient.setPlaceHolder(newPlaceHolder);
   }

}
