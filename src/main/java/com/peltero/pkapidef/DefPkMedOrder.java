package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.FieldInstanceList;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkFieldInstance;
import com.peltero.pkapi.PkMedOrder;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Pk API wrapper around one MedOrder. Getters read straight through the order, and setters call
 * checkWriteAccess before changing it. Reference data values and field lists are converted between
 * Pk and storage forms at this boundary.
 */
public class DefPkMedOrder extends ObjectBase implements PkMedOrder
{
    final MedOrder medorder;

    public DefPkMedOrder(MedOrder medorder, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.medorder = medorder;
    }

    /**
     * Package-private way back to the wrapped MedOrder, for conversion code in this package.
     */
    MedOrder fromPk()
    {
        return medorder;
    }

    /*
     * Return underlying PKSyncObject
     */
    protected PKSyncObject getPKSyncObject()
    {
        // Same object as fromPk, exposed through the sync object hook of ObjectBase.
        return medorder;
    }

    /**
     * Returns the session context this API object was retrieved
     * through.
     * 
     * @return the session context.
     */
    public Session getSession()
    {
        return asession;
    }

    /**
     * Set medication order as important.
     * 
     * @param important
     *          sets the medication order as important.
     * @throws PelteRoException
     *          Base exception type for all PK general exceptions.
     */
    public void setImportant(boolean important) throws PelteRoException
    {
        // Write access is checked before the flag changes, so if the check throws the order keeps
        // its previous value.
        checkWriteAccess();

        medorder.setImportant(important);
    }

    /**
     * returns whether the medication order is important.
     * 
     * @throws PelteRoException
     *          Base exception type for all PK general exceptions.
     */
    public boolean getImportant() throws PelteRoException
    {
        boolean result = medorder.getImportant();

        return result;
    }

    /**
     * Set medication order status of having been viewed.
     * @param viewed
     *          sets or resets the medication order status of having been viewed. 
     * @throws PelteRoException
     *          Base exception type for all PK general exceptions. 
     */
    public void setViewed(boolean viewed) throws PelteRoException
    {
        checkWriteAccess(); 

        medorder.setViewed(viewed);
    }

    /**
     * returns medication order status to see if it had been viewed.
     * @throws PelteRoException 
     *          Base exception type for all PK general exceptions. 
     */
    public boolean getViewed() throws PelteRoException
    {
        boolean result = medorder.getViewed(); 

        return result; 
    }

    /**
     * Set viewed version of medication order.
     *
     * @param viewedVersion
     *          sets medication order's viewed version. 
     * @throws PelteRoException
     *          Base exception type for all PK general exceptions. 
     */
    public void setViewedVersion(String viewedVersion) throws PelteRoException
    {
        // The viewed version string is stored as given; no comparison with any other version
        // happens here.
        checkWriteAccess(); 

        medorder.setViewedVersion(viewedVersion);
    }

    /**
     * returns medication order viewed version
     * @throws PelteRoException
     *          Base exception type for all PK general exceptions. 
     */
    public String getViewedVersion() throws PelteRoException
    {
        String result = medorder.getViewedVersion(); 

        return result; 
    }

    /**
     * set the account id of the medication order. 
     * @param newAccountId
     *        the account id. 
     * @throws PelteRoException
     */
    public void setAccountId(long newAccountId) throws PelteRoException
    {
        // The id is stored as given with no range check here, so zero or negative values pass
        // through to MedOrder.
        checkWriteAccess();

        medorder.setAccountId(newAccountId);
    }

    /**
     *  returns the account id.
     */
    public long getAccountId() throws PelteRoException
    {
        long result = medorder.getAccountId(); 

        return result;
    }

    /**
     * returns patient id of the medication order.
     */
    public long getPatientId() throws PelteRoException
    {
        long result = medorder.getPatientId();

        return result;
    }

    /**
     * set the patient id of the medication order. 
     * @param patientId
     *        the patient id. 
     * @exception PelteRoException
     */
    public void setPatientId(long patientId) throws PelteRoException
    {
        // Stored as given with no range check, like the account id.
        checkWriteAccess();

        medorder.setPatientId(patientId); 
    }

    /**
     * set the date of the medication order. 
     * @param date
     *        the date to set. 
     * @exception PelteRoException 
     */
    public void setDate(PKTimestamp date) throws PelteRoException 
    {
        checkWriteAccess(); 

        medorder.setDate(date); 
    }

    /**
     * returns the date of the medication order
     * @exception PelteRoException
     */
    public PKTimestamp getDate() throws PelteRoException
    {
        PKTimestamp result = medorder.getDate();

        return result; 
    }

    /**
     * return clinically significant time of the medication order. 
     */
    public PKTimestamp getClinicalSignificantTime() throws PelteRoException
    {
        PKTimestamp result = medorder.getClinicalSignificantTime();

        return result;
    }

    /**
     * check to see if medication order date is newer than x days
     * @param days
     *        number of days.
     * @exception PelteRoException
     */
    public boolean isNewerThan(int days) throws PelteRoException
    {
        // days is passed through unchanged; how the cutoff is computed, including for zero or
        // negative values, is left to MedOrder.
        boolean result = medorder.isNewerThan(days);

        return result;
    }

    /**
     * return the field list of the medication order.
     */
    public Collection getFieldList() throws PelteRoException
    {
        // Each field of the order is wrapped with this object's session and policy, on every call.
        Collection result = UtilBase.toPkCollection(medorder.getFieldList(), asession, policy);

        return result;
    }

    /**
     * set field list of the medication order
     * @param fieldList
     *        A fieldList collection to set. 
     *  @exception PelteRoException 
     */
    public void setFieldList(Collection fieldList) throws PelteRoException
    {
        // The collection is converted before the write check, so a bad element is reported ahead
        // of an access denial. The order changes only after both steps succeed.
        FieldInstanceList toFieldList = DefPkUtil.toFieldInstanceList(fieldList); 
        checkWriteAccess(); 

        medorder.setFieldList(toFieldList); 
    }

    /**
     * add a field to the medication order.
     * @param newField
     *        field to add. 
     * @exception PelteRoException 
     */
    public void addField(PkFieldInstance newField) throws PelteRoException
    {
        checkWriteAccess();

        // The field is unwrapped to its storage form before MedOrder receives it.
        medorder.addField(DefPkUtil.fromPkFieldInstance(newField)); 
    }

    /**
     * adds a collection of fields to the medication order.
     * @param newFields
     *        newFields to add. 
     * @exception PelteRoException 
     */
    public void addFields(Collection newFields) throws PelteRoException
    {
        // The whole collection is converted first, so if any element fails to convert, MedOrder
        // receives none of the new fields.
        FieldInstanceList ff = DefPkUtil.toFieldInstanceList( newFields );
        checkWriteAccess();

        medorder.addFields(ff); 
    }

    /**
     * Get dynamic value for a given field name. 
     * @param name
     *        field name to look up. 
     */
    public String getDynamicValue(String name) throws PelteRoException
    {
        String result = medorder.getDynamicValue(name); 

        return result; 
    }

    /**
     * set Activity type of a medication order. 
     * @param activityType
     *        activity Type to set. 
     * @exception PelteRoException 
     */
    public void setActivityType(PkReferenceDataValue activityType) throws PelteRoException
    {
        checkWriteAccess(); 

        // Reference data values are unwrapped to storage form here and rewrapped with this
        // object's session and policy by the getter.
        medorder.setActivityType(DefPkUtil.fromPkReferenceDataValue(activityType)); 
    }

    /**
     * returns activityType of a medication order
     * @exception PelteRoException 
     */
    public PkReferenceDataValue getActivityType() throws PelteRoException
    {
        // Wrapped with this object's session and policy on each call.
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(medorder.getActivityType(), asession, policy);

        return result; 
    }

    /**
     * returns activity type id of a medication order
     * @exception PelteRoException 
     */
    public long getActivityTypeId() throws PelteRoException
    {
        // Reads the id held by the order directly, without building the Pk wrapper that
        // getActivityType does.
        long result = medorder.getActivityTypeId(); 

        return result; 
    }

    /**
     * get Order Status from medication order
     * @exception PelteRoException
     */
    public PkReferenceDataValue getOrderStatus() throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(medorder.getOrderStatus(), asession, policy);

        return result; 
    }

    /**
     * set the order status of a medication order. 
     * @param newOrderStatus 
     *        order status to set. 
     * @exception PelteRoException 
     */
    public void setOrderStatus(PkReferenceDataValue newOrderStatus) throws PelteRoException 
    {
        checkWriteAccess(); 

        medorder.setOrderStatus(DefPkUtil.fromPkReferenceDataValue(newOrderStatus)); 
    }

    /**
     * set deptStatus of medication order.
     * @param deptStatus
     *        department status to set. 
     * @exception PelteRoException 
     */
    public void setDeptStatus(PkReferenceDataValue deptStatus) throws PelteRoException
    {
        checkWriteAccess(); 
        // Same check-then-set order as setOrderStatus.
        medorder.setDeptStatus(DefPkUtil.fromPkReferenceDataValue(deptStatus));
    }

    /**
     * get deptStatus of medication order.
     * @exception PelteRoException
     */
    public PkReferenceDataValue getDeptStatus() throws PelteRoException
    {
        PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(medorder.getDeptStatus(), asession, policy);

        return result; 
    }

    /**
     * return medication order orderstatusValue 
     * @exception PelteRoException
     */ 
    public String getOrderStatusValue() throws PelteRoException
    {
        // Returns the status as a string from MedOrder, without the reference data wrapper that
        // getOrderStatus builds.
        String result = medorder.getOrderStatusValue(); 

        return result; 
    }

    /**
     * return medication order deptstatusvalue
     * @exception PelteRoException 
     */
    public String getDeptStatusValue() throws PelteRoException
    {
        String result = medorder.getDeptStatusValue(); 

        return result; 
    }

    /**
     * set the last update provider id of the medication order 
     * @param lastUpdateProviderId
     *         provider Id to set.
     * @exception PelteRoException 
     */
    public void setLastUpdateProviderId(long lastUpdateProviderId) throws PelteRoException 
    { 
        checkWriteAccess(); 

        // Stored as given; the id is not checked against any provider here.
        medorder.setLastUpdateProviderId( lastUpdateProviderId ); 
    } 

    /**
     * get last update provider id of the medication order
     * @exception PelteRoException 
     */
    public long getLastUpdateProviderId() throws PelteRoException
    {
        long result= medorder.getLastUpdateProviderId();

        return result; 
    }

    /**
     * set whether the medication order is discontinued
     * @param discontinued
     *        discontinued boolean param. 
     * @exception PelteRoException 
     */
    public void setDiscontinued(boolean discontinued) throws PelteRoException 
    {
        checkWriteAccess(); 

        medorder.setDiscontinued(discontinued); 
    }

    /**
     * get Discontinued. 
     */
    public boolean getDiscontinued() throws PelteRoException 
    {
        boolean result = medorder.getDiscontinued(); 

        return result; 
    }

    /**
     * set the startDate for the medication order
     * @param startDate 
     *        date of the medication order start
     * @exception PelteRoException 
     */
    public void setStartDate(PKTimestamp startDate) throws PelteRoException 
    {
        checkWriteAccess(); 
        
        // Start and stop dates are set independently. Nothing here checks that the start precedes
        // the stop.
        medorder.setStartDate(startDate);
    }

    /**
     * return order startdate
     * @exception PelteRoException 
     */
    public PKTimestamp getStartDate() throws PelteRoException 
    {
        PKTimestamp result = medorder.getStartDate(); 

        return result; 
    }

    /**
     * set stopDate of the medication order 
     * @param stopDate 
     *        PKTimeStamp param to set. 
     * @exception PelteRoException 
     */
    public void setStopDate(PKTimestamp stopDate) throws PelteRoException
    {
        checkWriteAccess(); 

        medorder.setStopDate(stopDate); 
    }

    /**
     * return order stopdate
     * @exception PelteRoException 
     */
    public PKTimestamp getStopDate() throws PelteRoException
    {
        PKTimestamp result = medorder.getStopDate(); 

        return result; 
    }

    /**
     * set the PRN boolean indicator.
     * @param prnIndicator
     *        set the PRN indicator.  
     * @exception PelteRoException 
     */
    public void setPrnIndicator(boolean prnIndicator) throws PelteRoException 
    {
        checkWriteAccess();

        medorder.setPrnIndicator(prnIndicator);
    }

    /**
     * return the PRN indicator
     */
    public boolean getPrnIndicator() throws PelteRoException 
    {
        boolean result = medorder.getPrnIndicator(); 

        return result; 
    }

    /**
     * set mnemonic of the medication order item.
     * @param mnemonic
     *         mnemonic param to set. 
     * @exception PelteRoException 
     */
    public void setMnemonic(String mnemonic) throws PelteRoException 
    {
        checkWriteAccess(); 
        medorder.setMnemonic(mnemonic);
    }
    
    /**
     * return medication order mnemonic
     * @exception PelteRoException 
     */
    public String getMnemonic() throws PelteRoException
    {
        String result = medorder.getMnemonic();

        return result; 
    }

    /**
     * set Display of the medication order
     * @param display
     *        display for the order param. 
     * @exception PelteRoException 
     */
    public void setDisplay(String display) throws PelteRoException
    {
        checkWriteAccess(); 

        medorder.setDisplay(display); 
    }

    /**
     * Returns the display text held by the order. Like the other getters, it makes no write access
     * check.
     */
    public String getDisplay() throws PelteRoException
    {
        String result = medorder.getDisplay(); 

        return result; 
    }

    /**
     * return medication order original DateTime. 
     * @exception PelteRoException 
     */
    public PKTimestamp getOriginalOrderDateTime() throws PelteRoException
    {
        // Read only: this class offers no setter for the original order time.
        PKTimestamp result = medorder.getOriginalOrderDateTime(); 

        return result; 
    } 

    /**
     * return drug name of medication order. 
     * @exception PelteRoException 
     */
    public String getDrugName() throws PelteRoException
    {
        // Read only: this class offers no setter for the drug name.
        String result = medorder.getDrugName(); 
        return result; 
    } 

    /**
     * set administrationDatetime
     * @param administrationDateTime
     *        date time to set
     * @exception PelteRoException 
     */
    public void setAdministrationDateTime(PKTimestamp administrationDateTime) throws PelteRoException
    {
        checkWriteAccess(); 
        // Same check-then-set order as the other setters, so a denied write leaves the time
        // unchanged.
        medorder.setAdministrationDateTime(administrationDateTime);
    }

    /**
     * get administrationDateTime.
     */
    public PKTimestamp getAdministrationDateTime() throws PelteRoException
    {
        PKTimestamp result = medorder.getAdministrationDateTime();
        return result; 
    }

    /**
     * set administrationDose information
     * @param administrationDose 
     * @exception PelteRoException 
     */
    public void setAdministrationDose(String administrationDose) throws PelteRoException
    {
        checkWriteAccess(); 

        medorder.setAdministrationDose(administrationDose);
    }

    /**
     * get administrationDose information
     * @exception PelteRoException 
     */
    public String getAdministrationDose() throws PelteRoException
    {
        String result = medorder.getAdministrationDose();

        return result; 
    }
}
