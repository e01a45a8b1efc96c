/*
 * Sorted list of charge transactions, with lookups by id and by position. It can also merge the
 * personnel attached to every transaction into one list. The element class is resolved by name the
 * first time a list is built and then cached. Subclasses can pass their own element class through
 * the protected constructor.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;

public class ChargeTransactionList extends PKSortedArrayList implements AssociatedPersonnel {
	static Class chargeTransactionClass;

	public ChargeTransactionList() {
		super((chargeTransactionClass == null) ? (chargeTransactionClass = loadClass("com.peltero.datamodel.ChargeTransaction")) : chargeTransactionClass);
	}

	/**
	 * Lets subclasses keep the sorted-list behaviour while naming a different element class.
	 */
	protected ChargeTransactionList(Class clazz) {
		super(clazz);
	}

	public Object clone()
			throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Looks an element up by its id, unlike getChargeTransactionByIndex, which uses its position
	 * in the sorted order.
	 */
	public ChargeTransaction getChargeTransactionById(long i)
			throws PelteRoInvalidIdException {
		return (ChargeTransaction) getObjectById(i);
	}

	public ChargeTransaction getChargeTransactionByIndex(int i) {
		return (ChargeTransaction) getObjectByIndex(i);
	}

	/**
	 * Collects the personnel associated with each charge transaction
	 */
	public PersonnelList getAssociatedPersonnel() throws PelteRoException {
		// Transactions are merged in list order. A transaction that returns null contributes
		// nothing, and an empty list yields an empty PersonnelList.
		PersonnelList assocPers = new PersonnelList();
		ChargeTransaction chg;
		Iterator iter = iterator();
		while (iter.hasNext()) {
			chg = (ChargeTransaction) iter.next();
			PersonnelList prsnlList = chg.getAssociatedPersonnel();
			if (prsnlList != null) {
				assocPers.addAll(prsnlList);
			}
		}
		return assocPers;

	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
