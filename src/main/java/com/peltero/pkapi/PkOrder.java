/*
 * Declares the order record: importance, viewed and discontinued flags, links to account, patient
 * and last updating provider as long ids, several timestamps, reference-data statuses and a list
 * of field instances. Most properties come as a get/set pair, while getClinicalSignificantTime,
 * getOriginalOrderDateTime and the status value strings have getters only in this interface.
 * Reference-data properties are offered both as the PkReferenceDataValue object and in a second
 * form, a long id or a String value.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * Order record. Every method declares PelteRoException, so callers must handle it even for
 * plain getters and setters.
 */
public interface PkOrder extends PkObject
{
    public void setImportant(boolean Important) throws PelteRoException;
    public boolean getImportant()
           throws PelteRoException;

    public void setViewed(boolean Viewed) throws PelteRoException;
    public boolean getViewed()
           throws PelteRoException;

    /**
     * ViewedVersion is a free String kept apart from the boolean Viewed flag; this interface sets
     * no rule between them, so each is updated by its own setter.
     */
    public void setViewedVersion(String ViewedVersion)
           throws PelteRoException;
    public String getViewedVersion()
           throws PelteRoException;

    public void setAccountId(long AccountId)
           throws PelteRoException;
    public long getAccountId()
           throws PelteRoException;

    public long getPatientId()
           throws PelteRoException;

    public void setPatientId(long PatientId)
           throws PelteRoException;

    public void setDate(PKTimestamp Date)
           throws PelteRoException;

    public PKTimestamp getDate()
           throws PelteRoException;


    /**
     * Getter only, unlike getDate and the start and stop dates, which have setters; how the value
     * is obtained is up to the implementation.
     */
    public PKTimestamp getClinicalSignificantTime()
           throws PelteRoException;


    /**
     * days is an int count; which timestamp is compared and how the boundary day is treated are
     * left to the implementation, so check it before relying on edge cases such as 0 or a negative
     * count.
     */
    public boolean isNewerThan(int days)
           throws PelteRoException;

    /**
     * Raw Collection with no element type; addField takes a PkFieldInstance, but setFieldList and
     * addFields accept any Collection.
     */
    public java.util.Collection getFieldList()
           throws PelteRoException;
    public void setFieldList(java.util.Collection fieldList)
    throws PelteRoException;
    public void addField(PkFieldInstance field)
           throws PelteRoException;
    public void addFields(java.util.Collection fields)
           throws PelteRoException;


    /**
     * Looks up a value by name and returns it as a String, apart from the typed getters.
     */
    public String getDynamicValue(String name)
           throws PelteRoException;
    /**
     * The activity type is set only as a PkReferenceDataValue; getActivityTypeId gives it as a
     * long, and no setter takes the id alone.
     */
    public void setActivityType(com.peltero.pkapi.PkReferenceDataValue ActivityType)
           throws PelteRoException;
    public com.peltero.pkapi.PkReferenceDataValue getActivityType()
           throws PelteRoException;
    public long getActivityTypeId()
           throws PelteRoException;

    public PkReferenceDataValue getOrderStatus()
           throws PelteRoException;
    public void setOrderStatus(PkReferenceDataValue OrderStatus)
           throws PelteRoException;
    public void setDeptStatus(PkReferenceDataValue DeptStatus)
           throws PelteRoException;

    public PkReferenceDataValue getDeptStatus()
           throws PelteRoException;

    /**
     * Getter-only String forms of the two statuses, read without unwrapping the
     * PkReferenceDataValue from getOrderStatus or getDeptStatus.
     */
    public String getOrderStatusValue()
           throws PelteRoException;
    public String getDeptStatusValue()
           throws PelteRoException;
    public void setLastUpdateProviderId(long LastUpdateProviderId)
           throws PelteRoException;
    public long getLastUpdateProviderId()
           throws PelteRoException;
    public void setDiscontinued(boolean Discontinued)
           throws PelteRoException;
    public boolean getDiscontinued()
           throws PelteRoException;
    public void setStartDate(PKTimestamp startDate)
           throws PelteRoException;
    public PKTimestamp getStartDate()
           throws PelteRoException;
    public void setStopDate(PKTimestamp stopDate)
           throws PelteRoException;
    public PKTimestamp getStopDate()
           throws PelteRoException;
    public void setPrnIndicator(boolean PrnIndicator)
           throws PelteRoException;
    public boolean getPrnIndicator()
           throws PelteRoException;
    public void setMnemonic(String mnemonic)
           throws PelteRoException;
    public String getMnemonic()
           throws PelteRoException;
    public void setDisplay(String Display)
           throws PelteRoException;
    public String getDisplay()
           throws PelteRoException;

    /**
     * Getter with no setter pair in this interface, separate from getDate and setDate.
     */
    public PKTimestamp getOriginalOrderDateTime()
    throws PelteRoException;

}
