package com.peltero.central;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class runs threads the same way that <code>ThreadPool</code> does,
 * but allows them to run in the background.
 * One or more threads are started in the <code>ThreadPool</code>, and they
 * each perform one <code>run()</code> method, which is defined by an object
 * implementing the interface <code>Threadable</code>.  The threads are
 * started by passing the object through a call to the <code>add()</code>
 * method in this class.  The number of <code>Threadables</code> is unknown
 * in advance.  After all <code>Threadables</code> have been added to the
 * <code>ThreadWaiter</code> via the <code>add()</code> method, the process
 * waits for all threads to be completed by calling the <code>waitAll()</code>
 * routine.
 * The methods <code>getExceptions()</code> and <code>getCompositeException()
 * </code> are called to detect and process any exceptions that might have
 * come from the threads.
 *
**/
public class ThreadWaiter {

    /**
    * List of Runnable objects, wrapping Threadable objects.
    **/
    private List list = Collections.synchronizedList(new ArrayList());

    /**
     * Synchronized flag set to false if waitAll is called.
     * Since waitAll must be completed before restarting again.
     **/
    private boolean adding = true;

    /**
    * Name given to the group of threads.
    **/
    private String name = null;

    /**
    * Number of the next thread being started in this waiter
    **/
    private int nextThreadNumber = 1;

    /**
    * Number allocated to this ThreadWaiter
    **/
    private int thisWaiterNumber;

    /**
    * Used to allocate waiter numbers.
    * @see thisWaiterNumber
    **/
    private static int nextWaiterNumber = 1;

    /**
    * Creates a <code>ThreadWaiter</code> with the default name.
    **/
    public ThreadWaiter() {
        this(null);
    }

    /**
    * Creates a threadwaiter. This allows you to set the name of the waiter
    * rather than using the default name consisting of: ThreadWaiter-n.
    **/
    public ThreadWaiter(String namePrefix) {
    	// The class lock gives each waiter a distinct number even when waiters are constructed
    	// concurrently.
    	synchronized (ThreadWaiter.class) {
    	    thisWaiterNumber = nextWaiterNumber++;
    	}
        if (namePrefix == null) {
            namePrefix = "ThreadWaiter";
        }
        name = namePrefix + "-" + thisWaiterNumber;
    }

    /**
     * Count the number of threads added to this waiter.
     **/
    public int threadCount() {
    	return list.size();
    }

    /**
     * Count the number of completed threads.
     **/
    public int threadDone() {
    	// toArray takes a snapshot under the list's lock. The empty LIST array only supplies the
    	// element type.
    	Runnable[] wrs = (Runnable[]) list.toArray(WaiterRunnable.LIST);
    	int count = 0;
    	for (int i = 0; i < wrs.length; i++) {
            if (((WaiterRunnable)wrs[i]).isDone()) {
                count++;
            }
    	}
    	return count;
    }
  
    /**
    * Internal method to wait for an active threadwaiter.
     * @param maxFinishTime the time at which waits end.
    **/
    protected synchronized void waitInternal(long maxFinishTime) {
        // A waiter can be waited on only once. A second call returns immediately, and clearing
        // adding makes every later add throw.
        if (!adding) {
            return;
        }
        adding = false;
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            WaiterRunnable wr = (WaiterRunnable)iter.next();
            // maxFinishTime is an absolute deadline shared by all runnables. Once it has passed,
            // the remaining ones are not waited for.
            long millisLeft = maxFinishTime - System.currentTimeMillis();
            if (millisLeft < 0) {
                millisLeft = 0;
            }
            try {
                if (millisLeft > 0) {
                    wr.waitForDone(millisLeft);
                }
            } catch (InterruptedException ie) {
                // do nothing
            }
        }
    }
    
    /**
    * Gets an array containing any exceptions returned by threads
    * in this ThreadWaiter.  Must only be called after the threads
    * have been waited for.
    **/
    public PelteRoException[] getExceptions() {
    	// Entry i matches the i-th added task and is null when that task did not throw.
    	if (adding) {
    	    throw new IllegalStateException("must wait for threads before getting exceptions");
    	}
        Runnable[] wrs = (Runnable[]) list.toArray(WaiterRunnable.LIST);
    	PelteRoException[] exceptions = new PelteRoException[wrs.length];
    	for (int i = 0; i < wrs.length; i++) {
            if (((WaiterRunnable)wrs[i]).getException() != null) {
                // Each thread's exception is wrapped, so every entry is a plain
                // PelteRoException whatever the thread threw.
                exceptions[i] = new PelteRoException("ThreadWaiter Exception", ((WaiterRunnable)wrs[i]).getException());
            }
            
        }
    	return exceptions;
    }

    /**
     * Returns null when no thread threw; otherwise returns a composite of the non-null exceptions.
     * When output is true, truncated stack traces are printed to stderr.
     */
    public PelteRoException getCompositeException(boolean output)
    	  {
    	// First look to see if there are any non-null exceptions
    	PelteRoException[] exceptions = removeNullsFromArray(
    												getExceptions());
    	PelteRoException result = null;
    	if (exceptions != null) {
    	    if (exceptions.length == 1) {
    	        result = ThreadPool.createException(exceptions[0]);
    	    }
    	    if (output) {
    	        try {
    	            showExceptions(exceptions);
    	        } catch (java.io.IOException ioe) {
    	            System.err.println ("Problems showing exceptions, first one is:");
    	            exceptions[0].printStackTrace();
    	        }
    	    }
    	    result = createCompositeException(exceptions);
    	}
    	return result;
    }

    /**
     * Waits for all the threads to complete.        <p>
     * If any exceptions were thrown,  a PelteRoException is thrown.
     * @exception PelteRoException wrapping and composite exceptions
     **/
    public void waitAll() throws PelteRoException{
        // With Long.MAX_VALUE as the deadline, the time left stays positive, so every task is
        // waited for until done.
        waitInternal(Long.MAX_VALUE);
        PelteRoException pke = getCompositeException(false);
        if (pke != null) {
            throw pke;
        }
    }

    /**
     * Get a new list of exceptions from an old one by removing
     * all null entries.  If there are no non-null entries the
     * return null.
     * @param exceptions
     * @return new list with nulls removed.
     */
    private static PelteRoException[] removeNullsFromArray(PelteRoException[] exceptions) {
        // Returns null rather than an empty array when nothing is left. getCompositeException
        // relies on this.
        int nonNullCount = 0;
    	for (int i = 0; i < exceptions.length; i++) {
    		if (exceptions[i] != null) {
    			nonNullCount++;
    		}
    	}
    	if (nonNullCount == 0) {
    	    return null;
    	}
        PelteRoException[] newList = new PelteRoException[nonNullCount];
    	int newpos = 0;
    	for (int i = 0; i < exceptions.length; i++) {
    		PelteRoException exception = exceptions[i];
    		if (exception != null) {
    			newList[newpos++] = exception;
    		}
    	}
    	return newList;
    }

    /**
     * Creates and returns a PelteRoException or
     * PelteRoCriticalException that attaches
     * the given exceptions.     <p>
     *
     * @param exceptions is an array of exceptions
     * @see PelteRoException
     * @see PelteRoCriticalException
     **/
    public static PelteRoException createCompositeException(PelteRoException[] exceptions) {
        for (int i = 0; i < exceptions.length; i++) {
            PelteRoException exception = exceptions[i];
            // A single critical entry makes the whole composite critical.
            if (exception instanceof PelteRoCriticalException
                ||
                !(exception instanceof PelteRoException)) {
                // Then use a critical exception
                return new PelteRoCriticalException(exceptions);
            }
        }
        return new PelteRoException(exceptions);
    }

    /**
     * Gets the name of this <code>ThreadWaiter</code> object.
     **/
    public String getName() {
       return name;
    }
    
    /**
    * Sets the name of this <code>ThreadWaiter</code> object.
    **/
    public void setName(String name) {
       this.name = name;
    }


    /**
     * Return the name of the next thread to be allocated by this
     * ThreadWaiter. It actually builds the thread name and increments
     * the sequence number, so it this method should only be called once
     * for each thread. Usually the name is obtained using the method
     * <pre>
     * <code>
     *    Thread.currentThread().getName()
     * <pre></code>
     * in the threadable ojbect which is added to the thread waiter
     */
    public synchronized String allocateThreadName() {
    	// Synchronized so that concurrent adds get unique suffixes, e.g. "ThreadWaiter-3-1", then
    	// "ThreadWaiter-3-2".
    	int threadnum = nextThreadNumber++;
    	return name + "-" + threadnum;
    }

    /**
     * Interrupt all the threads in this ThreadWaiter. This may cause
     * the threads to react to this interruption if they do some work in an
     * interruptable method. Otherwise this has no effect, except to set
     * the interrupted flag on the threads
     * @param reason The reason (string) for the interruption.
     */
    public void interrupt(String reason) {
    	// Only runnables that are running hold a thread. Tasks that are still queued or already
    	// finished are not interrupted.
    	for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            WaiterRunnable wr = (WaiterRunnable)iter.next();
            wr.interrupt(reason);
        }
    }


    /**
     * Wait for the threads in this ThreadWaiter to finish, up to
     * the given time.
     * @param maxMillis Maximum time to wait for things to finish.
     * @return List of threadable objects contained in the threads that were not finished.
     */
    public List shutdown(long maxMillis) {
        // This also ends the adding phase, so the waiter cannot take new tasks afterwards. Tasks
        // that never started are counted as not finished.
        waitInternal(System.currentTimeMillis() + maxMillis);
        ArrayList notFinished = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            WaiterRunnable wr = (WaiterRunnable)iter.next();
            if (!wr.isDone()) {
                notFinished.add(wr.getThreadable());
            }
        }
        return notFinished;
    }

    /**
    * Send out stack traces for any exceptions in the list
    **/
    private void showExceptions(Exception[] exceptions) throws java.io.IOException {
        // About 100 lines in total are shared out, with at least 5 per exception. For example, 3
        // exceptions get 33 lines each and 30 get 5. The array must not be empty, or this divides
        // by zero.
        int nlines = 100/(exceptions.length);
        if (nlines < 5) {
            nlines = 5;
        }
    	System.err.println("Multiple exceptions, partial stack traces follow:");
        for (int i = 0; i < exceptions.length; i++) {
            Exception ex = exceptions[i];
            java.io.StringWriter sw = new java.io.StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.StringReader(sw.toString()));
            int linepos = 0;
            while (true) {
                String linetext = reader.readLine();
                if (linetext == null) {
                    break;
                }
                // The post-increment counts printed lines, so at most nlines lines are printed per
                // exception.
                if (linepos++ >= nlines) {
                    break;
                }
            	System.err.println("[" + i + "] " + linetext);
            }
            System.err.println("");
        }
    }

  /**
    * Adds the <code>run()</code> method of the specified
    * <code>Threadable</code> to this ThreadWaiter.
    * A thread name is allocated to identify this thread.
    * @param threadable The interface of the thread's run() routine
    **/
  Runnable add(Threadable threadable) {
     // A waiter that has been waited on or shut down cannot take new tasks.
     if (!adding) {
           throw new IllegalStateException("cannot use a ThreadWaiter that has previously been waited on");
     }
     // name is allocated before constructing the WaiterRunnable
     // because the runnable checks its name when it gets underway
     // and therefore needs it to be set
     String threadName = allocateThreadName();
     WaiterRunnable wr = new WaiterRunnable(threadable,
                                       threadName);
     // The task is recorded before it is handed to the pool, so waitInternal iterates over it.
     list.add(wr);
     return wr;
  }

    /**
     * Describe the ThreadWaiter. Used for debugging
     */
    public String toString() {
        String ret = name;
        
        ret += " active: " + threadCount();
        ret += " finished: " + threadDone();
        ret += " nextThreadNumber: " + nextThreadNumber;
        ret += " thisWaiterNumber: " + thisWaiterNumber;
        
        return ret;
    }

    //////////////////////////////////////////////////////////////////////////

    private static class WaiterRunnable implements Runnable {
        Threadable threadable;
        boolean done = false;
        Exception exception = null;
        /**
         * A zero-length array used only as the element type for toArray.
         */
        public static WaiterRunnable[] LIST = new WaiterRunnable[0];
        String name;
        Thread thisThread;

        WaiterRunnable(Threadable threadable, String name) {
            this.threadable = threadable;
            this.name = name;
        }

        public void run() {
            Exception e1 = null;
            // The thread is published under the lock so that interrupt sees it consistently.
            synchronized (this) {
                thisThread = Thread.currentThread();
            }
            // The pool thread keeps this name after the task ends; it is not restored.
            thisThread.setName(name);
            try {
                threadable.run();
            } catch (Exception e) {
                e1 = e;
            } finally {
                synchronized (this) {
                    // Cleared before done is set, so a later interrupt cannot reach a pool thread
                    // that is running other work.
                    thisThread = null;
                    exception = e1;
                    done = true;
                    // Wakes threads blocked in waitForDone.
                    notifyAll();
                }
            }
        }

        public synchronized boolean isDone() {
            return done;
        }

        public synchronized void interrupt(String reason) {
            if (done) {
                System.out.println("ThreadWaiter: attempt to interrupt completed thread because: " +
                                   reason);
            }
            if (thisThread != null) {
                 // the interrupt reason is hacked into the thread name
                 // so it will appear in the final stack trace
                 thisThread.setName(thisThread.getName() + "\n" +
                                     "Reason for Interrupt: " + reason);
                 thisThread.interrupt();
           }
        }

        public Threadable getThreadable() {
            return threadable;
        }

        public synchronized Exception getException() {
            return exception;
        }

        /**
         * Returns at once when millis is 0 or less. The loop re-checks done after each wakeup,
         * including spurious ones.
         */
        public synchronized void waitForDone(long millis)
                throws InterruptedException {
            if (millis > 0) {
                while (!done) {
                    this.wait(millis);
                }
            }
        }
    }
}
