/*
 * A sorted list typed to ChargeError, whose class is loaded by name once and kept in
 * chargeErrorClass for every later instance.
 */
package com.peltero.datamodel;

public class ChargeErrorList extends PKSortedArrayList {
	static Class chargeErrorClass;

	public ChargeErrorList() {
		super((chargeErrorClass == null) ? (chargeErrorClass = loadClass("com.peltero.datamodel.ChargeError")) : chargeErrorClass);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
