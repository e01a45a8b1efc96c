/*
 * Wraps one data-model reference data value behind the PkReferenceDataValue interface, tied to the
 * session and access policy given to the constructor. Getters read straight from the wrapped
 * value. Each setter first runs the inherited write-access check and only then changes the wrapped
 * value, so a check that throws leaves the value untouched. The wrapped value is also handed to
 * the base class as its sync object.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkReferenceDataValue;

/**
 * This object holds an individual reference data value.
 */

public class DefPkReferenceDataValue extends ObjectBase implements PkReferenceDataValue {
    /**
     * The data-model value that every getter and setter delegates to. It is set once in the
     * constructor and never replaced.
     */
    final ReferenceDataValue referencedatavalue;

    public DefPkReferenceDataValue(ReferenceDataValue referencedatavalue,
            Session asession,
            PkAccessPolicy policy) {
        super(asession, policy);
        this.referencedatavalue = referencedatavalue;
    }

    /**
     * Package-level unwrapping, so that conversion helpers in this package can get the data-model
     * value back from the API wrapper.
     */
    ReferenceDataValue fromPk() {
        return referencedatavalue;
    }

    protected PKSyncObject getPKSyncObject() {
        return referencedatavalue;
    }

    public Session getSession() {
        return asession;
    }

    public long getReferenceDataSetId() throws PelteRoException {
        long value = referencedatavalue.getReferenceDataSetId();
        return value;
    }
    public void setReferenceDataSetId(long refDataSetId) throws PelteRoException {
        checkWriteAccess();
        referencedatavalue.setReferenceDataSetId(refDataSetId);
    }
    public String getName() throws PelteRoException {
        String value = referencedatavalue.getName();
        return value;
    }
    public void setName(String newName) throws PelteRoException {
        checkWriteAccess();
        referencedatavalue.setName(newName);
    }
    public String getAbbrevName() throws PelteRoException {
        String value = referencedatavalue.getAbbrevName();
        return value;
    }
    public void setAbbrevName(String newAbbrevName) throws PelteRoException {
        checkWriteAccess();
        referencedatavalue.setAbbrevName(newAbbrevName);
    }
    public int getSortOrder() throws PelteRoException {
        int value = referencedatavalue.getSortOrder();
        return value;
    }
    public void setSortOrder(int sortOrder) throws PelteRoException {
        checkWriteAccess();
        referencedatavalue.setSortOrder(sortOrder);
    }
}
