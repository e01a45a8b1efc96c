package com.peltero.tests.utils;

// A class to manage a controlled testing environment for PkTimer
// class.  From PkTimer's perspective, the methods here have exactly
// the same effect as for RealTimer.  But whereas in RealTimer the
// wait() methods actually take real time, here they occur in zero
// time from the point of view of the outside world.
class FakeTimer implements TestTimer.TestTimeManager
{
    public  long now;
    public  long waketime;
    public  boolean	   sleeping;

    public FakeTimer(long curtime) {
	now = curtime;
    }

    public synchronized long currentTimeMillis() {
	return now;
    }

    /**
     * The caller must hold obj's monitor, as obj.wait requires. Only advanceTime ends this wait,
     * because interrupts are swallowed. Example: with now 2000 and millis 333, the wait lasts
     * until advanceTime sets now to 2333.
     */
    public void wait(Object obj, long millis)
	throws InterruptedException {
	System.out.println("SLEEP: " + millis);
	long targettime = now + millis;
	waketime = targettime;

	// tell the test that we're waiting until "waketime"
	synchronized(this) {
	    sleeping = true;
	}

	// simulate a sleep until now >= waketime
	for (;;) {
	    synchronized(this) {
		if (!sleeping) break;
	    }
	    // We set the wait time to a non-zero value simply in
	    // order to give the thread that needs to advanceTime()
	    // an opportunity to get through.
	    try {
		obj.wait(10);
	    } catch (InterruptedException ie) { }
	}
	System.out.println("Current time is: " + now);
    }

    /**
     * Spins until some thread is sleeping, then jumps now straight to its waketime and releases
     * it. With no sleeper it never returns.
     */
    public void advanceTime() {
	// First ensure that there is someone sleeping.
	for (;;) {
	    synchronized(this) {
		if (sleeping) {
		    // zoom to that time
		    now = waketime;

		    // allow sleeper(s) to proceed
		    sleeping = false;
		    System.out.println("ADVANCED TIME to: " + now);
		    return;
		}
	    }
	    // Without the sleep here, the caller has the opportunity
	    // to starve the thread that needs to execute for
	    // progress.
	    try {
		Thread.sleep(10);
	    } catch (InterruptedException ie) {}
	}
    }
}
