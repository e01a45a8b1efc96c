/*
 * Holds one filter's settings: a name, a numeric action that defaults to 1 and is never set below
 * 0, a display-field reference, a list of reference-data values and a scope. The constructor gives
 * the display field and value list empty objects, and their setters reject null, so readers of
 * those members can rely on them. Values build up through setValue and can be read back as the
 * list object, as an ArrayList or as an array of ids. COMPARATOR_NAME sorts filters by name,
 * ignoring case and one leading underscore.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.utils.PKUtils;
import com.peltero.web.WebUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 *
 * This class holds all the filter data and methods for setting and
 * accessing the data
 */
public class Filter extends PKAdminObjectStock implements PKAdmin
{

    private String             name;
    private int                action;
    private ReferenceDataValue displayField;
    private ReferenceDataValueList           values;
    private int                scope;

    /**
     * Strips a leading underscore from each name before comparing without regard to case, so
     * "_beds" sorts as "beds", between "apple" and "cats". Both arguments must be Filter objects
     * or the casts throw ClassCastException.
     */
    public static final Comparator COMPARATOR_NAME = new Comparator() {
        public int compare(Object o1, Object o2) {

            // Trim initial underscores.
            return PKUtils.safeCompareIgnoreCase(
                    WebUtils.trimInitialUnderscore(((Filter) o1).getName()), 
                    WebUtils.trimInitialUnderscore(((Filter) o2).getName()));
        }
    };

    // values
    public static int MAX_VALUES = 32;

    // Scopes.
    public static final int SCOPE_CURRENT = 0;
    /**
     * Scope codes for getScope and setScope; a new Filter has scope 0, which is SCOPE_CURRENT.
     */
    public static final int SCOPE_RELATED = 1;
    public static final int SCOPE_ALL = 2;

    /**
     * The display field and value list start as empty objects rather than null, so
     * getDisplayFieldId and getValueIdsArray work on a new filter. The name stays null until
     * setName is called.
     */
    public Filter() {

        action = 1;
        displayField = new ReferenceDataValue();
        values = new ReferenceDataValueList();
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getAction() { return action; }

    /**
     * Same value as getAction, widened from int to long.
     */
    public long getActionLong()
    {
        return action;
    }

    public ReferenceDataValue getDisplayField() { return displayField; }

    /**
     * The null branch needs the field to be null, but the constructor and setDisplayField never
     * leave it null.
     */
    public long getDisplayFieldId() 
        throws PelteRoInvalidIdException, PelteRoInvalidObjectException
    {
        if (displayField != null) {
        	return displayField.getId();
        } else {
			throw new PelteRoInvalidObjectException("Filter.getDisplayFieldId: DisplayField is null");
        }
    }

    /**
     * Returns null rather than a zero-length array when there are no values, so callers must check
     * for null. Otherwise ids come in the list's iteration order, e.g. values with ids 7 and 3
     * give {7, 3}.
     */
    public long[] getValueIdsArray() 
        throws PelteRoException{

        if (values.isEmpty()) return null;

        long[] va = new long[values.size()];
        
        Iterator valIterator = values.iterator();

        int index = 0;
        while (valIterator.hasNext())
        	va[index++] = ((ReferenceDataValue)valIterator.next()).getId();

        return va;
    }

    public ArrayList getValues() 
        throws PelteRoInvalidObjectException
    {
        if (values != null)
        	return values.toArrayList();
        else
			throw new PelteRoInvalidObjectException("Filter.getValues: Values is null");
    }

	/**
	 * Returns the live list held by this filter, so adding to it changes this filter's values.
	 */
	public ReferenceDataValueList getValueList()
	{
		return values;
	}
		
    /**
     * Zero is accepted; a negative action throws and the previous action is kept.
     */
    public void setAction(int action) 
        throws PelteRoIllegalArgumentException
    {
        // checks the new action
        if (action >= 0) this.action = action;
        else 
			throw new PelteRoIllegalArgumentException("Filter.setAction: Action must be >=0");
    }

    public void setDisplayField(ReferenceDataValue displayField) 
        throws PelteRoIllegalArgumentException
    {
        if (displayField != null) this.displayField = displayField;
        else 
			throw new PelteRoIllegalArgumentException("Filter.setDisplayField: DisplayField cannot be null");
    }

    /**
     * Changes the id on the existing display-field object in place, so anything else holding that
     * same ReferenceDataValue sees the new id.
     */
    public void setDisplayFieldId(long displayFieldId) 
        throws PelteRoInvalidIdException, PelteRoInvalidObjectException
    {
        if (displayField != null) {
        	displayField.setId(displayFieldId);
        } else {
			throw new PelteRoInvalidObjectException("Filter.getDisplayFieldId: DisplayField is null");
        }
    }

    /**
     * Appends rather than replaces, so each call adds one more entry to the value list; null is
     * rejected and leaves the list unchanged.
     */
    public void setValue (ReferenceDataValue value) 
        throws PelteRoException
    {
        if (value != null) values.add(value);
        else 
			throw new PelteRoIllegalArgumentException("Filter.setValue: ReferenceDataValue cannot be null");
    }

    /**
     * Stores the given list object itself as this filter's value list; null is rejected and the
     * old list kept.
     */
    public void setValueList (ReferenceDataValueList values)
        throws PelteRoIllegalArgumentException
    {
        if (values != null) this.values = values;
        else 
        	throw new PelteRoIllegalArgumentException("Filter.setValueList: ReferenceDataValueList cannot be null");
    }

    public int getScope() {
        return scope;
    }
    
    /**
     * Stores any int; unlike setAction, nothing here ties it to the SCOPE_ constants.
     */
    public void setScope (int scope) {
        this.scope = scope;
    }

    public String toString() 
    {
        return new StringBuffer()
            .append("Filter with: ")
            .append(super.toString())
            .append(" Action ").append(action)
            .append(" DisplayField ").append(displayField)
            .append(" Name ").append(name)
            .append(" Values ").append(values)
            .toString();
    }
}
