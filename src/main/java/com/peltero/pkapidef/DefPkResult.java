/*
 * Adapts a data-model Result to the PkResult interface for callers that hold a session and an
 * access policy. Plain fields pass straight through. Fields whose type is another API object
 * (status, format, event code, field instances) are converted with DefPkUtil on the way in and
 * out, and collections are wrapped element by element with UtilBase so they carry the same session
 * and policy. Every setter, and each field-adding method, runs the inherited write-access check
 * before changing the wrapped result, while reads have no check.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.FieldInstanceList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Result;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEventCode;
import com.peltero.pkapi.PkFieldInstance;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.pkapi.PkResult;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

public class DefPkResult extends ObjectBase implements PkResult {
    /**
     * The data-model result that all accessors delegate to. It is also returned to the base class
     * as the sync object and is fixed at construction.
     */
    final Result result;

    public DefPkResult(Result result,
            Session asession,
            PkAccessPolicy policy) {
        super(asession, policy);
        this.result = result;
    }

    /**
     * Lets package helpers such as DefPkUtil unwrap this API object back to the data-model result.
     */
    Result fromPk() {
        return result;
    }

    protected PKSyncObject getPKSyncObject() {
        return result;
    }

    public Session getSession() {
        return asession;
    }

    public void setDate(PKTimestamp date) throws PelteRoException {
        checkWriteAccess();
        result.setDate(date);
    }

    public PKTimestamp getDate() throws PelteRoException {
        PKTimestamp value = result.getDate();
        return value;
    }

    public void setFieldIdArray(long[] fieldIdArray) throws PelteRoException {
        checkWriteAccess();
        result.setFieldIdArray(fieldIdArray);
    }

    /**
     * No access check applies to reads, and this method makes no copy of its own, so the caller
     * gets whatever array the wrapped result returns.
     */
    public long[] getFieldIdArray() throws PelteRoException {
        long[] value = result.getFieldIdArray();
        return value;
    }

    public long[] getLinkArray() throws PelteRoException {
        long[] value = result.getLinkArray();
        return value;
    }

    public void setLinkArray(long[] newArray) throws PelteRoException {
        checkWriteAccess();
        result.setLinkArray(newArray);
    }

    /**
     * The age comparison is done entirely by the wrapped result; the day count is passed on
     * unchanged.
     */
    public boolean isNewerThan(int days) throws PelteRoException {
        boolean value = result.isNewerThan(days);
        return value;
    }

    public boolean isSetDefIdValid() throws PelteRoException {
        boolean value = result.isSetDefIdValid();
        return value;
    }

    public long getSetDefId() throws PelteRoException {
        long value = result.getSetDefId();
        return value;
    }

    public void setSetDefId(long id) throws PelteRoException {
        checkWriteAccess();
        result.setSetDefId(id);
    }

    /**
     * Each data-model field instance is wrapped into an API object bound to this wrapper's session
     * and policy, so the returned collection holds API types, not data-model ones.
     */
    public Collection getFieldList() throws PelteRoException {
        Collection value = UtilBase.toPkCollection(result.getFieldList(), asession, policy);
        return value;
    }

    public void setFieldList(Collection fieldList) throws PelteRoException {
        // The incoming collection is converted before the write-access check, so a conversion
        // failure surfaces even for callers without write access. The wrapped result changes only
        // after both steps succeed.
        FieldInstanceList fieldInstanceList = DefPkUtil.toFieldInstanceList(fieldList);
        checkWriteAccess();
        result.setFieldList(fieldInstanceList);
    }

    public PKTimestamp getEventEndDateTime() throws PelteRoException {
        PKTimestamp value = result.getEventEndDateTime();
        return value;
    }

    public void setEventEndDateTime(PKTimestamp eventEndDateTime) throws PelteRoException {
        checkWriteAccess();
        result.setEventEndDateTime(eventEndDateTime);
    }

    public void setAccountId(long accountId) throws PelteRoException {
        checkWriteAccess();
        result.setAccountId(accountId);
    }

    public long getAccountId() throws PelteRoException {
        long value = result.getAccountId();
        return value;
    }

    public void setStatus(PkReferenceDataValue status) throws PelteRoException {
        checkWriteAccess();
        // The API status is unwrapped to its data-model reference value only after the access
        // check, so if the check throws, no conversion is attempted.
        result.setStatus(DefPkUtil.fromPkReferenceDataValue(status));
    }

    public PkReferenceDataValue getStatus() throws PelteRoException {
        // Builds a new API wrapper around the data-model status on every call, tied to this
        // wrapper's session and policy.
        PkReferenceDataValue value = DefPkUtil.toPkReferenceDataValue(result.getStatus(), asession, policy);
        return value;
    }

    /**
     * Returns the status as a plain string from the wrapped result, without building the
     * reference-data wrapper that getStatus creates.
     */
    public String getStatusValue() throws PelteRoException {
        String value = result.getStatusValue();
        return value;
    }

    public void addField(PkFieldInstance newField) throws PelteRoException {
        checkWriteAccess();
        // Single-field counterpart of addFields. Unlike addFields, the conversion here happens
        // after the access check.
        result.addField(DefPkUtil.fromPkFieldInstance(newField));
    }

    public void addFields(Collection newFields) throws PelteRoException {
        // Like setFieldList, this converts the whole collection first, then checks access, then
        // hands the converted list to the wrapped result.
        FieldInstanceList newFieldInstances = DefPkUtil.toFieldInstanceList(newFields);
        checkWriteAccess();
        result.addFields(newFieldInstances);
    }

    /**
     * Read-only through this wrapper: this class has no setter for the event set id.
     */
    public long getEventSetId() throws PelteRoException {
        long value = result.getEventSetId();
        return value;
    }

    public void setType(String type) throws PelteRoException {
        checkWriteAccess();
        result.setType(type);
    }

    public String getType() throws PelteRoException {
        String value = result.getType();
        return value;
    }

    public void setViewLevel(long viewLevel) throws PelteRoException {
        checkWriteAccess();
        result.setViewLevel(viewLevel);
    }

    public long getViewLevel() throws PelteRoException {
        long value = result.getViewLevel();
        return value;
    }

    public void setParentEventId(long parentEventId) throws PelteRoException {
        checkWriteAccess();
        result.setParentEventId(parentEventId);
    }

    public long getParentEventId() throws PelteRoException {
        long value = result.getParentEventId();
        return value;
    }

    public void setFormat(PkReferenceDataValue format) throws PelteRoException {
        checkWriteAccess();
        // Follows the same order as setStatus: check access first, then unwrap the API reference
        // value.
        result.setFormat(DefPkUtil.fromPkReferenceDataValue(format));
    }

    public PkReferenceDataValue getFormat() throws PelteRoException {
        // Like getStatus, this wraps the data-model format in a fresh API object bound to this
        // session and policy.
        PkReferenceDataValue value = DefPkUtil.toPkReferenceDataValue(result.getFormat(), asession, policy);
        return value;
    }

    /**
     * This class has no matching getter for the binary body; the text is passed to the wrapped
     * result unchanged.
     */
    public void setBinaryBody(String binaryBody) throws PelteRoException {
        checkWriteAccess();
        result.setBinaryBody(binaryBody);
    }

    public void setBody(String body) throws PelteRoException {
        checkWriteAccess();
        result.setBody(body);
    }

    public String getBody() throws PelteRoException {
        String value = result.getBody();
        return value;
    }

    public boolean getDisabled() throws PelteRoException {
        boolean value = result.getDisabled();
        return value;
    }

    public void setDisabled(boolean disabled) throws PelteRoException {
        checkWriteAccess();
        result.setDisabled(disabled);
    }

    /**
     * Key construction is done entirely by the wrapped result. The stored key is read and written
     * separately through getCacheKey and setCacheKey below.
     */
    public String makeCacheKey() throws PelteRoException {
        String value = result.makeCacheKey();
        return value;
    }

    public String getCacheKey() throws PelteRoException {
        String value = result.getCacheKey();
        return value;
    }

    public void setCacheKey(String cacheKey) throws PelteRoException {
        checkWriteAccess();
        result.setCacheKey(cacheKey);
    }

    /**
     * The name is passed unchanged to the wrapped result, which does the lookup; no access check
     * applies.
     */
    public String getDynamicValue(String name) throws PelteRoException {
        String value = result.getDynamicValue(name);
        return value;
    }

    public void setSingleDocumentBody(String bodyText) throws PelteRoException {
        checkWriteAccess();
        result.setSingleDocumentBody(bodyText);
    }

    public long getDefinitionId() throws PelteRoException {
        long value = result.getDefinitionId();
        return value;
    }

    public void setDefinitionId(long defId) throws PelteRoException {
        checkWriteAccess();
        result.setDefinitionId(defId);
    }

    /**
     * The event code can be read here as a flag, as an id, or as an API object through
     * getEventCode. Setting the id and setting the object are separate calls on the wrapped
     * result.
     */
    public boolean hasEventCode() throws PelteRoException {
        boolean value = result.hasEventCode();
        return value;
    }

    public long getEventCodeId() throws PelteRoException {
        long value = result.getEventCodeId();
        return value;
    }

    public void setEventCodeId(long eventCodeId) throws PelteRoException {
        checkWriteAccess();
        result.setEventCodeId(eventCodeId);
    }

    public PkEventCode getEventCode() throws PelteRoException {
        // Wraps the data-model event code in a new API object bound to this session and policy.
        PkEventCode value = DefPkUtil.toPkEventCode(result.getEventCode(), asession, policy);
        return value;
    }

    public void setEventCode(PkEventCode ec) throws PelteRoException {
        checkWriteAccess();
        // The API event code is unwrapped only once the access check has run, so if the check
        // throws, no conversion is attempted.
        result.setEventCode(DefPkUtil.fromPkEventCode(ec));
    }

    public long getPatientId() throws PelteRoException {
        long value = result.getPatientId();
        return value;
    }

    public void setPatientId(long patientId) throws PelteRoException {
        checkWriteAccess();
        result.setPatientId(patientId);
    }

    public String getUnits() throws PelteRoException {
        String value = result.getUnits();
        return value;
    }

    public void setUnits(String units) throws PelteRoException {
        checkWriteAccess();
        result.setUnits(units);
    }

    public String getValue() throws PelteRoException {
        String value = result.getValue();
        return value;
    }

    public void setValue(String value) throws PelteRoException {
        checkWriteAccess();
        result.setValue(value);
    }

    public PKTimestamp getClinicalSignificantTime() throws PelteRoException {
        PKTimestamp value = result.getClinicalSignificantTime();
        return value;
    }

    public void setClinicalSignificantTime(PKTimestamp clinsigtime) throws PelteRoException {
        checkWriteAccess();
        result.setClinicalSignificantTime(clinsigtime);
    }

    public boolean getViewed() throws PelteRoException {
        boolean value = result.getViewed();
        return value;
    }

    public void setViewed(boolean viewed) throws PelteRoException {
        checkWriteAccess();
        result.setViewed(viewed);
    }

    public void setViewedVersion(String viewedVersion) throws PelteRoException {
        checkWriteAccess();
        result.setViewedVersion(viewedVersion);
    }

    public String getViewedVersion() throws PelteRoException {
        String value = result.getViewedVersion();
        return value;
    }

    public void setImportant(boolean important) throws PelteRoException {
        checkWriteAccess();
        result.setImportant(important);
    }

    public boolean getImportant() throws PelteRoException {
        boolean value = result.getImportant();
        return value;
    }
}
