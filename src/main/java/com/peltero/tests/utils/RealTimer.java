package com.peltero.tests.utils;

// A class to manage the normal timer environment for PkTimer class.
class RealTimer implements TestTimer.TestTimeManager
{
    public long currentTimeMillis() {
	return System.currentTimeMillis();
    }
    /**
     * The caller must hold obj's monitor. The wait can end early on notify or spuriously.
     */
    public void wait(Object obj, long millis) throws InterruptedException {
	obj.wait(millis);
    }
    /**
     * Each call costs 100 ms of real time, so the loops in TestTimer poll the clock in 100 ms
     * steps.
     */
    public void advanceTime() {
	// spend a reasonable amount of time so that the timer has
	// time to do its work with respect to real time
	try {
	    Thread.sleep(100);
	} catch (InterruptedException ie) { }
    }
}
