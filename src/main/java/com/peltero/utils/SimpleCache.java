package com.peltero.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;

/**
 * A simple cache used for short term storage of objects. When a configurable
 * threshold is reached, the cache will automatically reduce the number of
 * entries in half. Each entry in the cache maintains a "lastAccess" time. The
 * retrieve method automatically updates the "lastAccess" time for the entry.
 * Insert and purge are synchronized.
 */
public class SimpleCache {
	/** Default constructor */
	public SimpleCache() { }

	/** Constructor */
	public SimpleCache(int max) { this.maxSize = max; }

	/**
	 * Insert a value into the cache, after ensuring that the entries count
     * is at an appropriate level.
     */
	public synchronized void insert(Object key, Object value) {
		// The size check runs before the put, so the table can hold maxSize + 1 entries; the next
		// insert then purges.
		if (cache.size() > maxSize)
			purge();

		cache.put(key, new Entry(key, value));
	}

	/** Get a value out of the cache */
	public synchronized Object retrieve(Object key) {
        // Hashtable rejects null keys with NullPointerException, so a null lookup is answered here
        // instead.
        if (key == null)
            return null;

        Entry e = (Entry)cache.get(key);
		if (e == null) {
			return null;
        }

		// retrieve holds the cache lock, so a timestamp never changes while purge sorts.
		e.touch();
		return e.value;
	}

	/**
	 * Purge the cache, removing about half the elements. The array of
     * Entries is sorted oldest first.
     */
	public synchronized void purge() {
		Entry[] en_arr = toArray();
		// Entries sort by lastAccess ascending, so the first half is the least recently used. An
		// odd count rounds down: 7 entries lose 3.
		Arrays.sort(en_arr);
		// remove the oldest 50%
		for (int i = 0; i < en_arr.length/2; i++) {
			Entry e = en_arr[i];
			// skip null entries
			if(e != null)
				cache.remove(e.key);
		}
	}

	/** Extract an array from the hashtable. */
	synchronized Entry[] toArray() {
		Collection values = cache.values();
		int size = values.size();
		return (Entry[]) values.toArray(new Entry[size]);
	}

	/** Inner class which is used to store entries in the cache. */
	private static class Entry implements Comparable {

		Entry(Object k, Object v) {
			key = k;
			value = v;
		}

		public int compareTo(Object o) {
			Entry that = (Entry) o;
			if (lastAccess == that.lastAccess)
				return 0;
			// The sign of the difference is used rather than casting it to int, which could
			// truncate the long.
			return lastAccess - that.lastAccess < 0 ? -1 : 1;
		}

		synchronized void touch() {
			lastAccess = System.currentTimeMillis();
		}
		Object value;
		Object key;
		long lastAccess = System.currentTimeMillis();
	}

    private int maxSize = 100000; // default max size.
	private Hashtable cache = new Hashtable();
}
