/*
 * A list of LocationSet entries whose element class is resolved by name when it is constructed.
 */
package com.peltero.datamodel;

public class LocationSetList extends ReferenceDataSetList
{
    public LocationSetList()
    {
        super(classForName("com.peltero.datamodel.LocationSet"));
    }

    //*****************************************************************************
    // ADDITIONAL METHODS
    //*****************************************************************************

    public void setRoundingOrder(LocationSet locationSet) {

    }

    public void setHPLLocations(LocationSet locationSet) {

    }

    /**
     * A LocationSet class that cannot be found raises NoClassDefFoundError, so the constructor
     * declares no checked exception.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }

        catch (ClassNotFoundException e)
        {
           throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
