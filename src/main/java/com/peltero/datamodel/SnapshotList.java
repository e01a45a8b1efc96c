/*
 * Keeps Snapshot objects in a sorted array list whose element class is resolved by name once and
 * then cached in a static field. It adds typed lookups by ID and by index, and can build a
 * separate list holding only the snapshots that are not hidden.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;

/**
 * 
 * SnapshotList can contain a list of Snapshots.
 */
public class SnapshotList extends PKSortedArrayList {

	/**
	 * Filled on the first construction and reused by every later one.
	 */
	static Class snapshotClass;

	public SnapshotList() {
		super(snapshotClass == null ? (snapshotClass = loadClass("com.peltero.datamodel.Snapshot"))
				: snapshotClass);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Snapshot getSnapshotById(long Id) throws PelteRoInvalidIdException {
		return (Snapshot)super.getObjectById(Id);
	}

	public Snapshot getSnapshotByIndex(int index) {
		return (Snapshot)super.getObjectByIndex(index);
	}
	
	/**
	 * Builds a new list of each snapshot whose getHidden() is false; the receiver is left as it
	 * was.
	 */
	public SnapshotList getHHSnapshotList() throws PelteRoException {
		SnapshotList notHidden = new SnapshotList();
		for (Iterator iter = iterator() ; iter.hasNext() ; ) {
			Snapshot snapshot = (Snapshot)iter.next();
			if (snapshot.getHidden() == false)
				notHidden.add(snapshot);
		}
		return notHidden;
	}
	
	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, so the constructor need not
	 * declare ClassNotFoundException.
	 */
	static Class loadClass(String className) {
		try {
            return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
