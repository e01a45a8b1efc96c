/*
 * Adapts a datamodel Account to the PkAccount interface. The account is kept in a final field, and
 * the session and access policy are kept in ObjectBase. Reads pass straight through to the
 * account, except where a datamodel value has to become an API object: personnel, dynamic
 * properties and collections are wrapped through DefPkUtil or UtilBase with this wrapper's session
 * and policy. Each setter calls checkWriteAccess before it touches the account, and API arguments
 * are unwrapped back to datamodel objects on the way in. Changes land on the Account reference
 * itself, so any other holder of that same reference sees them.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkAccount;

/**
 * Holds no state of its own beyond the account reference; DefPkAccountAccess.createAccount builds
 * one around a fresh Account for a given id.
 */
public class DefPkAccount extends ObjectBase implements PkAccount
{
    /**
     * The one datamodel object that every getter reads and every setter writes; because it is
     * final, a wrapper stays bound to a single account for its whole life.
     */
    final Account account;

    public DefPkAccount( Account account, Session asession, PkAccessPolicy policy )
    {
        // ObjectBase keeps the session and policy, which the methods below read back as asession
        // and policy when they wrap results.
        super( asession, policy);
        this.account = account;
    }

    /**
     * Package-private unwrap, so code in this package can reach the datamodel Account directly;
     * changes made through that reference skip checkWriteAccess.
     */
    Account fromPk()
    {
        return account;
    }

    /**
     * Supplies the wrapped account as this object's PKSyncObject; Account is a PKSyncObject
     * subtype, so it is returned as is.
     */
    protected PKSyncObject getPKSyncObject()
    {
        return account;
    }

    // Getters

    public com.peltero.central.Session getSession()
    {
        // Returns the session handed to the constructor, which is the same session used to wrap
        // every API object this class returns.
        return asession;
    }

    public com.peltero.utils.PKTimestamp getInjuryDate()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.utils.PKTimestamp result;
        // Plain getters like this one return the account's value unchanged, and any
        // PelteRoException comes from the Account call itself.
        result = account.getInjuryDate();

        return result;
    }

    public java.lang.String getReferralCode()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getReferralCode();

        return result;
    }

    public boolean getImportant()
        throws com.peltero.central.PelteRoException
    {
        boolean result;
        result = account.getImportant();

        return result;
    }

    public boolean getManuallyRemoved()
        throws com.peltero.central.PelteRoException
    {
        boolean result;
        result = account.getManuallyRemoved();

        return result;
    }

    public long getPersonnel(long personnelTypeId)
        throws com.peltero.central.PelteRoException
    {
        long result;
        // The type id is passed through unchanged, so which personnel a given id selects, and what
        // comes back when none matches, are decided entirely by Account.getPersonnel.
        result = account.getPersonnel(personnelTypeId);

        return result;
    }

    public java.lang.String getFinancialNumber()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getFinancialNumber();

        return result;
    }

    public long getPatientId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = account.getPatientId();

        return result;
    }

    public java.lang.String getReasonForVisit()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getReasonForVisit();

        return result;
    }

    public java.lang.String getVisitNumber()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getVisitNumber();

        return result;
    }

    public com.peltero.utils.PKTimestamp getArriveDate()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.utils.PKTimestamp result;
        result = account.getArriveDate();

        return result;
    }

    public com.peltero.utils.PKTimestamp getDischargeDate()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.utils.PKTimestamp result;
        result = account.getDischargeDate();

        return result;
    }

    public boolean isDischarged()
        throws com.peltero.central.PelteRoException
    {
        boolean result;
        // Returned as the account reports it; this wrapper does not derive it from
        // getDischargeDate.
        result = account.isDischarged();

        return result;
    }

    public java.lang.String getExtra()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getExtra();

        return result;
    }

    public com.peltero.pkapi.PkDynamicProperty getMedicalService(com.peltero.pkapi.PkContext context)
        throws com.peltero.central.PelteRoException
    {
        com.peltero.pkapi.PkDynamicProperty result;
        // The API context is unwrapped with fromPkContext and passed to the account together with
        // the session, and the datamodel result is then wrapped as a PkDynamicProperty under this
        // wrapper's session and policy.
        result = com.peltero.pkapidef.DefPkUtil.toPkDynamicProperty(account.getMedicalService(asession, com.peltero.pkapidef.DefPkUtil.fromPkContext(context)), asession, policy);

        return result;
    }

    public com.peltero.pkapi.PkDynamicProperty getFinancialClass(com.peltero.pkapi.PkContext context)
        throws com.peltero.central.PelteRoException
    {
        com.peltero.pkapi.PkDynamicProperty result;
        // Follows the same unwrap, call and wrap path as getMedicalService, here for the financial
        // class property.
        result = com.peltero.pkapidef.DefPkUtil.toPkDynamicProperty(account.getFinancialClass(asession, com.peltero.pkapidef.DefPkUtil.fromPkContext(context)), asession, policy);

        return result;
    }

    public long getAdmittingPrsnlId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = account.getAdmittingPrsnlId();

        return result;
    }

    public long getAttendingPrsnlId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = account.getAttendingPrsnlId();

        return result;
    }

    public java.lang.String getLocation()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getLocation();

        return result;
    }

    public long getNurseUnitId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = account.getNurseUnitId();

        return result;
    }

    public java.lang.String getAdmittingPrsnlName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getAdmittingPrsnlName();

        return result;
    }

    public com.peltero.pkapi.PkPersonnel getAdmittingPrsnl()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.pkapi.PkPersonnel result;
        // Wraps the datamodel personnel with DefPkUtil.toPkPersonnel, so the caller gets an API
        // object built with the same session and policy; getAttendingPrsnl and getReferringPrsnl
        // take the same path.
        result = com.peltero.pkapidef.DefPkUtil.toPkPersonnel(account.getAdmittingPrsnl(), asession, policy);

        return result;
    }

    public java.lang.String getAttendingPrsnlName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getAttendingPrsnlName();

        return result;
    }

    public com.peltero.pkapi.PkPersonnel getAttendingPrsnl()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.pkapi.PkPersonnel result;
        result = com.peltero.pkapidef.DefPkUtil.toPkPersonnel(account.getAttendingPrsnl(), asession, policy);

        return result;
    }

    public long getReferringPrsnlId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = account.getReferringPrsnlId();

        return result;
    }

    public java.lang.String getReferringPrsnlName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getReferringPrsnlName();

        return result;
    }

    public com.peltero.pkapi.PkPersonnel getReferringPrsnl()
        throws com.peltero.central.PelteRoException
    {
        com.peltero.pkapi.PkPersonnel result;
        result = com.peltero.pkapidef.DefPkUtil.toPkPersonnel(account.getReferringPrsnl(), asession, policy);

        return result;
    }

    public java.util.Collection getAccountPrsnlRelationships()
        throws com.peltero.central.PelteRoException
    {
        java.util.Collection result;
        // Passes the account's relationship collection through UtilBase.toPkCollection, which also
        // receives this wrapper's session and policy for the API objects it returns.
        result = com.peltero.pkapidef.UtilBase.toPkCollection(account.getAccountPrsnlRelationships(), asession, policy);

        return result;
    }

    public java.util.Collection getDynamicProperties()
        throws com.peltero.central.PelteRoException
    {
        java.util.Collection result;
        // Uses the same conversion as getAccountPrsnlRelationships; setDynamicPropertyList goes
        // the other way, from API collection to datamodel list.
        result = com.peltero.pkapidef.UtilBase.toPkCollection(account.getDynamicProperties(), asession, policy);

        return result;
    }

    public boolean isUserRelationship(com.peltero.pkapi.PkUser prsnl)
        throws com.peltero.central.PelteRoException
    {
        boolean result;
        // The API user is unwrapped with fromPkUser before the account's own check runs; this
        // wrapper adds no logic of its own.
        result = account.isUserRelationship(com.peltero.pkapidef.DefPkUtil.fromPkUser(prsnl));

        return result;
    }

    public int getInsuranceType()
        throws com.peltero.central.PelteRoException
    {
        int result;
        // The int code is returned as is; getInsuranceDisplay reads the account's separate display
        // value.
        result = account.getInsuranceType();

        return result;
    }

    public java.lang.String getInsuranceDisplay()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getInsuranceDisplay();

        return result;
    }

    public long[] getDynamicPropertyIds()
        throws com.peltero.central.PelteRoException
    {
        long[] result;
        // The array comes straight from the account with no conversion, unlike
        // getDynamicProperties, which wraps whole objects.
        result = account.getDynamicPropertyIds();

        return result;
    }

    public boolean matchesCriteria(com.peltero.pkapi.PkUser user,com.peltero.pkapi.PkPlDataFilter filter)
        throws com.peltero.central.PelteRoException
    {
        boolean result;
        // Both arguments are unwrapped to datamodel types, so the matching rules live entirely in
        // Account.matchesCriteria.
        result = account.matchesCriteria(com.peltero.pkapidef.DefPkUtil.fromPkUser(user),com.peltero.pkapidef.DefPkUtil.fromPkPlDataFilter(filter));

        return result;
    }

    public long getOtherPrsnlId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = account.getOtherPrsnlId();

        return result;
    }

    public java.lang.String getOtherPrsnlName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getOtherPrsnlName();

        return result;
    }

    public long getFamilyPrsnlId()
        throws com.peltero.central.PelteRoException
    {
        long result;
        result = account.getFamilyPrsnlId();

        return result;
    }

    public java.lang.String getFamilyPrsnlName()
        throws com.peltero.central.PelteRoException
    {
        java.lang.String result;
        result = account.getFamilyPrsnlName();

        return result;
    }



    // Setters

    public void setImportant(boolean important)
        throws com.peltero.central.PelteRoException
    {
        // checkWriteAccess runs before the account is changed, so if it throws, the account is
        // left as it was; every setter and add method below keeps this order.
        checkWriteAccess();
        account.setImportant(important);
    }

    public void setManuallyRemoved(boolean manuallyRemoved)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Each plain setter passes its value through without validation; any range or null rules
        // are up to Account.
        account.setManuallyRemoved(manuallyRemoved);
    }

    public void setFinancialNumber(java.lang.String newFinancialNumber)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setFinancialNumber(newFinancialNumber);
    }

    public void setPatientId(long newPatientId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setPatientId(newPatientId);
    }

    public void setReasonForVisit(java.lang.String newReasonForVisit)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setReasonForVisit(newReasonForVisit);
    }

    public void setVisitNumber(java.lang.String newVisitNumber)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setVisitNumber(newVisitNumber);
    }

    public void setArriveDate(com.peltero.utils.PKTimestamp newArriveDate)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setArriveDate(newArriveDate);
    }

    public void setDischargeDate(com.peltero.utils.PKTimestamp newDischargeDate)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setDischargeDate(newDischargeDate);
    }

    public void setExtra(java.lang.String newExtra)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setExtra(newExtra);
    }

    public void setAdmittingPrsnlId(long newAdmittingPrsnlId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setAdmittingPrsnlId(newAdmittingPrsnlId);
    }

    public void setAttendingPrsnlId(long newAttendingPrsnlId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setAttendingPrsnlId(newAttendingPrsnlId);
    }

    public void setLocation(java.lang.String newLocation)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setLocation(newLocation);
    }

    public void setNurseUnitId(long newNurseUnitId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setNurseUnitId(newNurseUnitId);
    }

    public void setReferringPrsnlId(long newReferringPrsnlId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setReferringPrsnlId(newReferringPrsnlId);
    }

    public void setAccountPrsnlRelationshipList(java.util.Collection reltns)
        throws com.peltero.central.PelteRoException
    {
        // The collection is converted to a datamodel AccountPrsnlRelationshipList before the write
        // check, so a conversion error surfaces even when the caller lacks write access; the
        // account itself is changed only after the check.
        com.peltero.datamodel.AccountPrsnlRelationshipList relationshipList = com.peltero.pkapidef.DefPkUtil.toAccountPrsnlRelationshipList(reltns);

        checkWriteAccess();
        account.setAccountPrsnlRelationshipList(relationshipList);
    }

    public void setDynamicPropertyList(java.util.Collection newDynamicProps)
        throws com.peltero.central.PelteRoException
    {
        // Uses the same order as setAccountPrsnlRelationshipList: conversion first, then the
        // access check, then the write to the account.
        com.peltero.datamodel.DynamicPropertyList dynamicPropList = com.peltero.pkapidef.DefPkUtil.toDynamicPropertyList(newDynamicProps);

        checkWriteAccess();
        account.setDynamicPropertyList(dynamicPropList);
    }

    public void setInsuranceType(int newInsuranceType)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setInsuranceType(newInsuranceType);
    }

    public void setInsuranceDisplay(java.lang.String display)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setInsuranceDisplay(display);
    }

    public void setDynamicProperty(com.peltero.pkapi.PkDynamicProperty dynamicProp)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Unwraps a single API property with fromPkDynamicProperty and hands the account that one
        // property, rather than a whole list as setDynamicPropertyList does.
        account.setDynamicProperty(com.peltero.pkapidef.DefPkUtil.fromPkDynamicProperty(dynamicProp));
    }

    // Relationships are added after a write access check
    public void addAccountPrsnlRelationship(com.peltero.pkapi.PkAccountPrsnlRelationship relationship)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.addAccountPrsnlRelationship(com.peltero.pkapidef.DefPkUtil.fromPkAccountPrsnlRelationship(relationship));
    }

    public void addAccountPrsnlRelationshipGenId(com.peltero.pkapi.PkAccountPrsnlRelationship rel)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Differs from addAccountPrsnlRelationship only in calling the GenId variant on the
        // account and passing the session's log along with the unwrapped relationship.
        account.addAccountPrsnlRelationshipGenId(asession.getLog(), com.peltero.pkapidef.DefPkUtil.fromPkAccountPrsnlRelationship(rel));
    }

    public void setAdmittingPrsnlName(java.lang.String name)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setAdmittingPrsnlName(name);
    }

    public void setAdmittingPrsnl(com.peltero.pkapi.PkPersonnel admit)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // The API personnel is unwrapped with fromPkPersonnel before it is passed to the account;
        // the attending and referring setters below work the same way.
        account.setAdmittingPrsnl(com.peltero.pkapidef.DefPkUtil.fromPkPersonnel(admit));
    }

    public void setAttendingPrsnlName(java.lang.String name)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setAttendingPrsnlName(name);
    }

    public void setAttendingPrsnl(com.peltero.pkapi.PkPersonnel attend)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setAttendingPrsnl(com.peltero.pkapidef.DefPkUtil.fromPkPersonnel(attend));
    }

    public void setReferringPrsnlName(java.lang.String refername)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setReferringPrsnlName(refername);
    }

    public void setReferringPrsnl(com.peltero.pkapi.PkPersonnel refer)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setReferringPrsnl(com.peltero.pkapidef.DefPkUtil.fromPkPersonnel(refer));
    }

    public void setOtherPrsnlTypeId(long newOtherPrsnlIdId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Write check, then a pass-through of the long value, as in the other plain setters.
        account.setOtherPrsnlTypeId(newOtherPrsnlIdId);
    }

    public void setOtherPrsnlName(java.lang.String refername)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setOtherPrsnlName(refername);
    }

    public void setFamilyPrsnlTypeId(long newFamilyPrsnlIdId)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        account.setFamilyPrsnlTypeId(newFamilyPrsnlIdId);
    }

    public void setFamilyPrsnlName(java.lang.String refername)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        // Like every setter here, it stores nothing in the wrapper, so all account state stays in
        // the Account object.
        account.setFamilyPrsnlName(refername);
    }

}
