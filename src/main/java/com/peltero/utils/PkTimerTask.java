/*
 * Base task for PkTimer; cancel clears the runnable flag the timer checks before each run and
 * returns the flag's previous value.
 */
package com.peltero.utils;

public abstract class PkTimerTask implements Runnable
{
	boolean runnable = false;

	// implement Runnable stub;
	public abstract void run();

	public synchronized boolean cancel() {
		boolean retval = runnable;
		runnable = false;
		return retval;
	}
}
