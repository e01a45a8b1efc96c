package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * A single value from a controlled vocabulary set. For the set itself, use
 * PkReferenceDataSet.
 */
public interface PkReferenceDataValue extends PkObject {

    /**
     * Get the reference data set ID for this value
     */
    public long getReferenceDataSetId() throws PelteRoException;

    /**
     * Set the reference data set ID for this entry.
     */
    public void setReferenceDataSetId(long referenceDataSetId) throws PelteRoException;

    /**
     * Get the name of this code.
     */
    public String getName() throws PelteRoException;

    /**
     * Set the name of this code.
     */
    public void setName(String referenceValueName) throws PelteRoException;

    /**
     * Get the abbreviated name of this code.
     */
    public String getAbbrevName() throws PelteRoException;

    /**
     * Set the abbreviated name of this code.
     */
    public void setAbbrevName(String abbrevName) throws PelteRoException;

    /**
     * Get the sort order of this code relative to other codes within the set.
     */
    public int getSortOrder() throws PelteRoException;

    /**
     * Set the sort order of this code relative to other codes within the set.
     */
    public void setSortOrder(int sortOrder) throws PelteRoException;
}
