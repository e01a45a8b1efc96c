package com.peltero.utils;

import java.util.Comparator;

/**
 * Orders objects the opposite way to the comparator it wraps.
 */
public class ReverseComparator implements Comparator
{
	private Comparator comparator;

	public ReverseComparator(Comparator comparator)
	{
		this.comparator = comparator;
	}

	public int compare(Object o1, Object o2)
	{
		return comparator.compare(o2, o1);
	}
}
