/*
 * Hands out a separate sequence of longs for each tag. The first call for a tag returns
 * startingValue, and each later call for that tag returns one more than the call before.
 */
package com.peltero.utils;

import java.util.HashMap;
import java.util.Map;

public class TaggedCounter {

	private static class MutableLong {
		long	value;
	}

	Map	tags;
	long startingValue;

	
	public TaggedCounter(long startingValue) {
		this.startingValue = startingValue;
		tags = new HashMap();
	}
	
	public long nextForTag(String tag) {
		MutableLong counter = (MutableLong) tags.get(tag);
		if (counter == null) {
			counter = new MutableLong();
			counter.value = startingValue;
			tags.put(tag, counter);
		}
		// Post-increment returns the current value and then advances it in the stored holder, so
		// the map never needs a second put.
		return (counter.value++);
	}
}
