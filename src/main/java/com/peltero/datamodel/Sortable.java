package com.peltero.datamodel;

import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * Objects that implement Sortable define a method that allows a sort order to be defined.
 * <br/>
 * The setter method should only be used by data loaders.
 */
public interface Sortable {

	/**
	 * Returns the sort order of this object.
	 */
	public int getSortOrder();

	/**
	 * @see #getSortOrder
	 */
	public void setSortOrder(int newSort);

	/**
	 *  A comparator that sorts by sortOrder in ascending order,
	 *  i.e. sortOrder == 1 sorts before sortOrder == 5.<br/>
	 *  NOTE: 0 is considered to be greater than any other non-zero value.
	 */
	public static final Comparator COMPARATOR_SORTORDER = new Comparator() {

		public int compare(Object o1, Object o2) {
			int i1 = ((Sortable)o1).getSortOrder();
			int i2 = ((Sortable)o2).getSortOrder();

			// When either side is 0 the result is negated, so 0 sorts after positive orders, e.g.
			// 5 before 0. Two zeros compare equal.
			if (0 == i1 || 0 == i2) {
				return -PKUtils.compareInts(i1, i2);
			}
			else {
				return PKUtils.compareInts(i1, i2);
			}
		}
	};
}
