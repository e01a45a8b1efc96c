/*
 * Hands out the elements of the given array in index order, one per next call; index is the next
 * slot to return, and remove always throws.
 */
package com.peltero.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over the elements of an array.
 */
public class ArrayIterator implements Iterator
{
	private Object[] array;
	private int index = 0;

	public ArrayIterator(Object[] array)
	{
		this.array = array;
	}

	public boolean hasNext()
	{
		return index < array.length;
	}

	public Object next()
	{
		if (index >= array.length)
		{
			throw new NoSuchElementException();
		}
		return array[index++];
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
