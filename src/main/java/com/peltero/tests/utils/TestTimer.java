package com.peltero.tests.utils;

import com.peltero.utils.PkTimer;
import com.peltero.utils.PkTimerTask;

import java.util.Date;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TestTimer extends TestCase
{
	// set this to true to test a "simulated" time environment.
	// set this to false to test normal/production time.
	public static final boolean SIMULATE_TIME = false;

	// The result should appear in this order, but tasks that run
	// close together may appear in either order.  A "{a,b}" group
	// matches the two characters a and b in either order.
	public static final String CORRECT_OUTPUT =
	    ("1234134131342134" +
	     "1{3,5}" +
	     "1" +
	     "{3,5}" +
	     "412" +
	     "{3,5}" +
	     "{4,6}156615" +
	     "{4,6}61562{4,6}");

	private long time_begin;
	private String history = "";

	/**
	 * Synchronized so that appends from task runs on other threads are not lost.
	 */
	private synchronized void record(String s) {
	    history += s;
	}

	public TestTimer(String testName)
	{
		super(testName);
	}

	/** Fire off a set of tasks, then compare the record of
	 * when they ran and complain about whether they ran
	 * correctly.
	 **/
	public void testTimer()
	{
		final TestTimeManager timemgr;
		if (SIMULATE_TIME)
		    timemgr = new FakeTimer(0);
		else
		    timemgr = new RealTimer();

		// Must be set before any setupTask call, because every schedule date is time_begin +
		// offset.
		time_begin = timemgr.currentTimeMillis();
		PkTimer timer = new PkTimer(true);
		// Installed before scheduling so the timer reads the same clock the loops below advance.
		timer.setSystemTimeManager(timemgr);

		// fire off a few tasks
		setupTask(timer, 2, 222, 7000);
		setupTask(timer, 4, 444, 3000);
		PkTimerTask task3 = setupTask(timer, 3, 333, 2000);
		setupTask(timer, 1, 111, 2000);

		// Task 1 (offset 111, every 2000) runs at 111, 2111, 4111 and so on; tasks 2, 3 and 4
		// follow at 222, 333 and 444. That gives the leading "1234" of CORRECT_OUTPUT.
		while (timemgr.currentTimeMillis() < time_begin + 10000)
		    timemgr.advanceTime();

		// ** 5 runs at the same offset as 3, so their order
		// ** on each tick is uncertain.
		setupTask(timer, 5, 333, 2000);

		while (timemgr.currentTimeMillis() < time_begin + 15000)
		    timemgr.advanceTime();

		// ** 6 runs at the same offset as 4.
		setupTask(timer, 6, 444, 1000);
		// cancel must return true for a task still scheduled. After this point 3 no longer runs,
		// so the tail of CORRECT_OUTPUT holds only 1, 2, 4, 5 and 6.
		if (!task3.cancel())
		    System.out.println("*** Test FAILED: cancel returned incorrectly");

		while (timemgr.currentTimeMillis() < time_begin + 22000)
		    timemgr.advanceTime();

		if (compareHistory(CORRECT_OUTPUT, history))
		    System.out.println("Test SUCCEEDED");
		else {
		    System.out.println("*** Test FAILED.");
		    System.out.println("*** expected " + CORRECT_OUTPUT);
		    System.out.println("*** got      " + history);
		    fail("timer history did not match expected output");
		}
	}

	/** Here, we compare the output with the expected string,
	 *  but take into account that some events appear out of
	 * order if the output contains a {a,b} pair in place
	 * of a single character.  {...} is a sort of "shell" notation.
	 **/
	private boolean compareHistory(String expect, String got) {
	    // compare whether expect matches got.
	    int epos = 0;
	    int gpos = 0;
	    int eend = expect.length();
	    int gend = got.length();
	    // Each "{a,b}" in expect consumes two characters of got, in either order. Example:
	    // "1{3,5}" matches both "135" and "153". If got ends right after g, the comparison
	    // returns false.
	    while (epos < eend && gpos < gend) {
		char e = expect.charAt(epos++);
		char g = got.charAt(gpos++);
		if (e != g) {
		    if (e != '{') {
			System.out.println(" compare failed at char " + (epos - 1));
			return false;
		    }

		    // Get a character to compare, and compare
		    // to either choice in the block.
		    if (gpos >= gend)
			return false;
		    char g2 = got.charAt(gpos++);
		    char choice1 = expect.charAt(epos++);
		    if (expect.charAt(epos++) != ',')
			throw new IllegalArgumentException("compareHistory:" +
			  " bad expect string at char " + (epos - 1));
		    char choice2 = expect.charAt(epos++);
		    if (expect.charAt(epos++) != '}')
			throw new IllegalArgumentException("compareHistory:" +
			  " bad expect string at char " + (epos - 1));
		    if ((choice1 == g && choice2 == g2)
			|| (choice1 == g2 && choice2 == g))
		    {
			// we will allow this match.
		    } else {
			System.out.println(" compare failed at char " + (epos - 1));
			return false;
		    }
		}
	    }
	    // Both strings must be fully consumed; extra or missing runs at the end fail without a
	    // position message.
	    if (epos != eend || gpos != gend)
		return false;
	    return true;
	}

	private PkTimerTask setupTask(PkTimer timer, final int number, long offset, final long repeater) {
	    PkTimerTask task = new PkTimerTask() {
		public void run() {
		    System.out.print("Task " + number + ": ");
		    if (repeater > 0)
			System.out.print("repeats every " + repeater + ", ");
		    System.out.println("offset " + offset);
		    record(String.valueOf(number));
		}
	    };

	    // The first run is at the absolute date time_begin + offset, and repeater is passed as the
	    // repeat period in milliseconds.
	    timer.schedule(task, new Date(time_begin + offset), repeater);
	    return task;
	}

	public static void main(String[] args) {
		TestRunner.run(new TestSuite(TestTimer.class));
	}

	/**
	 * Adds advanceTime so the test loop can move time forward the same way with either FakeTimer
	 * or RealTimer.
	 */
	public interface TestTimeManager extends PkTimer.SystemTimeManager {
		public void advanceTime();
	}  // interface TestTimeManager
}
