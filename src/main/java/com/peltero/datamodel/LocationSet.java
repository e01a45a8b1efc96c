/*
 * A reference data set whose list of values is built as a LocationList and read back through typed
 * accessors. An int type records the set's role (rounding order, cache populator or default
 * locations).
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;

public class LocationSet extends ReferenceDataSet
{
    /**
     * Types of LocationSets for referencable keys
     */
    public static final int TYPE_ROUNDINGORDER = 0;
    /**
     * The constants are chained, so their values are 0, 1 and 2, and a new type added as the
     * previous one plus 1 stays distinct.
     */
    public static final int TYPE_CACHEPOPULATOR = TYPE_ROUNDINGORDER + 1;
    public static final int TYPE_DEFAULTLOCATIONS = TYPE_CACHEPOPULATOR + 1;

    /**
     * Type
     */
    private int type;

    //*****************************************************************************
    // FIELD ACCESSOR METHODS
    //*****************************************************************************

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        // Any int is accepted without checks, and a set whose type is never set reads as 0, which
        // equals TYPE_ROUNDINGORDER.
        this.type = type;
    }

    //*****************************************************************************
    // BUILD METHODS
    //*****************************************************************************

    protected ReferenceDataValueList generateReferenceDataValueList()
    {
        // This hook returns a LocationList, which the cast in getLocationList depends on.
        return new LocationList();
    }

    //*****************************************************************************
    // ADDITIONAL ACCESSOR METHODS
    //*****************************************************************************

    public LocationList getLocationList()
    {
        // This throws ClassCastException if the stored list was replaced with a list that is not a
        // LocationList.
        return (LocationList)getReferenceDataValueList();
    }

    public void setLocationList(LocationList locationList)
        throws PelteRoIllegalArgumentException
    {
        // Any PelteRoIllegalArgumentException comes from the superclass setter, which this method
        // passes the list to unchanged.
        setReferenceDataValueList(locationList);
    }

    //*****************************************************************************
    // TESTING
    //*****************************************************************************

    public String toString()
    {
        StringBuffer retval = new StringBuffer();

        // Do parent
        retval.append("LocationSet with: ");
        retval.append(super.toString());

        return retval.toString();
    }
}
