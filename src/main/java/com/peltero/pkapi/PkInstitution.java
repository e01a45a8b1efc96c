package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Represents an institution entity configuration and data.
 * 
 */
public interface PkInstitution extends PkObject {
    /**
     * Get the name of the institution.
     */
    public String getName() throws PelteRoException;

    /**
     * 
     * Returns the public key.
     */
    public String getPublicKey() throws PelteRoException;

    /**
     * Sets the public key.
     */
    public void setPublicKey(String publicKey) throws PelteRoException;

    /**
     * Returns the private key.
     */
    public String getPrivateKey() throws PelteRoException;

    /**
     * Sets the private key.
     */
    public void setPrivateKey(String privateKey) throws PelteRoException;

    /**
     * Gets the interval (in days) before a pin expires.
     */
    public int getPinExpiration() throws PelteRoException;

    /**
     * Gets the length of the Pin phrase that a user must enter..
     */
    public int getPinLength() throws PelteRoException;

    /**
     * Sets the name of the institution .
     */
    public void setName(String name) throws PelteRoException;

    /**
     * Sets interval of time for which active data will remain present after
     * patient has been admitted.
     */
    public void setActiveAccountAdmitDays(int labDaysAdmit) throws PelteRoException;

    /**
     * Sets the interval of time for which active data will remain present after
     * patient has been discharged.
     */
    public void setActiveAccountDischargeDays(int labDaysDischg) throws PelteRoException;

    /**
     * Sets the pin expiration in days. If you set this to
     * 0 that means the pin will never expire. If this is set to '1' that means the
     * pin expires after the first use.
     */
    public void setPinExpiration(int pinExpiration) throws PelteRoException;

    /**
     * Sets the length of the expected PIN sequence that the user must enter.
     */
    public void setPinLength(int pinLength) throws PelteRoException;

    /**
     * Gets collection of modules which are intended to be associated with this
     * Institution
     */
    public Collection getModuleList(PkTransaction trx, String clientType) throws PelteRoException;

    /**
     * Set institution complete status to the bean
     */
    public boolean calculateComplete() throws PelteRoException;

    /**
     * Retrieve completed status of institution
     */
    public boolean getComplete() throws PelteRoException;

    /**
     * Returns list of fields which are expected to satisfy CHubConst.FIELD_HH_MAPPABLE.
     */
    public Collection getHHMappableFieldList() throws PelteRoException;

    /**
     * Returns the days value used to determine how many days worth of flowsheet
     * and problem data will be returned in the case of a positive non-zero
     * database value. (e.g. LabDaysData100 property).
     */
    public int getLabDaysData() throws PelteRoException;

    /**
     * Returns the max number of <b>historical</b> panel instances to return. This
     * value is overridden to 1 for the following circumstances;
     * 
     * 1.) Regardless of user preference: "Lab:Display the most recent nn(d) days
     * of lab data". 2.) if the preference "Display the most recent nn(d) days of
     * lab data" has been set to zero.
     */
    public int getLabMaxInstance() throws PelteRoException;

    /**
     * Retrieve the MemoryReqAttnThreshold property indicates the value to be used
     * in determining the number of free bytes available to the application
     * before a 'Memory is low' popup appears. One exception... When the 3x3
     * visible there will NEVER be a popup.
     */
    public int getMemoryReqAttnThreshold() throws PelteRoException;

    /**
     * Returns the field to be used in the 3rd column of the MPI report.
     * CHubConst.FIELD_MPI_COLUMN3
     */
    public Collection getMPIColumn3FieldList() throws PelteRoException;

    /**
     * Retrieve the value for the field to be used in the 3rd column of the MPI
     * report.
     */
    public PkReferenceDataValue getPanelThirdColumn() throws PelteRoException;

    /**
     * Return list of preferences which are applicable to this Institution.
     */
    public Collection getPreferenceList() throws PelteRoException;

    /**
     * Retrieve the number of hours to be added to the server time in order to
     * obtain the time at a given institution.
     */
    public int getTimeZone() throws PelteRoException;

    /**
     * 
     * Sets the BatteryReqAttnThreshold property value which indicates the percent
     * power.
     */
    public void setBatteryReqAttnThreshold(int batteryThreshold) throws PelteRoException;

    /**
     * Set institution complete status
     */
    public void setComplete(boolean complete) throws PelteRoException;

    /**
     * Sets the HH mappable field.
     */
    public void setHHMappableField(PkReferenceDataValue refDataValue) throws PelteRoException;

    /**
     * Sets list of fields which are expected to satisfy CHubConst.FIELD_HH_MAPPABLE.
     */
    public void setHHMappableFieldList(Collection hhMappableFieldList) throws PelteRoException;

    /**
     * Sets the number of days value to be used when determining the amount of
     * flowsheet data to display.
     */
    public void setLabDaysData(int labDays) throws PelteRoException;

    /**
     * Sets the max number of <b>historical</b> panel instances to return. This
     * value is overridden to 1 for the following circumstances;
     * 
     * 1.) Regardless of user preference: "Lab:Display the most recent nn(d) days
     * of lab data". 2.) if the preference "Display the most recent nn(d) days of
     * lab data" has been set to zero.
     */
    public void setLabMaxInstance(int labMaxInstance) throws PelteRoException;

    /**
     * Set the MemoryReqAttnThreshold property value which indicates the number of
     * free bytes available to the application before a 'Memory is low' popup
     * appears. One exception... When the 3x3 visible there will NEVER be a popup.
     */
    public void setMemoryReqAttnThreshold(int memoryThreshold) throws PelteRoException;

    /**
     * Set the field to be used in the 3rd column of the MPI report.
     * CHubConst.FIELD_MPI_COLUMN3
     */
    public void setMPIColumn3FieldList(Collection MPIColumn3List) throws PelteRoException;

    /**
     * Set the value for the field to be used in the 3rd column of the MPI report.
     */
    public void setPanelThirdColumn(PkReferenceDataValue panelThirdColumn) throws PelteRoException;

    /**
     * Assign a given preference to this institution.
     */
    public void setPreference(PkPreference pref) throws PelteRoException;

    /**
     * Sets the list of preferences which are to be applied to this institution.
     */
    public void setPreferenceList(Collection preferenceList) throws PelteRoException;

    /**
     * Assign the number of hours to be added to the server time in order to
     * obtain the time at a given institution.
     */
    public void setTimeZone(int timeZone) throws PelteRoException;
}
