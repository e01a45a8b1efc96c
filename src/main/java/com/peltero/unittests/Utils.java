package com.peltero.unittests;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;

import java.util.Iterator;

/**
 * Compares two PKLists by size and then by membership through contains, which relies on each
 * item's equals.
 */
public class Utils {
	/**
	 * method to assert that the two lists are equal. Uses the "equals" methods on every
	 * PKDataObject in list1 and looks for it in list2. This neccessitates the comparison
	 * sorta written explicitly into the equals, and also means that assertListsEqual(list1, list2)
	 * could have a different answer than assertListsEqual(list2, list1).
	 * 
	 * @param list1 any PKList object
	 * @param list2 any PKList object
	 * @return true if the two class objects follow equivalence for each list item
	 */	
	public static boolean assertListsEqual(PKList list1, PKList list2) {
		Iterator iter1 = list1.iterator();
		if (list1.size() != list2.size())
			return false;
		while(iter1.hasNext()) {
			PKSyncObject list1obj = (PKSyncObject)iter1.next();
			try {
				if(!list2.contains(list1obj)) {
					return false;
				}
			} catch (PelteRoInvalidIdException e) {
				return false;
			}
		}
		return true;
	}
	
	/* method to assert that the two lists are equal. Uses the "equals" methods on every
	 * PKDataObject in list1(excluded deleted records) and looks for it in list2(excluded deleted objects),
	 * then does the same the other way round.
	 * This neccessitates the comparison
	 * sorta written explicitly into the equals.
	 * 
	 * @param list1 any PKList object
	 * @param list2 any PKList object
	 * @return true if the two class objects follow equivalence for each list item
	 */	
	public static boolean assertListsEqualIgnoreDeleted(PKList list1, PKList list2) {
		Iterator iter1 = list1.iterator();
		Iterator iter2= list2.iterator();
		int list1NotDeleted=0;
		int list2NotDeleted=0;
		// Counts only the records that are not deleted, so deleted records do not affect the size
		// check.
		while (iter1.hasNext()){
			PKSyncObject pk1= (PKSyncObject) iter1.next();
			if(!pk1.getDeleted())
			{
				list1NotDeleted++;
			}
		}
		int list1ActualSize= list1NotDeleted;
		while (iter2.hasNext()){
			PKSyncObject pk2= (PKSyncObject) iter2.next();
			if(!pk2.getDeleted())
			{
				list2NotDeleted++;
			}
		}
		int list2ActualSize= list2NotDeleted;
		if (list2ActualSize!=list1ActualSize)
			return false;
		// The counting loops used up both iterators, so fresh ones are needed for the membership
		// passes.
		iter2= list2.iterator();
		iter1= list1.iterator();
		
		while(iter1.hasNext()) {
			PKSyncObject list1obj = (PKSyncObject)iter1.next();
			try {
				if(!list1obj.getDeleted() && !list2.contains(list1obj)) {	
					return false;
				}
			} catch (PelteRoInvalidIdException e) {
				return false;
			}
		}
		// The reverse pass makes the result symmetric, unlike assertListsEqual.
		while(iter2.hasNext()) {
			PKSyncObject list2obj = (PKSyncObject)iter2.next();
			try {
				if(!list2obj.getDeleted() && !list1.contains(list2obj)) {
					return false;
				}
			} catch (PelteRoInvalidIdException e) {
				return false;
			}
		}
		return true;
	}
	
}
