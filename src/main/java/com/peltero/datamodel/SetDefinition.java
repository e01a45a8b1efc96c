/*
 * Describes one node in a tree of set definitions, linked upward by parentId and downward by
 * childIds, with a label, a meaning, definition codes and the field definitions that belong to it.
 * Besides these fields it carries working state for filtering: a filter value and a counter map
 * keyed by patient id. Cloning keeps the definition but resets that working state. getCacheKey
 * combines the runtime class name with the sync key to identify the object.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.HashMap;
import java.util.Iterator;

public class SetDefinition extends PKSyncObject {

    /**
     * Public, static and not final, so any caller can change it for every instance at once.
     */
    public static long ROOTSYNCID = 1;

    private long parentId;

    /**
     * Package-private, so code in this package can read it directly; null until setChildIds is
     * called.
     */
    long[] childIds;

    private String label;
    private String meaning;

    /**
     * -1 stands for no filter value set, and clone puts it back to -1.
     */
    private int filterValue = -1;
    private HashMap filterCountMap = new HashMap();

    /**
     * Holds a mutable count, so changes made to the object returned by getFilterCount stay in the
     * map.
     */
    static class FilterCount {
        int count;
    }

    private FieldDefinitionList fieldDefList;
    private boolean showWhenFiltering = true, showWhenEditing = true;

    private String definitionCode;
    private String parentDefinitionCode;

    public String getDefinitionCode() {
        return definitionCode;
    }

    public void setDefinitionCode(String definitionCode) {
        this.definitionCode = definitionCode;
    }

    public String getParentDefinitionCode() {
        return parentDefinitionCode;
    }

    public void setParentDefinitionCode(String parentDefinitionCode) {
        this.parentDefinitionCode = parentDefinitionCode;
    }

    public void addEventCode(EventCode eventCode) {
        // intentionally does nothing
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy gets a fresh map and a -1 filter value, so it neither shares nor inherits the
        // original's per-patient counters.
        SetDefinition dolly = (SetDefinition) super.clone();

        // clear the filter counts if cloning happens
        dolly.filterCountMap = new HashMap();
        dolly.filterValue = -1;

        return dolly;
    }

    public boolean getShowWhenFiltering() {
        return this.showWhenFiltering;
    }

    public boolean getShowWhenEditing() {
        return this.showWhenEditing;
    }

    public void setShowWhenFiltering(boolean showWhenFiltering) {
        this.showWhenFiltering = showWhenFiltering;
    }

    public void setShowWhenEditing(boolean showWhenEditing) {
        this.showWhenEditing = showWhenEditing;
    }

    public long[] getChildIds() {
        return childIds;
    }

    public void setChildIds(long[] newIDs) {
        childIds = newIDs;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFieldDefinitionList(FieldDefinitionList fieldDefinitionList) {
        fieldDefList = fieldDefinitionList;
    }

    public FieldDefinitionList getFieldDefinitionList() {
        return fieldDefList;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    public long[] getFieldDefIds() throws PelteRoInvalidIdException {
        if (fieldDefList != null) {
            // Ids come out in the list's iteration order; the method returns null, not an empty
            // array, when no field list was set.
            long[] returnValue = new long[fieldDefList.size()];
            int i = 0;
            for (Iterator iter = fieldDefList.iterator(); iter.hasNext();) {
                FieldDefinition fd = (FieldDefinition) iter.next();
                returnValue[i++] = fd.getObjectId();
            }
            return returnValue;
        } else {
            return null;
        }
    }

    public final String getCacheKey() throws PelteRoException {
        String syncKey = getSyncKey();
        // Without a sync key there is no cache key. With sync key "42" the key is
        // "com.peltero.datamodel.SetDefinition:42", or the subclass name in place of that if this
        // object is a subclass instance.
        if (syncKey == null) {
            return null;
        }

        return getClass().getName() + ":" + syncKey;
    }

    public String toDisplayString() {
        return this.label;
    }

    public int getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(int filterValue) {
        this.filterValue = filterValue;
    }

    public FilterCount getFilterCount(long patientId) {
        Long key = new Long(patientId);
        FilterCount filterCount = (FilterCount) filterCountMap.get(key);
        // The first lookup for a patient creates and stores a zero count, so later calls for the
        // same patient return that same object.
        if (filterCount == null) {
            filterCount = new FilterCount();
            filterCountMap.put(key, filterCount);
        }

        return filterCount;
    }

    public String getMeaning() {
        return this.meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String toString() {
        String base = super.toString();
        base += " Label: " + label;
        base += " Meaning: " + meaning;
        base += " ParentId: " + parentId;
        // Children are appended only when ids are set; ids 3 and 5, for example, add " Children:
        // [3, 5]".
        if (null != childIds) {
            String children = " Children: [";
            for (int i = 0; i < childIds.length; ++i) {
                if (i > 0) {
                    children += ", ";
                }
                children += childIds[i];
            }
            children += "]";
            base += children;
        }
        return base;
    }
}
