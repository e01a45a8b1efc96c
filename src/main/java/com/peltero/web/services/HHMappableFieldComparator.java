/*
 * Orders ReferenceDataValue objects by a numeric sort code. -1 sorts names in descending order; -2
 * sorts by SublistComparator.compareToSubList, then by name; 2 reverses that sublist result but
 * keeps names ascending; any other code sorts names ascending. Names are compared ignoring case.
 */
package com.peltero.web.services;

import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataValue;

import java.util.Comparator;

public class HHMappableFieldComparator implements Comparator {
	public HHMappableFieldComparator(PKList sublist, int sortOrder) {
		this.subList = sublist;
		
		this.sortOrder = sortOrder;
	}

	public int compare(Object o1, Object o2) {
		ReferenceDataValue v1 = (ReferenceDataValue) o1;
		ReferenceDataValue v2 = (ReferenceDataValue) o2;

		switch (sortOrder) {
			// Descending by name
			case -1: 
				int i = compareName(v1, v2);
				return (-1 * i);

			// Sublist comparison reversed, then by name
			case 2:
				// Only the sublist result is negated; ties fall through to an ascending name
				// compare.
				i = SublistComparator.compareToSubList(o1, o2, subList);
				if (i != 0)
					return -1 * i;
				return compareName(v1, v2);

			// Sublist comparison, then by name
			case -2:
				i = SublistComparator.compareToSubList(o1, o2, subList);
				if (i != 0)
					return i;
				return compareName(v1, v2);

			default:
				return compareName(v1, v2);
		}
	}

	private int compareName(ReferenceDataValue v1, ReferenceDataValue v2)
	{
		return v1.getName().compareToIgnoreCase(v2.getName());				
	}

	private PKList subList;
	private int sortOrder;
}
