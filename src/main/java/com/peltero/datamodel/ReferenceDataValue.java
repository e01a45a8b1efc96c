/*
 * Represents one coded value, with full and abbreviated names, mnemonic, parent mnemonic, owning
 * set id, sort order and a meaning number, layered on PKSyncObject's id handling. Instances come
 * from an id and names, a copy of another value, or a BillingArea. Two shared comparators order
 * values case-insensitively by name or by abbreviation through PKUtils.safeCompareIgnoreCase.
 */
package com.peltero.datamodel;

import com.peltero.utils.PKUtils;

import java.util.Comparator;

public class ReferenceDataValue extends PKSyncObject 
    implements Cloneable, Sortable
{
    public ReferenceDataValue()
    {
    }


    /**
     * Copies only name, abbrevName and mnemonic. parentMnemonic, refDataSetId, sortOrder and
     * meaning stay at their defaults of null or 0.
     */
    public ReferenceDataValue(ReferenceDataValue copy) {
        super(copy);
        
        name = copy.name;
        abbrevName = copy.abbrevName;
        mnemonic = copy.mnemonic;
    }

    /**
     * The abbreviation defaults to the full name.
     */
    public ReferenceDataValue(long id, String name) {
        this(id, name, name);
    }

    public ReferenceDataValue(long id, String name, String abbrevName)
    {
        super(id);
        this.name = name;
        this.abbrevName = abbrevName;
    }

    /**
     * Both name and abbreviation take the billing area's name.
     */
    public ReferenceDataValue(BillingArea billingArea) {
        super(billingArea);

        this.name = billingArea.getName();
        this.abbrevName = billingArea.getName();
    }

 
     public long getReferenceDataSetId()
    {
        return refDataSetId;
    }

    public void setReferenceDataSetId(long refDataSetId)
    {
        this.refDataSetId = refDataSetId;
    }

    public String getMnemonic()
    {
        return mnemonic;
    }

    public void setMnemonic(String m)
    {
        mnemonic = m;
    }

    public String getParentMnemonic()
    {
        return parentMnemonic;
    }

    public void setParentMnemonic(String parentMnemonic)
    {
        this.parentMnemonic = parentMnemonic;
    }


    public String getName()
    {
        return name;
    }
    public void setName(String newName)
    {
        name = newName;
    }
    /**
     * Joins the old and new name with one space. Example: "Acute" plus "Care" gives "Acute Care".
     * A null name becomes the text "null" through StringBuffer.append.
     */
    public void appendName(String newName)
    {
        name = new StringBuffer().append(name).append(" ").append(newName).toString();
    }
    public String getAbbrevName()
    {
        return abbrevName;
    }

    public long getMeaning()
    {
        return meaning;
    }

    public void setMeaning(long meaning)
    {
        this.meaning = meaning;
    }
    public void setAbbrevName(String newAbbrevName)
    {
        abbrevName = newAbbrevName;
    }


    public int getSortOrder()
    {
        return sortOrder;
    }
    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }
    /**
     * Appends the superclass's toString, then every field except meaning.
     */
    public String toString()
    {
        return
            new StringBuffer().append("ReferenceDataValue with: ").append(super.toString())
            .append(" Name: ").append(name)
            .append(" AbbrevName: ").append(abbrevName)
            .append(" Mnemonic: ").append(mnemonic)
            .append(" RefDataSetId: ").append(refDataSetId)
            .append(" sortOrder: ").append(sortOrder)
            .append(" ParentMnemonic: ").append(parentMnemonic)
            .toString();
    }
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Shows only the full name, unlike toString.
     */
    public String toDisplayString() {
        return name;
    }


    private String name;
    private String abbrevName;
    private String mnemonic;
    private String parentMnemonic;
    private long refDataSetId;
    private int sortOrder;
    private long meaning;
    /**
     * Casts both arguments to ReferenceDataValue, so other element types throw ClassCastException.
     * ReferenceDataValueList.toSortedArray uses this comparator by default.
     */
    public final static Comparator COMPARATOR_NAME= new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return PKUtils.safeCompareIgnoreCase(
                ((ReferenceDataValue)o1).getName(),
                ((ReferenceDataValue)o2).getName());
        }
    }
;
    /**
     * Same as COMPARATOR_NAME, but compares abbreviations.
     */
    public final static Comparator COMPARATOR_ABBREV = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return PKUtils.safeCompareIgnoreCase(
                ((ReferenceDataValue)o1).getAbbrevName(),
                ((ReferenceDataValue)o2).getAbbrevName());
        }
    }
;
}
