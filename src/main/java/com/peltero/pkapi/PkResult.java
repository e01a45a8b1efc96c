package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * A clinical result that extends PkClinicalEvent. Every accessor may throw PelteRoException.
 * Body text can be set through setBody, setBinaryBody or setSingleDocumentBody, but getBody is the
 * only reader.
 */
public interface PkResult extends PkClinicalEvent {

    /**
     * Set the result date.
     *
     * @param date the result date
     * @throws PelteRoException
     */
    public void setDate(PKTimestamp date) throws PelteRoException;

    /**
     * Return the result date.
     *
     * @throws PelteRoException
     * @return the result date
     */
    public PKTimestamp getDate() throws PelteRoException;

    /**
     * Sets the field Id array.
     *
     * @param fieldIdArray the field Id array.
     * @throws PelteRoException
     */
    public void setFieldIdArray(long[] fieldIdArray) throws PelteRoException;

    /**
     * Get the field Id array.
     *
     * @throws PelteRoException
     */
    public long[] getFieldIdArray() throws PelteRoException;

    /**
     * Get the list of link ids.
     */
    public long[] getLinkArray() throws PelteRoException;

    /**
     * Set the list of link ids.
     */
    public void setLinkArray(long[] linkArray) throws PelteRoException;

    /**
     * determines if the result is newer than the given number of days.
     *
     * @throws PelteRoException
     */
    public boolean isNewerThan(int days) throws PelteRoException;

    /**
     * Determines if the set def id of this object is valid.
     *
     * @throws PelteRoException
     */
    public boolean isSetDefIdValid() throws PelteRoException;

    /**
     * Return the set definition Id of this object.
     *
     * @throws PelteRoException
     */
    public long getSetDefId() throws PelteRoException;

    /**
     * Set the set definition Id of this object.
     *
     * @param setDefId the set definition Id
     * @throws PelteRoException
     */
    public void setSetDefId(long setDefId) throws PelteRoException;

    /**
     * Return the list of PkFieldInstance objects associated with this result
     * object.
     *
     * @throws PelteRoException
     */
    public Collection getFieldList() throws PelteRoException;

    /**
     * Set the list of PkFieldInstance objects associated with this result
     * object.
     *
     * @throws PelteRoException
     */
    public void setFieldList(Collection fieldList) throws PelteRoException;

    /**
     * Returns the end timestamp
     *
     * @throws PelteRoException
     */
    public PKTimestamp getEventEndDateTime() throws PelteRoException;

    /**
     * Sets the end time stamp
     *
     * @param time
     * @throws PelteRoException
     */
    public void setEventEndDateTime(PKTimestamp time) throws PelteRoException;

    /**
     * Sets the account ID of this result. getAccountId() reads it back.
     */
    public void setAccountId(long value) throws PelteRoException;

    /**
     * Returns the account ID stored by setAccountId.
     */
    public long getAccountId() throws PelteRoException;

    /**
     * Sets the status as a reference data value. getStatusValue() returns it in String form.
     */
    public void setStatus(PkReferenceDataValue status) throws PelteRoException;

    /**
     * Returns the status as a PkReferenceDataValue. Use getStatusValue() when only its value is
     * needed.
     */
    public PkReferenceDataValue getStatus() throws PelteRoException;

    /**
     * Returns the value of the status - basically a wrapper for it.
     *
     * @throws PelteRoException
     */
    public String getStatusValue() throws PelteRoException;

    /**
     * Adds one PkFieldInstance to the fields of this result. setFieldList replaces the whole list
     * instead.
     */
    public void addField(PkFieldInstance field) throws PelteRoException;

    /**
     * Adds a Collection of PkFieldInstance objects, the same element type setFieldList takes.
     */
    public void addFields(Collection fields) throws PelteRoException;

    /**
     * Returns the event set ID. This interface declares no setter for it.
     */
    public long getEventSetId() throws PelteRoException;

    /**
     * The type is a plain String, unlike the status and format, which are PkReferenceDataValue
     * objects.
     */
    public void setType(String type) throws PelteRoException;

    public String getType() throws PelteRoException;

    /**
     * Sets the view level as a long. getViewLevel() reads it back.
     */
    public void setViewLevel(long viewLevel) throws PelteRoException;

    public long getViewLevel() throws PelteRoException;

    /**
     * Sets the ID of the parent event of this result.
     */
    public void setParentEventId(long parentEventId) throws PelteRoException;

    public long getParentEventId() throws PelteRoException;

    /**
     * Sets the format as a reference data value. getFormat() reads it back.
     */
    public void setFormat(PkReferenceDataValue format) throws PelteRoException;

    public PkReferenceDataValue getFormat() throws PelteRoException;

    /**
     * Takes the binary body as a String. No separate getter for it is declared here, and getBody()
     * is the only body reader.
     */
    public void setBinaryBody(String binaryBody) throws PelteRoException;

    /**
     * Sets the body text that getBody() returns.
     */
    public void setBody(String body) throws PelteRoException;

    public String getBody() throws PelteRoException;

    /**
     * Returns true if this object is disabled.
     *
     * @throws PelteRoException
     */
    public boolean getDisabled() throws PelteRoException;

    /**
     * Sets the value of disabled to b
     *
     * @param b
     * @throws PelteRoException
     */
    public void setDisabled(boolean b) throws PelteRoException;

    /**
     * Builds the cache key of this result.
     *
     * @throws PelteRoException
     */
    public String makeCacheKey() throws PelteRoException;

    /** Returns the cache key of this result.
     *
     * @throws PelteRoException
     */
    public String getCacheKey() throws PelteRoException;

    /** Sets the cache key of this result.
     *
     * @param cacheKey
     * @throws PelteRoException
     */
    public void setCacheKey(String cacheKey) throws PelteRoException;

    /**
     * Returns value for the name of the specified dynamic field.
     *
     * @param dynamicFieldName
     * @throws PelteRoException
     */
    public String getDynamicValue(String dynamicFieldName) throws PelteRoException;

    /**
     * Sets the body of this result as a single document.
     *
     * @throws PelteRoException
     */
    public void setSingleDocumentBody(String singleDocumentBody) throws PelteRoException;
}
