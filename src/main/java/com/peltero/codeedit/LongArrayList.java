/*
 * Stores long values boxed as Long in an ArrayList and unboxes them when asked for a primitive
 * array.
 */
package com.peltero.codeedit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A growable list of long values.
 */
public class LongArrayList {

    ArrayList list = new ArrayList(10);

    public LongArrayList() {

    }

    public LongArrayList(Iterator iter) {
        add(iter);
    }

    public LongArrayList(Enumeration enumeration) {
        add(enumeration);
    }

    public void clear() {
        list.clear();
    }

    public void add(long value) {
        list.add(new Long(value));
    }

    /**
     * Elements are stored unchecked; toLongArray casts each one to Long, so a non-Long element
     * throws ClassCastException there.
     */
    public void add(Iterator iter) {
        while (iter.hasNext()) {
            list.add(iter.next());
        }
    }

    public void add(Enumeration enumeration) {
        while (enumeration.hasMoreElements()) {
            list.add(enumeration.nextElement());
        }
    }

    /**
     * Returns a new array sized to the current count; an empty list gives a zero-length array.
     */
    public long[] toLongArray() {
        long[] result = new long[list.size()];
        for(int i = 0; i < list.size(); i++) {
            result[i] = ((Long)list.get(i)).longValue();
        }
        return result;
    }

    public int size() {
        return list.size();
    }



}
