package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * A wrapper implementation for collections of PKSyncObjects.  Check the API spec
 * of <i>Collection</i> for the argument and exception semantics.
 */
public class SyncCollection implements java.util.Collection {
    Collection collection;
    Session session;
    PkAccessPolicy policy;

    /**
     * Same rule as in PkApiList: non-Pk arguments throw everywhere except in contains.
     */
    private PKSyncObject objToPKObject(Object obj, String opname) {
	if (!(obj instanceof ObjectBase))
	    throw new IllegalArgumentException("Illegal object type for PelteRo list " + opname + ", expected Pk* object");
	return ((ObjectBase) obj).getPKSyncObject();
    }

    SyncCollection(Collection l, Session session, PkAccessPolicy policy) {
	collection = l;
	this.session = session;
	this.policy = policy;
    }

    /** 
     * Add the wrapped entity of a Pk* object to the collection.
     * @return the result of adding to the wrapped collection
     * @throws IllegalArgumentException if the object is not a Pk* object.
     * @see ObjectBase
     */
    public boolean add(Object o) {
	return collection.add(objToPKObject(o,"add"));
    }
  
  /** 
   * Add the wrapped entities of all Pk* objects in the collection to this collection.
   * @return true if it changed anything
   */
    public boolean addAll(Collection c) {
	boolean result = false;
	for (Iterator iter = c.iterator(); iter.hasNext(); ) {
	    // The result follows the wrapped collection's add, so with a set as backing, elements
	    // already present leave it false.
	    if (collection.add(objToPKObject(iter.next(), "addAll")))
		result = true;
	}
	return result;
    }

    public void clear() {
	collection.clear();
    }
  
    public boolean contains(Object o) {
	// Non-Pk objects answer false rather than throwing.
	if (!(o instanceof ObjectBase))
	    return false;
	return collection.contains(((ObjectBase) o).getPKSyncObject());
    }

    public boolean containsAll(Collection c) {
	for (Iterator iter = c.iterator(); iter.hasNext(); ) {
	    if (!contains(iter.next()))
		return false;
	}
	return true;
    }

    public boolean isEmpty() {
	return collection.isEmpty();
    }

    public Iterator iterator() {
	// Elements are returned wrapped with this collection's session and policy.
	return new PkApiIterator(collection.iterator(), session, policy);
    }
    
    /** Removes the wrapped entity of a Pk* object from the collection.
     * @throws IllegalArgumentException if the object is not a Pk* object.
     */
    public boolean remove(Object o) {
	// Removal is delegated directly. Unlike PkApiList, no deleted flag is set.
	return collection.remove(objToPKObject(o,"remove"));
    }

    /** 
     * Remove the wrapped entities of the given Pk* objects from the collection.
     * @return true if any have been removed
     */
    public boolean removeAll(Collection c) {
	boolean result = false;
	for (Iterator iter = c.iterator(); iter.hasNext(); ) {
	    // A non-Pk element throws after earlier removals have already taken effect.
	    if (collection.remove(objToPKObject(iter.next(), "removeAll")))
		result = true;
	}
	return result;
    }

    /**
     * Not supported.
     */
    public boolean retainAll(Collection c)
    {
	throw new UnsupportedOperationException("retainAll not supported");
    }

    public int size() {
	return collection.size();
    }

    private Object[] fillArray(Object[] arr) {
	int pos = 0;
	// The array length comes from collection.size(), taken before iterating.
	for (Iterator iter = iterator() ; iter.hasNext(); ) {
	    arr[pos++] = iter.next();
	}
	return arr;
    }

    public Object[] toArray() {
	return fillArray(new Object[collection.size()]);
    }

    public Object[] toArray(Object[] a) {
	// a supplies only the component type; a fresh array is always returned.
	Class cl = a.getClass().getComponentType();
	return fillArray((Object[])Array.newInstance(cl, collection.size()));
    }
}
