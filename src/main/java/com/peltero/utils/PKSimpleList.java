package com.peltero.utils;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A PKList backed by an ArrayList.
 */
public class PKSimpleList implements PKList, Serializable {
	private ArrayList list = new ArrayList();
	private boolean cacheable = true;
	private boolean failed = false;

	/**
	 * Does a deep clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		return privateClone();
	}

	/**
	 * Does a deep clone with the correct class.
	 */
	public final Object privateClone() throws CloneNotSupportedException {
		// Always builds a plain PKSimpleList, even for subclasses. The cacheable and failed flags
		// keep their defaults and are not copied from this list.
		PKSimpleList dolly = new PKSimpleList();
		try {
			Iterator i = iterator();
			while (i.hasNext()) {
				PKSyncObject pk = (PKSyncObject) i.next();
				PKSyncObject pk2 = (PKSyncObject) pk.clone();
				dolly.add(pk2);
			}
			return dolly;
		} catch (PelteRoIllegalArgumentException e) {
			throw new CloneNotSupportedException("Trouble cloning " + dolly + ": " + e);
		}
	}

	public void insert(PKSyncObject obj) {
		// Prepends, unlike add, which appends.
		list.add(0, obj);
	}

	/**
	 * Returns a deep clone of the PKList, where the PKSyncObjects this PKList contains are also cloned.
	 */
	public Object deepClone() throws CloneNotSupportedException {
			return (PKList) this.clone();
	}

	/**
	 * Returns a shallow clone of the PKList, where the PKSyncObjects this PKList contains are not cloned.
	 */
	public Object shallowClone() throws CloneNotSupportedException {
			// Copies the flags along with the list, but the new list holds the same element
			// objects.
			PKSimpleList dolly = (PKSimpleList)super.clone();
			dolly.list = (ArrayList)list.clone();
			return dolly;
	}

	/**
	 * Return by-reference copy of PKSimpleList contents in ArrayList form.
	 */
	public ArrayList toArrayList() {
		// A new list holding the same element objects, so changing the returned list does not
		// change this one.
		return new ArrayList(list);
	}

	public Class getAllowedClass() {
		return PKSyncObject.class;
	}

	public String getAllowedClassName() {
		return PKSyncObject.class.getName();
	}

	public Iterator iterator() {
		// A live iterator: its remove changes this list, and remove() and removeDeleted() rely on
		// that.
		return list.iterator();
	}

	public void add(PKSyncObject obj) throws PelteRoIllegalArgumentException {
		list.add(obj);
	}

	public void remove(PKSyncObject obj) throws PelteRoIllegalArgumentException, PelteRoInvalidIdException {
		Iterator i = iterator();
		boolean worked = false;
		// Removes every element with a matching id, not just the first. Throws only if none
		// matched.
		while (i.hasNext()) {
			PKSyncObject o = (PKSyncObject) i.next();
			if (o.getId() == obj.getId()) {
				i.remove();
				worked = true;
			}
		}
		if (!worked) {
			throw new PelteRoIllegalArgumentException("Could not find object to remove: " + obj);
		}
	}
	
	public boolean contains(Object obj) throws PelteRoInvalidIdException {
		// Matches by equals, while contains(long) matches by id.
		return list.contains(obj);
	}

	public void removeDeleted() {
		Iterator i = iterator();
		while (i.hasNext()) {
			PKSyncObject o = (PKSyncObject) i.next();
			if (o.getDeleted()) {
				i.remove();
			}
		}
	}

	/**
	 * does a linear search for the object
	 */
	public PKSyncObject getObjectById(long id) throws PelteRoInvalidIdException {
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			PKSyncObject obj = (PKSyncObject)iter.next();
			if (obj.getIdNoException() == id)
				return obj;
		}
		// A missing id gives null rather than an exception.
		return null;
	}

	/**
	 * Note duplicate Ids are not checked for.
	 */
	public void addAll(Collection pkSyncObjects) throws PelteRoIllegalArgumentException {
		list.addAll(pkSyncObjects);
	}

	/**
	 * Performs addAll(), but only adds PKSyncObjects that have Ids not found in this PKList.
	 */
	public void addAllIgnoreDuplicateIds(Collection coll) throws PelteRoException {
		Iterator i = coll.iterator();
		while (i.hasNext()) {
			PKSyncObject o = (PKSyncObject) i.next();
			// Each add is seen by later contains checks, so duplicate ids inside coll are also
			// kept only once. The cost is size times the incoming count.
			if (!contains(o.getId())) {
				add(o);
			}
		}
	}

	public void addAllIgnoreDuplicateIds(PKList newList) throws PelteRoException {
		Iterator i = newList.iterator();
		while (i.hasNext()) {
			PKSyncObject o = (PKSyncObject) i.next();
			if (!contains(o.getId())) {
				add(o);
			}
		}
	}

	public void applyBizLogic(Transaction trans, Session session, PKLists assembled, PKLists applied, SemanticStack ss) throws PelteRoException {
		// Nothing by default. Classes should override.
	}

	public int size() {
		return list.size();
	}

	public void addAll(PKList newList) throws PelteRoIllegalArgumentException {
		Iterator iter = newList.iterator();
		while (iter.hasNext()) {
			list.add(iter.next());
		}
	}

	public byte[] serialize() throws IOException {
		// Serializes this list with Java serialization
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(b);
		// Writes the whole object, including the cacheable and failed flags.
		out.writeObject(this);
		out.flush();
		b.close();
		return b.toByteArray();
	}

	/**
	 * OK, not very efficient
	 */
	public boolean contains(long id) throws PelteRoInvalidIdException {
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			PKSyncObject obj = (PKSyncObject)iter.next();
			if (obj.getIdNoException() == id)
				return true;
		}
		return false;
	}

	/**
	 * Returns true if the PKList is empty, else returns false.
	 */
	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	public void sort(Comparator comparator)
	{
		Collections.sort(list, comparator);
	}

	public void removeAll()
	{
		list.clear();
	}

	public void rehash()
	{
	}

	public void setCacheable(boolean b) {
		cacheable = b;
	}

	public boolean getCacheable() {
		return cacheable;
	}

	public void setFailed(boolean b) {
		failed = b;
	}

	public boolean getFailed() {
		return failed;
	}

	/**
	 * Returns the sync ids of the objects, or null if the list is empty.
	 */
	public long[] toLongArray() throws PelteRoException
	{
		 int size = list.size();
		 // An empty list gives null, not an empty array, so callers must check for null.
		 if (size == 0)
			 return null;

		 long[] result = new long[size];
		 for (int i = 0; i < size; i++)
		 {
			 PKSyncObject syncObject = (PKSyncObject)list.get(i);
			 // Uses getSyncId, not the id that getObjectById and contains(long) compare.
			 result[i] = syncObject.getSyncId();
		 }
		 return result;
	}
}
