package com.peltero.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A simple Queue implementation.  It's public methods are all
 * synchronized, so several threads can consume from the Queue
 * at once.  The Queue does not have a maximum size.
 *
 * <p>With a Comparator it can also be used to transform
 * unordered results into ordered results.
 */
public class PKQueue
{
	/**
	 * End-of-stream marker. get returns it without removing it, so every consumer that reaches it
	 * sees it.
	 */
	public static final Object FINISHED = new Object();

	private StopWatch getTimer = new StopWatch("getQ");
	private StopWatch waitTimer = new StopWatch("waitQ");
	private ArrayList list = new ArrayList();
	private Comparator comparator;

	public PKQueue()
	{
		this(null);
	}

	public PKQueue(Comparator comparator)
	{
		this.comparator = comparator;
	}

	/**
	 * Waits for an object to be in the queue.
	 */
	public synchronized Object get()
		throws InterruptedException
	{
		return get(defaultChooser);
	}

	/**
	 * Waits for an object to be in the queue that passes the given Visitor's choose method.
 */
public Object get(Visitor chooser)
	throws InterruptedException
{
	getTimer.start();
	synchronized(this) {
		// Waits only when the queue is empty; after a scan with no match it waits at the bottom
		// for the next put.
		for (;;) {
			if (list.size() == 0) {
				wait();
			}

			// Starts each time the scan runs, so the time spent waiting is counted in the overall
			// get time.
			waitTimer.start();

			ListIterator iter = list.listIterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj == FINISHED)
				{
					getTimer.stop();
					waitTimer.stop();
					return obj;
				}
				else if (chooser.choose(obj))
				{
					iter.remove();
					getTimer.stop();
					waitTimer.stop();
					return obj;
				}
			}

			wait();
		}
	}
}

/**
 * Returns the object in the queue without removing the object.  That
 * means subsequent calls to peek or get will return the same object.
 */
public synchronized Object peek()
{
	return list.size() == 0 ? null : list.get(0);
}

/**
 * Puts an object at the end of the queue (or into sort order if
 * a Comparator was specified).  Objects in the queue can only be
 * removed with get.
 *
 * <p> PKQueue.FINISHED cannot be put into the queue until all
 * other objects are put into the queue.
 */
public synchronized void put(Object obj) {
	int size = list.size();
	if (size == 0) {
		list.add(obj);
	} else if (list.get(size - 1) == FINISHED) {
		// A second FINISHED is silently dropped; any other object is rejected.
		if (obj != FINISHED)
		{
			throw new IllegalArgumentException("Cannot put additional objects after a FINISHED object is in the queue");
		}
	} else if (obj == FINISHED) {
		// FINISHED is appended without sorting, so it stays last.
		list.add(obj);
	} else {
		list.add(obj);
		if (comparator != null) {
			// FINISHED is never in the list at this point, so the comparator only ever sees real
			// elements.
			Collections.sort(list, comparator);
		}
	}
	// Wakes every waiter, so the one whose chooser takes the element gets it; the others wait again.
	notifyAll();
}

/**
 * Returns the number of objects in the queue, not counting
 * FINISHED markers.
 */
public synchronized int size() {
	int i = list.size();

	ListIterator iter = list.listIterator();
	while (iter.hasNext())
	{
		if (iter.next() == FINISHED)
		{
			i--;
		}
	}

	return i;
}

/**
 * Returns an Iterator over the queue's contents.
 * The returned iterator does not contain elements
 * added to the queue after this method is called.
 * <p>
 * Iterates over a clone of the internal ArrayList
 * so that callers need not hold the queue's lock.
 */	
public synchronized Iterator iterator()
{	
	// The clone is taken under the lock; the returned iterator then walks the copy without it.
	return ((ArrayList) list.clone()).iterator();
}

public StopWatch getGetTimer() {
	return getTimer;
}

public StopWatch getWaitTimer() {
	return waitTimer;
}

public interface Visitor {
	public boolean choose(Object obj);
}

private static Visitor defaultChooser = new Visitor() {
	public boolean choose(Object obj) {
		return true;
	}
};
}
