package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Interface allowing a developer to retrieve sets of coded values from
 * PelteRo.
 */
public interface PkReferenceDataSetAccess {

    /**
     * Find all of the code sets
     */
    public Collection findCodeSetsAll(PkContext context) throws PelteRoException;

    /**
     * Find the code set with the specified codeSetId.
     */
    public PkReferenceDataSet findCodeSetByCodeSetId(long codeSetId, PkContext context) throws PelteRoException;

    /**
     * Find the MPI code sets.
     */
    public Collection findMPICodeSets(PkContext context) throws PelteRoException;

    /**
     * Find the code with the specified codeId
     */
    public PkReferenceDataValue findCodeByCodeId(long codeId, PkContext context) throws PelteRoException;

    /**
     * Returns a list of PkReferenceDataSets matching the given list and filled
     * with the appropriate code values
     */
    public Collection findCodeSetsInList(Collection referenceSets, PkContext context) throws PelteRoException;

    /**
     * Fills a list of reference data values with reference data set
     * information.
     */
    public void populateReferenceDataValueList(Collection referenceValueList, Collection referenceDataSetList) throws PelteRoException;

    /**
     * Fills the given reference data value with information from the given
     * code set.
     */
    public void populateReferenceDataValue(PkReferenceDataValue referenceValue, PkReferenceDataSet codeSet) throws PelteRoException;
}
