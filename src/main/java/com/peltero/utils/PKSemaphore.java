package com.peltero.utils;

/**
 * A simple thread-safe Java counting semaphore.
 */
public class PKSemaphore {
	/**
	 * Integer.MIN_VALUE marks a semaphore after releaseAll. From then on, waiting acquires return
	 * true without decrementing, and new calls throw.
	 */
	private int counter;

	public PKSemaphore() {
		this(0);
	}

	public PKSemaphore(int i) {
		if (i < 0) {
			throw new IllegalArgumentException(i + " < 0");
		}
		counter = i;
	}

	private void checkValid() {
		if (counter == Integer.MIN_VALUE) {
			throw new IllegalStateException("Semaphore is no longer valid after releaseAll() has been called");
		}
	}

	/**
	 * Releases a single resource from the semaphore.
	 */
	public synchronized void release() {
		checkValid();
		// Each permit wakes one waiter: a waiter woken by an earlier release may not have run yet.
		notify();
		counter++;
	}

	/**
	 * Releases all waiting resources
	 */
	public synchronized void releaseAll() {
		checkValid();
		counter = Integer.MIN_VALUE;
		notifyAll();
	}

	/**
	 * Block until the counter is positive and decrement the counter.
	 */
	public synchronized boolean acquire() throws InterruptedException
	{
		checkValid();
		// Stays in the loop only while the counter is 0, so the MIN_VALUE set by releaseAll also
		// ends the wait.
		while (counter == 0) {
			wait();
		}
		if (counter != Integer.MIN_VALUE) {
			counter--;
		}
		return true;
	}

	/**
	 * Block until the counter is positive or the given number of milliseconds have passed,
	 * and decrement the counter if the acquire is successful.
	 *
	 * @return true if an acuqire was successful, false if a timeout occurs.
	 */
	public synchronized boolean acquire(long millisToWait) throws InterruptedException {
		checkValid();
		for (;;) {
			if (counter != 0) {
				if (counter != Integer.MIN_VALUE) {
					counter--;
				}
				return true;
			}
			wait(millisToWait);
			// Gives up after a single wait if the counter is still 0, even if that wake-up came
			// before millisToWait had passed.
			if (counter == 0) {
				return false;
			}
		}
	}
}
