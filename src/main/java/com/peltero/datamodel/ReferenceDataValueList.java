/*
 * Holds ReferenceDataValue objects in a PK list whose element class is resolved once by reflection
 * and cached in a static field. It offers lookup by id, index or exact abbreviation, a copy sorted
 * by name, and a subset limited to values whose ids appear in another list.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

public class ReferenceDataValueList extends PKArrayList
{
    public ReferenceDataValueList()
    {
        super(referenceDataValueClass == null ?
                (referenceDataValueClass = classForName("com.peltero.datamodel.ReferenceDataValue")) : referenceDataValueClass);
    }

    protected ReferenceDataValueList(Class clazz)
    {
        super(clazz);
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public ReferenceDataValue getReferenceDataValueById(long Id) throws PelteRoInvalidIdException
    {
        return (ReferenceDataValue)super.getObjectById(Id);
    }

    public ReferenceDataValue getReferenceDataValueByIndex(int index)
    {
        return (ReferenceDataValue)super.getObjectByIndex(index);
    }


    /**
     * Sorts by COMPARATOR_NAME, so ordering ignores case.
     */
    public java.util.ArrayList toSortedArray() {
        return toSortedArray(ReferenceDataValue.COMPARATOR_NAME);
    }

    /**
     * Return a new list with only those values whose IDs were given in <code>ids</code>
     */
    public ReferenceDataValueList keepValues(ReferenceDataValueList ids)
        throws PelteRoException
    {
        // Results keep this list's order, and this list itself is left unchanged.
        ReferenceDataValueList keepList = new ReferenceDataValueList();

        for (java.util.Iterator iter = iterator(); iter.hasNext(); ) {
            ReferenceDataValue value = (ReferenceDataValue) iter.next();
            // Membership is decided by the ids list's contains applied to this value's id.
            if (ids.contains(value.getId())) {
                keepList.add(value);
            }
        }

        return keepList;
    }

    /**
     * Linear scan that returns the first exact, case-sensitive match, or null when none matches.
     * aName must not be null because equals is called on it. A value with a null abbreviation
     * never matches.
     */
    public ReferenceDataValue getReferenceDataValueByAbbrevName(String aName) {
        for (java.util.Iterator iter = iterator(); iter.hasNext(); )
        {
            ReferenceDataValue value = (ReferenceDataValue) iter.next();
            if (aName.equals(value.getAbbrevName()))
                return value;
        }
        return null;
    }

    static Class referenceDataValueClass;

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the constructor declares
     * no checked exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
