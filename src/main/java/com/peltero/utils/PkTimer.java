package com.peltero.utils;

import com.peltero.central.Log;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This is a replacement for java.util.Timer. <br>
 *
 * A java.util.TimerTask cannot be scheduled again once it has been scheduled
 * or cancelled. Instances of PkTimerTask on the other hand can be scheduled and
 * rescheduled indefinitely. <br>
 * <br>
 * The timer thread never waits longer than a minute at a time, so the next
 * due task is looked at again regularly. <br>
 */
public class PkTimer
{
	private SortedSet		tasks;
	private TimerThread		thread;


    /**
     * Entries are ordered by nextTime, then by id, so two entries due in the same millisecond both
     * stay in the sorted set.
     */
    private static class TaskEntry implements Comparable {
        static int uniqueid = 0;
		//
		public TaskEntry(PkTimerTask task, long nextTime, long period){
            this.task = task;
            this.nextTime = nextTime;
            this.period = period;
            // The counter is incremented under the Class object's lock, so entries created on
            // different threads get distinct ids.
            synchronized(taskEntryClass == null? taskEntryClass = classForName("com.peltero.utils.PkTimer$TaskEntry"): taskEntryClass){
                id = uniqueid++;
            }
		};

		public boolean equals(Object obj){
			if( obj == null ) return false;
			// try to allow cast
			if( !(obj instanceof PkTimer.TaskEntry) ) return false;
			PkTimer.TaskEntry that = (PkTimer.TaskEntry)obj;

			return (  this.id == that.id
					&& this.nextTime == that.nextTime
					&& this.period == that.period
					&& this.task.equals(that.task));
		}

		public int compareTo(Object o){
			try{
				PkTimer.TaskEntry that = (PkTimer.TaskEntry)o;

				if( this.nextTime != that.nextTime ){
					return this.nextTime < that.nextTime? -1: 1;
				}
				else if( this.id != that.id ){
					return this.id < that.id? -1: 1;
				}
				else return 0;
			}
			catch(ClassCastException cce){
				System.err.println("Compare class cast exception: " + cce);
				return 1;
			}
		}

		public int hashCode(){
			return ((task.hashCode() ^ (int)nextTime ^ (int)period));
		}

		PkTimerTask task;
		long nextTime;
		long period;
		int id;

        static Class taskEntryClass = null;
        static Class classForName(String className) {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

    }

	// defines a general interface to wrap OS level time functions so that the
	// system time management calls made in this class can be redirected. The
	// default implementation just calls System.currentTimeMillis() and Object.wait().
	public interface SystemTimeManager {
		long currentTimeMillis();
		void wait(Object obj, long millis) throws InterruptedException;
	}
	private SystemTimeManager systimeMgr;

	public PkTimer( boolean isDaemon ){
		systimeMgr = new SystemTimeManager(){
			public long currentTimeMillis(  ){
				return System.currentTimeMillis();
			}
			public void wait( Object obj, long millis ) throws InterruptedException {
				obj.wait( millis );
			}
		};
		// The set is synchronized because the timer thread and scheduling callers touch it from
		// different threads.
		tasks = Collections.synchronizedSortedSet(new TreeSet());
		thread = new TimerThread(this);
		thread.setDaemon(isDaemon);
	}

	/**
	 * Schedules the specified task to run at the given time and, if <i>period</i>
	 * is not zero, again every <i>period</i> milliseconds after that.
	 * A start time in the past is moved forward to now, or for repeating tasks
	 * to the first time aligned to the period that is not before now.
	 *
	 * @param task      task to be scheduled.
	 * @param firstTime time at which first execution will occur.
	 * @param period    time in milliseconds between successive task executions,
	 *                  or zero for a single execution.
	 */
	public void schedule(PkTimerTask task, Date firstTime, long period) {
		// map specified time to a now based time
		long now = systimeMgr.currentTimeMillis();
		long nexttime = firstTime.getTime();
		if(nexttime < now){
			if(period == 0) nexttime = now;
			else{
				// align the next scheduling event to the specified period
				// and don't allow the scheduled time to lag the current time
				nexttime += (((now - nexttime) + period - 1)/period)*period;
			}
		}
		synchronized(thread) {
			// Setting runnable re-arms a cancelled task, whose old entries are dropped first.
			// A task scheduled twice gets two entries.
			if (!task.runnable) {
				synchronized(tasks) {
					for (Iterator it = tasks.iterator(); it.hasNext(); ) {
						if (((TaskEntry)it.next()).task == task) it.remove();
					}
				}
			}
			task.runnable = true;
			TaskEntry entry = new TaskEntry(task, nexttime, period);
			tasks.add(entry);

			// start the thread on first use, otherwise mark it ready and wake it up
			if (!thread.running) {
				thread.running = true;
				thread.start();
			}
			else
				thread.ready = true;
			// run waits on this same monitor, so a newly added earlier task is seen at once.
			thread.notifyAll();
		}
	}

	public void schedule(PkTimerTask task, Date time) {
		this.schedule(task, time, 0);
	}

	// runs the tasks that are due and waits until the next task is due,
	// but never longer than a minute at a time.
	static class TimerThread extends Thread {
		boolean running;
		boolean ready;								// ready to service ping;

		private final PkTimer timer;				// outer class instance pointer;

    	TimerThread(PkTimer timer) {
			this.timer	= timer;
			running		= false;
			ready		= false;
		}

		public void run() {
			TaskEntry entry;
    		long now, sleeptime;
    		while(true) {
    			now = timer.systimeMgr.currentTimeMillis();

	    		// Tasks run only when ready is set: either schedule set it, or the previous wait
	    		// was shorter than a minute.
	    		if(ready) runReadyTasks(now);
    			sleeptime = 600000L;

    			// recalculate the next sleep cycle;
    			// if there is no task scheduled, keep the default sleep cycle.
    			if(!timer.tasks.isEmpty()) {
    				entry = (TaskEntry)timer.tasks.first();
    				sleeptime = entry.nextTime - now;
    			}
    			if(sleeptime < 0) sleeptime = 0;

    			synchronized(this){
    				// A wait of a minute or more is capped at 60000 and ready is cleared. After
    				// waking, the loop only recomputes and runs nothing.
    				if(sleeptime < 60000L) ready = true;
                    else {
    					sleeptime = 60000L;
    					ready = false;
    				}
	    			try {
	    				// A zero sleeptime skips the wait, so the loop comes straight back to run
	    				// due tasks.
	    				if(sleeptime > 0) timer.systimeMgr.wait(this, sleeptime);
	    			}
	    			catch(InterruptedException ie) {;}
    			}
    		} // end while(true)
    	}

    	/**
    	 * At most the first entry runs per call, and only if it is due strictly before now.
    	 */
    	public void runReadyTasks(long now){
			if(timer.tasks.isEmpty()) return ;

   			TaskEntry entry = (TaskEntry)timer.tasks.first();
    		if(entry.nextTime < now){
    			synchronized(entry) {
    				// The entry is removed before nextTime changes, because nextTime is the sort
    				// key inside the set.
    				timer.tasks.remove(entry);
					boolean gotException = false;
					try{
						// A cancelled task is skipped here and not added again below.
						if(entry.task.runnable) entry.task.run();
					}
					catch( Exception e ){
						// don't let the timer thread die; make note of the
						// exception and don't reschedule the task.
						gotException = true;

						System.err.println("Exception during TimerEntry.run: " +  e + "\n" + Log.getCallStack( e ));
					}

                	if(gotException || entry.period == 0 || !entry.task.runnable) entry.task.runnable = false;
					else {
						// The next time counts from the scheduled time, not the finish time, so
						// runs do not drift. A late task may run again at once to catch up.
						entry.nextTime += entry.period;
						timer.tasks.add(entry);
					}
    			}
    		}
    		return ;
    	}
    }

	/**
	 * The thread reads systimeMgr on every loop, so a replacement takes effect from its next
	 * cycle.
	 */
	public void setSystemTimeManager( SystemTimeManager newSystimeMgr ){
		systimeMgr = newSystimeMgr;
	}

}
