package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Records order by time alone, so two records with equal times compare as 0 even when their keys
 * or contents differ.
 */
class DSRecord implements Comparable, Serializable {
    private long time;
    private Object thing;
    private String key;
    /** The idea here, is to make it so that when a DSRecord is created, it
     * is actually a copy of any object that is contained within it.
     * <br>This is accomplished through the object.clone() method.
     */
    DSRecord(long time, String key, Object entry) throws PelteRoException {
	try {
	    // An ArrayList entry must hold only PKSyncObject elements. Any other element, or an entry
	    // that is neither a list nor a PKSyncObject, throws ClassCastException rather than
	    // PelteRoException.
	    if (entry instanceof ArrayList) {
		ArrayList src = (ArrayList) entry;
		ArrayList dest = new ArrayList(src.size());
		for (Iterator iter = src.iterator(); iter.hasNext(); ) {
		    dest.add(((PKSyncObject) iter.next()).clone());
		}
		thing = dest;
	    } else {
		this.thing = ((PKSyncObject) entry).clone();
	    }
	} catch (CloneNotSupportedException e) {
	    throw new PelteRoException("Trouble cloning object: " + e);
	}

	this.time = time;
	this.key = key;

    }


    public int compareTo(Object other) {
	long diff = time - ((DSRecord) other).time;
	if (diff > 0) {
	    return 1;
	} else if (diff < 0) {
	    return -1;
	} else if (diff == 0) {
	    return 0;
	}
	return 0;

    }

    String getKey() {
	return key;
    }

    /**
     * Clones each element again on every read, so callers never get the stored copies themselves.
     */
    private ArrayList getArrayThing() throws CloneNotSupportedException {
	ArrayList src = (ArrayList) thing;
	ArrayList dest = new ArrayList(src.size());
	for (Iterator iter = src.iterator(); iter.hasNext(); ) {
	    dest.add(((PKSyncObject) iter.next()).clone());
	}
	return dest;
    }

    /** Return a clone of the object (or a list of clones).
     */
    Object getThing() throws PelteRoException {
	try {
	    if (thing instanceof ArrayList) {
		return getArrayThing();
	    } else {
		return ((PKSyncObject) thing).clone();
	    }
	} catch (CloneNotSupportedException e) {
	    throw new PelteRoException("Trouble cloning object: " + e);
	}
    }

    long getTime() {
	return time;
    }

    /**
     * Stamps the record with the current clock, which changes where it falls in time ordering.
     */
    void resetTime() {
	time = System.currentTimeMillis();
    }

    public String toString() {
	return (time + " " + thing + " " + key);
    }

}
