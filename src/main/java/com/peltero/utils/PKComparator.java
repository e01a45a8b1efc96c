/*
 * Orders two objects by a chain of named comparators listed in sortOrder, trying each in turn
 * until one tells them apart.
 */
package com.peltero.utils;

import com.peltero.datamodel.PKList;
import com.peltero.web.services.SublistComparator;

import java.util.Comparator;
import java.util.Map;
import java.util.StringTokenizer;

public class PKComparator implements Comparator 
{
    private Map comparators;
    private PKList subList;
    private String sortOrder;
    
    public PKComparator(Map comparators, PKList subList, String sortOrder) {
        if (null == comparators) {
            throw new RuntimeException("Invalid PKComparator: comparators is null");
        }
        this.comparators = comparators;
        this.subList = subList;
        this.sortOrder = sortOrder;
    }
    
	public int compare(Object o1, Object o2) 
	{
	    Comparator c = null;
	    int result = 0;
	    StringTokenizer st = new StringTokenizer(sortOrder, ".");
	    
	    do {
	        if (!st.hasMoreElements()) {
	            break;
	        }
	        
	        String s = st.nextToken();
	        // Only a leading '-' reverses a key; for "name.-date", a tie on "name" falls through
	        // to "date", whose result is negated.
	        boolean isReverseSort = (0 == s.indexOf('-'));
	        c = (Comparator) comparators.get(isReverseSort ? s.substring(1) : s);
	        if (null == c) {
	            throw new RuntimeException("Invalid sortOrder specified: " + sortOrder);
	        }
	        
	        if (c instanceof SublistComparator) {
	            SublistComparator sc = (SublistComparator) c;
	            // A SublistComparator is not called directly; the static compareToSubList ranks
	            // the pair using subList instead.
	            result = SublistComparator.compareToSubList(o1, o2, subList);
	        } else {
	            result = c.compare(o1, o2);
	        }
	        
	        if (result != 0) {
	            return isReverseSort ? -result : result;
	        }
	    } while (true);
	    
	    // Reached when every key ties or sortOrder has no keys, giving 0.
	    return result;
	}
}
