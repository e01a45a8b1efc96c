/*
 * Holds Location reference values, starting empty or copied from another reference value list,
 * where each entry is wrapped in a new Location and numbered 1, 2, 3 and so on in iteration order.
 * Those numbers feed COMPARATOR_SORTORDER, which sorts ascending but sends zero orders to the end.
 * getFacilities filters the list into a fresh LocationList that holds only facility-type
 * locations.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class LocationList extends ReferenceDataValueList
{
    HashMap parentChildren = null;

    public LocationList()
    {
        // The element class is looked up by name, and a missing class surfaces as
        // NoClassDefFoundError rather than a checked exception.
        super(classForName("com.peltero.datamodel.Location"));
    }

    public LocationList(ReferenceDataValueList beLocations)
        throws PelteRoException
    {
        this();
        // Numbering starts at 1 so that no copied location gets order 0, which the comparator
        // would push to the end.
        int sortorder = 1;

        for (Iterator iter = beLocations.iterator(); iter.hasNext(); )
        {
            ReferenceDataValue value = (ReferenceDataValue)iter.next();
            Location location = new Location(value);
            location.setSortOrder(sortorder++);
            this.add(location);
        }
    }

    public LocationList getFacilities()
        throws PelteRoException
    {
        return (LocationList)getMatchList(new LocationList(),
                                          new Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException
                {
                    Location loc = (Location)obj;
                    // The match ignores case, so a type of "Facility" or "facility" also counts.
                    return loc.getType().equalsIgnoreCase("FACILITY");
                }
            });
    }

    //*****************************************************************************
    // SORTING COMPARATORS
    //*****************************************************************************

    public static final Comparator COMPARATOR_SORTORDER = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            // Get sort orders
            int order1 = ((Location)o1).getSortOrder();
            int order2 = ((Location)o2).getSortOrder();

            // Reverse sort to put 0s at the end
            if ((0 == order1) || (0 == order2))
            {
                // Negating the result makes both 0 against 0 and 0 against 3 flip, while 0 against
                // 0 stays equal.
                return -PKUtils.compareInts(order1, order2);
            }

            // No 0s - compare directly
            return PKUtils.compareInts(order1, order2);
        }
    };

    //*****************************************************************************
    // TESTING
    //*****************************************************************************

    public String toString()
    {
        StringBuffer retval = new StringBuffer();

        // Do parent
        retval.append("LocationList with: ");
        retval.append(super.toString());

        return retval.toString();
    }

    static Class classForName(String className)
    {
        try
        {
            return  Class.forName(className);
        }

        catch (ClassNotFoundException e)
        {
           // Converting the exception to an Error means the constructors need no throws clause for
           // a missing class.
           throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
