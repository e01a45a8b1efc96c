package com.peltero.datamodel;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Set of lists, keyed by the class each list allows.
 * 
 */
public class PKLists implements Serializable
{
	/**
	 * The data contained in this list of lists
	 */
	private Hashtable lists = new Hashtable();

	/**
	 * An identifier for the origin of this of lists
	 */
	private String source = null;

	/**
	 * Construct an empty list.
	 */ 
	public PKLists() {
	}

	/**
	 * Constructs a list of lists designating a particular source in
	 * its toString().
	 */
	public PKLists(String newSource) {
			
		// The source is only used in toString.
		source = newSource;
	}
	
	/**
	 * Clone a set of lists.  Utilizes individual
	 * clone() methods to clone each of the PKList's contained within.
	 */
	public PKLists(PKLists src) {
		// Reads src's lists without locking src, so src must not change while it is being copied.
		source = src.source;
		PKList list = null;
		try{
			for (Iterator i=src.lists.values().iterator(); i.hasNext();) {
			    list = (PKList)i.next();
			    PKList newList = (PKList)list.clone();
			    insertList(newList);
			}
		}catch(CloneNotSupportedException e){
			// The checked clone failure becomes an unchecked exception that names the list that
			// failed.
			throw new IllegalArgumentException("Trouble cloning list. " + list );
		}	
	}

	/**
	 * Performs a deep clone operation on each of the underlying PKList's
	 * contained within this PKLists instance.
	 * Utilizes individual clone() methods to clone each of the 
	 * PKList's contained within.
	 * 
	 * @return The cloned PKLists instance
	 */
	public Object deepClone() throws CloneNotSupportedException {
		// How deep the copy goes depends on each list's clone(). PKHashMapList copies the
		// elements.
		return new PKLists(this);
	}
	
	/**
	 * Performs a shallow clone operation on each of the underlying PKList's
	 * contained within this PKLists instance.
	 * Utilizes individual shallowClone() methods to clone each of the 
	 * PKList's contained within.
	 * 
	 * @return The cloned PKLists instance
	 */
	public Object shallowClone() throws CloneNotSupportedException {
		// The result holds new list objects, but they share elements with this set.
		PKLists dolly = new PKLists(source);
		PKList list = null;
		try{
			for (Iterator i=lists.values().iterator(); i.hasNext();) {
			    list = (PKList)i.next();
			    PKList newList = (PKList)list.shallowClone();
			    dolly.insertList(newList);
			}
		}catch(CloneNotSupportedException e){
			throw new IllegalArgumentException("Trouble cloning list. " + list );
		}	
		return dolly;
	}

	/**
	 * Get the list of the same type as the provided list
	 */
	public PKList getList(PKList list) {
		// Lookup uses the exact allowed class. A subclass does not match its parent class's list.
		return (PKList) lists.get(list.getAllowedClass());
	}

	/**
	 * Get the list whose subtype matches the provided value pkSyncObjectClass
	 */
	public PKList getList(Class pkSyncObjectClass) {
		return (PKList) lists.get(pkSyncObjectClass);
	}
	
	/**
	 * Gets the source of this object
	 */
	public String getSource() {
		return source;
	}
	
	/**
	 * Insert the list into the set.  This will override any existing
	 * list in the set of the type given.
	 *
	 * @param list the list to insert.  This argument must be non-null.
	 *     this method will throw a runtime exception if a null value
	 *     is passed.
	 */
	public synchronized void insertList(PKList list) {
		// Hashtable rejects null keys, so a list whose allowed class is null throws
		// NullPointerException.
		lists.put(list.getAllowedClass(), list);
	}

	public synchronized void insertAll(PKLists all)
	{
		
		for (Iterator i=all.lists.values().iterator(); i.hasNext();) {
			PKList list = (PKList)i.next();
			// Lists are inserted by reference, not copied. A list with the same allowed class
			// replaces the one already here.
			lists.put(list.getAllowedClass(), list);
		}
	}
	/**
	 * Get an iterator over all of the lists
	 */
	public Iterator iterator() {
		// Not synchronized. An insert or remove during iteration makes the iterator throw
		// ConcurrentModificationException.
		return lists.values().iterator();
	}

	/**
	 * Remove the list from the set.  If the list is not present
	 * in the set then this method silently completes.
	 *
	 * @param list the list to remove.  This argument must be non-null.
	 *     this method will throw a runtime exception if a null value
	 *     is passed.
	 */
	public synchronized void removeList(PKList list) {
		lists.remove(list.getAllowedClass());
	}
	
	/**
	 * Replace the lists of this set with those of the given set.
	 */ 
	public synchronized void replaceLists(PKLists newList) {
		// After this call both sets share one Hashtable, so a later insert into either one shows
		// in both.
		lists = newList.lists;
	}	
	
	/**
	 * Get the number of lists contained in this set.
	 */
	public int size() {
		return lists.size();
	}

	/**
	 * Get the union of two of lists.  That is the union of the lists of lists.
	 * Same as the concatenation of the args
	 * @param a an input set
	 * @param b an input set
	 * @return a new list of lists containing the union of a and b.
	 */
	public static PKLists listsUnion(PKLists a, PKLists b) {
		// Lists are shared, not cloned. Where a and b both have a list for the same class, the
		// result keeps b's.
		PKLists ret = new PKLists();
		for (Iterator i=a.lists.values().iterator(); i.hasNext();) {
			PKList list = (PKList)i.next();
			ret.insertList(list);
		}
		for (Iterator i=b.lists.values().iterator(); i.hasNext();) {
			PKList list = (PKList)i.next();
			ret.insertList(list);
		}
		return ret;
	}

	/**
	 * Put a representation of this list of lists into a string.
	 */
	public synchronized String toString() {
		// A null source prints as "null".
		String ret = source + " PKLists[" + this.size() + "]: { \n";
		for (Iterator i=lists.values().iterator(); i.hasNext();) {
			PKList list = (PKList)i.next();
			ret += list.getAllowedClass() + "[" + list.size() + "] \n";
		}
		ret += "}";
		return ret;
	}
}
