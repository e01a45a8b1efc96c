package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * A wrapper implementation for PKLists.  Check the API spec of <i>List</i>
 * for the argument and exception semantics.
 */
public class PkApiList implements java.util.Collection, ThinListWrapper {
    PKList list;
    Session session;
    PkAccessPolicy policy;

    /**
     * Unlike contains, which answers false, a non-Pk argument here throws
     * IllegalArgumentException. opname only names the calling operation in that message.
     */
    private PKSyncObject objToPKObject(Object obj, String opname) {
	if (!(obj instanceof ObjectBase))
	    throw new IllegalArgumentException("Illegal object type for PelteRo list " + opname + ", expected Pk* object");
	return ((ObjectBase) obj).getPKSyncObject();
    }

    PkApiList(PKList l, Session session, PkAccessPolicy policy) {
	list = l;
	this.session = session;
	this.policy = policy;
    }

    public PKList getPkList() {
	return list;
    }

    /** 
     * Add the wrapped entity of a Pk* object to the list.
     * @return true
     * @throws IllegalArgumentException if the object is not a Pk* object.
     * @see ObjectBase
     * @see PKList#add(PKSyncObject)
     */
    public boolean add(Object o) {
	// PelteRoException is checked, so it is rethrown as whatever Base.convertException
	// returns, to fit the Collection signature.
	try {
	    list.add(objToPKObject(o,"add"));
	    return true;
	} catch (PelteRoException pke) {
	    throw Base.convertException(pke);
	}
    }
  
  /** 
   * Add the wrapped entities of all Pk* objects in the collection to this list.
   * @return true if the collection was not empty
   */
    public boolean addAll(Collection c) {
	// result turns true after the first successful add, so an empty argument gives false. If an
	// add fails, elements already added stay in the list.
	boolean result = false;
	for (Iterator iter = c.iterator(); iter.hasNext(); ) {
	    try {
		list.add(objToPKObject(iter.next(), "addAll"));
		result = true;
	    } catch (PelteRoException pke) {
		throw Base.convertException(pke);
	    }
	}
	return result;
    }

    /**
     * Delegates to PKList.removeAll rather than the deleted-flag path that remove uses.
     */
    public void clear() {
	list.removeAll();
    }
  
    public boolean contains(Object o) {
	try {
	    // Non-Pk objects cannot be in the list, so they answer false instead of throwing.
	    if (!(o instanceof ObjectBase)) return false;
	    return list.contains(((ObjectBase) o).getPKSyncObject());
	} catch (PelteRoException pke) {
	    throw Base.convertException(pke);
	}
    }

    public boolean containsAll(Collection c) {
	// An empty argument yields true.
	for (Iterator iter = c.iterator(); iter.hasNext(); ) {
	    if (!contains(iter.next()))
		return false;
	}
	return true;
    }

    public boolean isEmpty() {
	return list.isEmpty();
    }

    public Iterator iterator() {
	// Elements come back wrapped by PkApiIterator with this list's session and policy, not as raw
	// PKSyncObjects.
	return new PkApiIterator(list.iterator(), session, policy);
    }
    
    /** Removes an object from the list by marking its wrapped entity as deleted
     * and purging deleted entries.
     * @return true if the object was in the list
     * @throws IllegalArgumentException if the object is not a Pk* object.
     */
    public boolean remove(Object o) {
	try {
	    PKSyncObject syncobj = objToPKObject(o,"remove");
	    // Only an object already in the list is flagged; otherwise its deleted flag is left alone.
	    if (list.contains(syncobj)) {
		syncobj.setDeleted(true);
		// Purges every entry flagged deleted, including any flagged before this call.
		list.removeDeleted();
		return true;
	    } else {
		return false;
	    }
	} catch (PelteRoException pke) {
	    throw Base.convertException(pke);
	}
    }

    /** 
     * Remove objects from the list by marking the contained ones as deleted
     * and purging deleted entries.
     * @return true if the collection was not empty
     */
    public boolean removeAll(Collection c) {
	try {
	    boolean result = false;
	    for (Iterator iter = c.iterator(); iter.hasNext(); ) {
		// A non-Pk element throws mid-loop. Flags already set on earlier elements remain, and they
		// are not purged here.
		PKSyncObject syncobj = objToPKObject(iter.next(), "removeAll");
		if (list.contains(syncobj))
		    syncobj.setDeleted(true);
		// Set for every element, found or not, so the result means only that the argument was not
		// empty.
		result = true;
	    }
	    if (result)
		list.removeDeleted();
	    return result;
	} catch (PelteRoException pke) {
	    throw Base.convertException(pke);
	}
    }

    /**
     * Not supported.
     */
    public boolean retainAll(Collection c)
    {
	throw new UnsupportedOperationException("retainAll not supported");
    }

    public int size() {
	return list.size();
    }

    private Object[] fillArray(Object[] arr)
    {
	int pos = 0;
	// The array was sized from list.size() before iterating, so the number of elements the
	// iterator yields must match it.
	for (Iterator iter = iterator() ; iter.hasNext(); ) {
	    arr[pos++] = iter.next();
	}
	return arr;
    }

    public Object[] toArray()
    {
	return fillArray(new Object[list.size()]);
    }

    public Object[] toArray(Object[] a)
    {
	// a is used only for its component type. A new array is always returned, even if a is large
	// enough.
	Class cl = a.getClass().getComponentType();
	return fillArray((Object[])Array.newInstance(cl, list.size()));
    }
}
