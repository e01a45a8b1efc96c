/*
 * A named reference data set: an admin object holding a list of reference data values and a list
 * of upper-cased terms, alongside constants naming known sets and terms. Values enter through
 * setReferenceDataValue and come out as a list, an id array, or ids ordered by value name. Terms
 * are upper-cased on every add path and can be packed to and unpacked from a comma-separated
 * string. isFilteredReferenceDataSet matches filters against both the terms and the set's own id.
 * clone gives the copy its own terms list.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ReferenceDataSet extends PKAdminObjectStock {

    /**
     * Names of known reference data sets (CS_) and terms (TERM_). The HH demographics pair share
     * one string, and so do the Dx-mappable pair.
     */
    public final static String CS_LOCATION = "Location";

    public final static String CS_BACKEND_LIST_TYPE = "BackendListType";

    public final static String CS_LOCATION_GROUP = "LocationGroup";

    public final static String CS_MEDICAL_SERVICE = "MedicalService";

    public final static String CS_FINANCIAL_CLASS = "Financialclass";

    public final static String CS_ACCOUNT_STATUS = "AccountStatus";

    public final static String CS_ACCOUNT_PRSNL_REL = "RelationshipTypes";

    public final static String CS_APPOINTMENT_TIME = "AppointmentTime";

    public final static String CS_VISIT_TYPE = "VisitType";

    public final static String CS_PATIENT_CATEGORY = "PatientCategory";

    public final static String CS_PATIENT_DYNAMIC_PROPS = "PatientDynamicPropertyValues";

    public final static String CS_GROUPS = "Groups";

    public final static String CS_HH_DEMOGRAPHICS = "HHDemographics";

    public final static String TERM_HH_DEMOGRAPHICS = "HHDemographics";

    public final static String CS_HH_DXMAPPABLE = "HHDxMappable";

    public final static String TERM_HH_DXMAPPABLE = "HHDxMappable";

    public final static String CS_PROBLEM_COURSE = "Course";

    public final static String CS_PROBLEM_CONFIRMATION = "ConfirmationStatus";

    public final static String CS_PROBLEM_LIFECYCLE = "LifeCycleStatus";

    public final static String CS_PROBLEM_RELATIONSHIP = "ProblemRelationship";

    public final static String CS_COMPLETED_STATUS = "CompletedStatus";

    public final static String CS_NORMALCY_STATUS = "NormalcyStatus";

    public final static String CS_ORDER_STATUS = "OrderStatus";

    public final static String CS_INSURANCE_PRIMARY = "PrimaryInsurance";
    public final static String CS_INSURANCE_SECONDARY = "SecondaryInsurance";
    public final static String CS_INSURANCE_TERTIARY = "TertiaryInsurance";
    public final static String CS_ADDRESS_FIELDS = "Address";

    public final static String TERM_CK_HEADER = "ChargeHeaderDefinition";

    public final static String TERM_ACCOUNT_DYN = "AccountDynamicProperty";

    private String name;

    private String meaning;

    private String abbrevName;

    /**
     * Upper-case term strings. addTerm, addTerms and setPackedTerms upper-case on entry, but
     * setTerms stores the given list as it is.
     */
    private ArrayList terms = new ArrayList();

    /**
     * Filled by the constructor through generateReferenceDataValueList. setReferenceDataValueList
     * refuses null.
     */
    private ReferenceDataValueList refDataValues = null;

    public ReferenceDataSet(long nId) {
        super(nId);
        // The factory is overridable and is called from the constructor, so a subclass override
        // runs before that subclass's own field initializers.
        refDataValues = generateReferenceDataValueList();
    }

    public ReferenceDataSet() {
        this(0);
    }

    /**
     * Orders sets by name, ignoring case, through PKUtils.safeCompareIgnoreCase. Names start out
     * null until setName is called.
     */
    public static final Comparator COMPARATOR_NAME = new Comparator() {
        public int compare(Object o1, Object o2) {
            return PKUtils.safeCompareIgnoreCase(((ReferenceDataSet) o1).getName(), ((ReferenceDataSet) o2).getName());
        }
    };

    /**
     * Factory hook that lets a subclass supply its own value list type.
     */
    protected ReferenceDataValueList generateReferenceDataValueList() {
        return new ReferenceDataValueList();
    }

    public String getAbbrevName() {
        return abbrevName;
    }

    public String getName() {
        return name;
    }

    /**
     * A null argument throws, and the existing abbreviation is kept.
     */
    public void setAbbrevName(String newAbbrevName) throws PelteRoIllegalArgumentException {
        if (newAbbrevName != null)
            abbrevName = newAbbrevName;
        else
            throw new PelteRoIllegalArgumentException("ReferenceDataSet.setAbbrevName: AbbrevName cannot be null");
    }

    public void setName(String newName) throws PelteRoIllegalArgumentException {
        if (newName != null)
            name = newName;
        else
            throw new PelteRoIllegalArgumentException("ReferenceDataSet.setName: Name cannot be null");
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String nMeaning) {
        meaning = nMeaning;
    }

    /**
     * Same as setReferenceDataValue: it appends to the value list rather than replacing anything.
     */
    public void addReferenceDataValue(ReferenceDataValue refDataValue) throws PelteRoException {
        setReferenceDataValue(refDataValue);
    }

    public void setReferenceDataValue(ReferenceDataValue refDataValue) throws PelteRoException {
        if (refDataValue != null)
            refDataValues.add(refDataValue);
        else
            throw new PelteRoIllegalArgumentException(
                    "ReferenceDataSet.setReferenceDataValue: refDataValue cannot be null");
    }

    public void setReferenceDataValueList(ReferenceDataValueList refDataValueList)
            throws PelteRoIllegalArgumentException {
        if (refDataValueList != null)
            this.refDataValues = refDataValueList;
        else
            throw new PelteRoIllegalArgumentException(
                    "ReferenceDataSet.setReferenceDataValueList: refDataValueList cannot be null");
    }

    public ReferenceDataValueList getReferenceDataValueList() {
        return refDataValues;
    }

    public ArrayList getReferenceDataValues() {
        return refDataValues.toArrayList();
    }

    public long[] getReferenceDataValueIds() throws PelteRoException {
        return refDataValues.toLongArray();
    }

    /**
     * Takes the values as an ArrayList, sorts it by name with PKUtils.safeCompare, then collects
     * the ids in that order. For example, values named b (id 5) and a (id 9) give [9, 5].
     */
    public long[] getReferenceDataValueSortedIds() throws PelteRoException {
        ArrayList codes = refDataValues.toArrayList();
        Collections.sort(codes, new Comparator() {
            public int compare(Object o1, Object o2) {
                ReferenceDataValue rdv1 = (ReferenceDataValue) o1;
                ReferenceDataValue rdv2 = (ReferenceDataValue) o2;
                return PKUtils.safeCompare(rdv1.getName(), rdv2.getName());
            }
        });
        long[] longArray = new long[codes.size()];
        int i = 0;
        for (Iterator iterator = codes.iterator(); iterator.hasNext();) {
            ReferenceDataValue value = (ReferenceDataValue) iterator.next();
            longArray[i] = value.getId();
            i++;
        }
        return longArray;
    }

    /**
     * Returns true if any filter matches: a Long equal to this set's id, or a String whose
     * upper-cased form is among the terms. For example, filters [42L, "loc"] match a set with id
     * 42 or a set with term LOC. A set with no values never matches and never checks filter types.
     */
    public boolean isFilteredReferenceDataSet(ArrayList filterValues) throws PelteRoException {
        boolean matches = false;
        // a set without values never matches
        if (refDataValues == null || refDataValues.size() == 0) {
            matches = false;
        }
        // make sure they check to see if there's some condition that would
        // include this item
        else {
            // Scanning continues after a match, so an element of an unsupported type later in the
            // list still throws even after a hit.
            for (Iterator iter = filterValues.iterator(); iter.hasNext();) {
                Object value = iter.next();

                if (value instanceof Long) {
                    long id = ((Long) value).longValue();
                    if (id == getId()) {
                        matches = true;
                    }
                } else if (value instanceof String) {
                    // Upper-casing the filter lines it up with the stored upper-case terms, making
                    // the term match case-insensitive.
                    String filter = ((String) value).toUpperCase();
                    if (terms.contains(filter)) {
                        matches = true;
                    }
                } else {
                    throw new PelteRoIllegalArgumentException("Object has unsupported type: " + value);
                }
            }
        }
        return matches;
    }

    /**
     * Iterates the value list, not the terms.
     */
    public Iterator iterator() {
        return getReferenceDataValueList().iterator();
    }

    public ArrayList getTerms() {
        return terms;
    }

    public void setTerms(ArrayList terms) {
        this.terms = terms;
    }

    public void addTerm(String term) {
        // Stored in upper case so filter lookups compare consistently. A null term throws
        // NullPointerException.
        terms.add(term.toUpperCase());
    }

    public void addTerms(ArrayList terms) {
        Iterator iter = terms.iterator();
        while (iter.hasNext())
            addTerm((String) iter.next());
    }

    public String toString() {
        return "ReferenceDataSet with: " + super.toString() + " Name: " + name + " AbbrevName: " + abbrevName
                + " Meaning: " + meaning;
    }

    /**
     * Replaces the terms. A non-empty list is swapped for a fresh one rather than cleared, so a
     * list handed out earlier by getTerms is left unchanged. Tokens are upper-cased and empty
     * tokens are skipped, so "loc,,grp" gives [LOC, GRP]. A null argument leaves the terms empty.
     */
    public void setPackedTerms(String packedTerms) {
        if (terms.size() > 0) {
            terms = new ArrayList();
        }
        if (packedTerms != null) {
            StringTokenizer iter = new StringTokenizer(packedTerms, ",");
            while (iter.hasMoreTokens()) {
                terms.add(iter.nextToken().toUpperCase());
            }
        }
    }

    public String getPackedTerms() {
        // Joins the terms with commas through PKUtils.implode, the form that setPackedTerms reads
        // back.
        return PKUtils.implode(terms, ",");
    }

    public Object clone() throws CloneNotSupportedException {
        ReferenceDataSet dolly = (ReferenceDataSet) super.clone();
        // The copy gets its own terms list, so adding terms to one set does not change the other.
        // The String elements themselves are shared, which is fine because they are immutable.
        dolly.terms = (ArrayList) this.terms.clone();
        return dolly;
    }

}
