/*
 * Sorted list of charge transaction header values, with a linear search by field id.
 */
package com.peltero.datamodel;

import java.util.Iterator;

public class ChargeTransactionHeaderValueList extends PKSortedArrayList {
	static Class chargeTransactionHeaderValueClass;

	/**
	 * The element class is resolved by name on the first construction and cached in the static
	 * field, so later lists reuse it.
	 */
	public ChargeTransactionHeaderValueList() {
		super((chargeTransactionHeaderValueClass == null) ? (chargeTransactionHeaderValueClass = loadClass("com.peltero.datamodel.ChargeTransactionHeaderValue")) : chargeTransactionHeaderValueClass);
	}

	public Object clone()
			throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * Returns the first element whose field id matches, or null if none matches, including when
	 * the list is empty.
	 */
	public ChargeTransactionHeaderValue getByFieldId(long fid) {
		Iterator iter = iterator();
		while (iter.hasNext()) {
			ChargeTransactionHeaderValue chgthv = (ChargeTransactionHeaderValue)iter.next();
			if (chgthv.getFieldId() == fid) {
				return chgthv;
			}
		}
		return null;
	}

	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so the constructor needs
	 * no throws clause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
