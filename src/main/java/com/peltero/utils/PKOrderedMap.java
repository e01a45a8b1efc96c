package com.peltero.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A PK specific Map implementation, where the values have an external
 * order to them (namely, the value order added to the map accessible by
 * toArrayList).
 */
public class PKOrderedMap extends HashMap implements Cloneable
{
	/**
	 * Holds the values in insertion order. Keys are not stored here, only their values.
	 */
	private ArrayList arrayList = new ArrayList();

	/**
	 * Constructs an empty PKOrderedMap with the default capacity and the default load factor.
	 */
	public PKOrderedMap()
	{
		super();
	}

	/**
	 * Constructs an empty PKOrderedMap with the specified initial capacity and the default load factor.
	 */
	public PKOrderedMap(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Constructs an empty PKOrderedMap with the specified initial capacity and the specified load factor.
	 */
	public PKOrderedMap(int initialCapacity, float loadFactor)
	{
		super(initialCapacity, loadFactor);
	}

	/**
	 * constructs a new PKOrderedMap wit the contents of an existing Map.
	 * <B></B>
	 * @NOTE: The order of the elements in the new Map is undefined (i.e.
	 * their order is dependent on the order returned by the passed in
	 * map's iterator, as they are traversed and added to the new Map).
	 */
	public PKOrderedMap(Map map)
	{
		super(map);
		arrayList.addAll(map.values());
	}

	/**
	 * Return a shallow copy.
	 */
	public Object clone()
	{
		PKOrderedMap dolly = (PKOrderedMap)super.clone();
		// HashMap.clone copies the map but not this field, so the order list is copied here to
		// keep the clones from sharing it.
		dolly.arrayList = (ArrayList)arrayList.clone();
		return (Object)dolly;
	}

	/**
	 * Returns an unmodifiable iterator for the List
	 */
	public Iterator iterator()
	{
		return Collections.unmodifiableList(arrayList).iterator();
	}

	/**
	 * Retrieves the object at the given index in the arraylist
	 */
	public Object get(int index)
	{
		return arrayList.get(index);
	}

	/**
	 * Returns a detached copy.
	 */
	public ArrayList toArrayList()
	{
		return new ArrayList(arrayList);
	}

	/**
	 * Returns a detached copy sorted with the given comparator.
	 */
	public ArrayList toArrayList(Comparator comp)
	{
		ArrayList copy = new ArrayList(arrayList);
		Collections.sort(copy, comp);
		return copy;
	}

	/**
	 * Sorts underlying ArrayList.
	 */
	public void sort(Comparator comp)
	{
		Collections.sort(arrayList, comp);
	}

	/**
	 * Returns the index in the arraylist of the element that the passed object
	 * references
	 */
	public int indexOf(Object value)
	{
		// Unlike arrayIndexOf, this uses equals.
		return arrayList.indexOf(value);
	}

	public Object put(Object key, Object value)
	{
		// Replacing an existing key drops the old value and appends the new one, so that key moves
		// to the end of the order.
		Object old = super.put(key, value);
		if (old != null)
		{
			arrayRemove(old);
		}
		arrayList.add(value);
		return old;
	}

	/**
	 * Puts each entry of the passed in map through put, so the arraylist is kept in step
	 */
	public void putAll(Map map)
	{
		Iterator it = map.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Removes all mappings from the map and arraylist
	 */
	public void clear()
	{
		super.clear();
		arrayList.clear();
	}

	/**
	 * Removes a reference to a value from the map and arraylist
	 */
	public Object remove(Object key)
	{
		Object old = super.remove(key);
		if (old != null)
		{
			arrayRemove(old);
		}
		return old;
	}

	/**
	 * Removes passed in object from arraylist
	 */
	private void arrayRemove(Object obj)
	{
		int i = arrayIndexOf(obj);
		if (i > -1)
		{
			arrayList.remove(i);
		}
	}

	/**
	 * Returns the index of the object, if it exists in the arraylist,
	 * else returns -1
	 */
	private int arrayIndexOf(Object obj)
	{
		int size = arrayList.size();
		for (int i = 0; i < size; i++)
		{
			// Matches by identity, not equals. If one value object sits under two keys, removing
			// either key drops its first occurrence.
			if (arrayList.get(i) == obj)
			{
				return i;
			}
		}
		return -1;
	}

	// These return read-only views of the underlying map, not copies.
	public Collection values()
	{
		return Collections.unmodifiableCollection(super.values());
	}

	public Set keySet()
	{
		return Collections.unmodifiableSet(super.keySet());
	}

	public Set entrySet()
	{
		return Collections.unmodifiableSet(super.entrySet());
	}

}
