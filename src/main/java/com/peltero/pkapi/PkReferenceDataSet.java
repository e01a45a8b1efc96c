package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A set of closely-related controlled vocabulary terms.
 */
public interface PkReferenceDataSet extends PkObject, PkReferenceDataSetConst {

    /**
     * Get abbreviated name of this set of vocabulary terms.
     */
    public String getAbbrevName() throws PelteRoException;

    /**
     * Get the name of this set of vocabulary terms.
     */
    public String getName() throws PelteRoException;

    /**
     * Set abbreviated name of this set of vocabulary terms.
     */
    public void setAbbrevName(String abbrevName) throws PelteRoException;

    /**
     * Set the name of this set of vocabulary terms.
     */
    public void setName(String name) throws PelteRoException;

    /**
     * Add a vocabulary term to this set.
     */
    public void addReferenceDataValue(PkReferenceDataValue referenceDataValue) throws PelteRoException;

    /**
     * Set a vocabulary term in this set.
     */
    public void setReferenceDataValue(PkReferenceDataValue referenceDataValue) throws PelteRoException;

    /**
     * Set the vocabulary terms in this set.
     */
    public void setReferenceDataValueList(Collection codeList) throws PelteRoException;

    /**
     * Return the vocabulary terms in this set.
     */
    public Collection getReferenceDataValueList() throws PelteRoException;

    /**
     * Returns whether this set is filtered by the given terms.
     */
    public boolean isFilteredReferenceDataSet(ArrayList terms) throws PelteRoException;

    /**
     * Returns an Iterator over PkReferenceDataValue objects.
     */
    public Iterator iterator() throws PelteRoException;

    /**
     * Gets the list of terms/concepts that this reference data set is filtered
     * on.
     */
    public ArrayList getTerms() throws PelteRoException;

    /**
     * Sets the list of terms/concepts that this reference data set is filtered
     * on.
     */
    public void setTerms(ArrayList terms) throws PelteRoException;

    /**
     * Add a term to the list of terms/concepts that this reference data set is
     * filtered on.
     */
    public void addTerm(String term) throws PelteRoException;

    /**
     * Add a list of terms to the list of terms/concepts that this reference
     * data set is filtered on.
     */
    public void addTerms(ArrayList terms) throws PelteRoException;
}
