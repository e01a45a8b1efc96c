/*
 * Orders objects so that those in the PKList come before those not in it, and two objects both in
 * or both out compare equal. The list comes from the constructor or setSublist and is used by
 * every compare call. The no-argument constructor leaves it null, so compare throws until
 * setSublist is called.
 */
package com.peltero.web.services;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.PKList;

import java.util.Comparator;

/**
 * Compares two items.
 * 
 * Items in the given <code>PKList</code> are less than items that aren't.
 */
public class SublistComparator implements Comparator 
{
    private PKList subList;
    
    public SublistComparator() {}

    public SublistComparator(PKList subList) {
        this.subList = subList;
    }
    
    public void setSublist(PKList subList) 
    {
        this.subList = subList;
    }
    
    /**
     * For example, o1 in the list and o2 not gives -1, so o1 sorts first.
     */
    public static int compareToSubList(Object o1, Object o2, PKList subList) {
        if (subList == null) 
            throw new RuntimeException("Error comparing to sublist: sublist is null");
        try {
            if (subList.contains(o1)) {
                if (subList.contains(o2)) 
                    return 0;
                else
                    return -1;
            } else {
                if (subList.contains(o2))
                    return 1;
                else
                    return 0;
            }
        }
        catch (PelteRoInvalidIdException pex) {
            // Rethrown unchecked because Comparator.compare cannot declare checked exceptions.
            pex.printStackTrace();
            throw new RuntimeException("Error comparing to sublist");
        }
    }
    
	public int compare(Object o1, Object o2) {
        return compareToSubList(o1, o2, subList);
	}
}
