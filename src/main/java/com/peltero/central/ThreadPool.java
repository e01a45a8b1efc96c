package com.peltero.central;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactoryUser;

import com.peltero.utils.Configuration;

import java.util.List;

/**
 * Provides framework handles to an execution thread pool.<P>
 * Implemented as a PooledExecutor with configured min & max sizes and a
 * BoundedBuffer wait queue.
 */
public class ThreadPool {
    /** The threadpool executor */
    private PooledExecutor pool;
    /** Name of the threadpool */
    private String poolName;
    /** Reason for interruption (if interrupted) */
    private String interruptReason;
    /** Whether this is a high or low level threadpool */
    boolean highLevelType;

    /**
     * Construct a threadpool sized from the configuration.
     * @param poolName Name of threadpool
     * @param highLevelType Whether to use the high or low level pool settings
     */
    ThreadPool(String poolName, boolean highLevelType) {
        this.poolName = poolName;
        this.highLevelType = highLevelType;
        int threadPoolMax = 0;
        int threadPoolMin = 0;
        int threadPoolWaitBuffer = 0;
        int threadPoolKeepAliveMinutes = 0;
        
        if (highLevelType) {
        	threadPoolMax = Configuration.FrameworkMmtHighThreadPoolMax.getValue();
        	threadPoolMin = Configuration.FrameworkMmtHighThreadPoolMin.getValue();
        	threadPoolWaitBuffer = Configuration.FrameworkMmtHighThreadPoolWaitBuffer.getValue();
        	threadPoolKeepAliveMinutes = Configuration.FrameworkMmtHighThreadPoolKeepAlive.getValue();
        
        } else {
        	threadPoolMax = Configuration.FrameworkMmtLowThreadPoolMax.getValue();
        	threadPoolMin = Configuration.FrameworkMmtLowThreadPoolMin.getValue();
        	threadPoolWaitBuffer = Configuration.FrameworkMmtLowThreadPoolWaitBuffer.getValue();
        	threadPoolKeepAliveMinutes = Configuration.FrameworkMmtLowThreadPoolKeepAlive.getValue();

        }
        // The queue holds up to threadPoolWaitBuffer tasks; threadPoolMax caps the number of
        // threads.
        this.pool = new PooledExecutor(new BoundedBuffer(threadPoolWaitBuffer),threadPoolMax);
        // When every thread is busy and the queue is full, execute blocks the caller instead of
        // rejecting the task. This is why executeRunnable can be interrupted.
        pool.waitWhenBlocked();
        ((ThreadFactoryUser)pool).setThreadFactory(new DaemonThreadFactory());
        pool.setMinimumPoolSize(threadPoolMin); 
        // Converts minutes to milliseconds, e.g. 5 minutes gives 300000. The product is an int, so
        // values must stay below 35791 minutes.
        pool.setKeepAliveTime(60*1000*threadPoolKeepAliveMinutes); // as ms
    }

    /**
     * An interrupt while the caller is blocked on a full queue becomes a PelteRoException
     * that names the calling thread.
     */
    public void executeRunnable(Runnable task, Session session) throws PelteRoException {
        try {
            pool.execute(task);
        } catch (InterruptedException ie) {
            throw new PelteRoException("Pool thread interrupted: \n" +
            										 Thread.currentThread().getName() + "\n" + ie);
        }
    }

    /**
     * Adds the <code>run()</code> method of the specified
     * <code>Threadable</code> to the thread pool.
     * @param waiter The ThreadWaiter routing this
     * @param threadable The interface of the thread's run() routine
     * @param session The user's session
     **/
    public void execute(ThreadWaiter waiter,
                        Threadable threadable,
                        Session session)
        throws PelteRoException {
        ThreadPool.execute(this, waiter, threadable, session);
    }
    
    /**
     * Adds the <code>run()</code> method of the specified
     * <code>Threadable</code> to the thread pool.
     * If there is no waiter or pool, it is run inline.
     * @param tpool The ThreadPool to use
     * @param waiter The ThreadWaiter routing this
     * @param threadable The interface of the thread's run() routine
     * @param session The user's session
     **/
    public static void execute(ThreadPool tpool,
                        ThreadWaiter waiter,
                        Threadable threadable,
                        Session session)
        throws PelteRoException {
        
        // With no waiter or no pool, the task runs on the caller's thread. Its exception reaches
        // the caller directly instead of being collected by a waiter.
        if (waiter == null || tpool == null) {
        	// Then just execute the thread inline
        	try {
        		threadable.run();
        	} catch (Exception e) {
        		ThreadPool.throwException(e);
        	}
        	
        } else {
            // The waiter wraps and records the task before it is queued. This lets waitAll account
            // for it even before it starts.
            tpool.executeRunnable(waiter.add(threadable), session);
        }
    }

    /**
     * Shutdown the adapter thread pool.
     **/
    public void shutdown() {
        pool.shutdownNow();
    }

    /**
     * Interrupt all the threads in the thread pool and shutdown
     * the adapter thread pool. Drains the waiting tasks from
     * the queue.
     * @param reason reason for interruption
     * @return the tasks which were drained from the queue.
     **/
    public java.util.List interruptAndShutdown(String reason) {
        // The reason is stored before threads are interrupted, so interrupted tasks can read it
        // through getInterruptReason.
        interruptReason = reason;
        pool.interruptAll();
        pool.shutdownNow();
        // Drained after shutdown; these are queued tasks that never started.
        return pool.drain();
    }

    /**
     * Get the reason for interruption (if interrupted)
     * @return reason for interruption.
     */
    public String getInterruptReason() {
        return interruptReason;
    }

    /**
    * Throws the given Exception as a PelteRoException.
    * If the given Exception is already a PelteRoException,
    * then it throws that Exception, otherwise it throws a new
    * PelteRoCriticalException which attaches the given Exception.
    * Does nothing if the given Exception is null.
    * @see PelteRoException
    */
    public static void throwException(Exception e)
        throws PelteRoException {
        if (e != null) {
        	throw ThreadPool.createException(e);
        }
    }

    /**
    * If the given Exception is already a PelteRoException,
    * then it returns that Exception, otherwise it creates a new
    * PelteRoCriticalException which attaches the given Exception.
    * @see PelteRoException
    */
    public static PelteRoException createException(Exception e) {
        if (e instanceof PelteRoException) {
            return (PelteRoException)e;
        } else
            return new PelteRoCriticalException(e);
    }

    public String toString() {
        String ret = poolName;
        
        if (highLevelType) {
        	ret += " [highLevelType] ";
        } 
        // getPoolSize counts the threads currently in the pool, not only the busy ones.
        ret += " active: " + pool.getPoolSize();
        ret += " min: " + pool.getMinimumPoolSize();
        ret += " max: " + pool.getMaximumPoolSize();
        
        return ret;
    }
}
