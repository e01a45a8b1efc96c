/*
 * Runs a batch of submit requests on worker threads, one group at a time, inside a single
 * transaction. processBatch cuts the requests into runs of equal sort order. processSubBatch
 * starts a thread per request, capped by a semaphore of getMaxThreads permits, then joins every
 * thread and folds their recorded failures into one exception. The set of tracked children and the
 * allowNewChildren flag are guarded by the set's monitor. The submitting thread, end() and
 * stopChildren all share that set.
 */
package com.peltero.submit;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKSemaphore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ThreadHandler extends SubmitHandler {
    
    //Class-Level Settings
    private static final int MAX_THREADS = 
        Configuration.SubmitMaxThreads.getValue();
    
    /**
     * Permit pool for the current sub-batch; a fresh one is made per sub-batch, and each started
     * child holds one permit until its run ends.
     */
    private PKSemaphore limiter;
    
    //Child threads currently being tracked
    private Set childThreads = new HashSet();
    private boolean allowNewChildren = true;
    
    private void addChild(THChild child) throws PelteRoException {
        synchronized(childThreads) {
            if (!allowNewChildren) {
                child.interrupt();
                throw new PelteRoException(
                "Shutting down. No new children allowed");
            }
            childThreads.add(child);
        }
    }
    
    private void removeChild(THChild child) {
        synchronized(childThreads) {
            childThreads.remove(child);
        }
    }
    
    /**
     * Returns an arbitrary tracked child, or null once none are left; callers loop on it and
     * remove each child they handle.
     */
    private THChild nextChild() {
        synchronized(childThreads) {
            Iterator i = childThreads.iterator();
            if (i.hasNext()) return (THChild)i.next();
            return null;
        }
    }
    
    /**
    * End should prevent all new children from being added, and attempt to 
    *  interrupt all running children.  Once that is done, it will run the 
    *  standard SubmitHandler end
    **/
    public boolean end() throws PelteRoException {
        // Clearing the flag under the monitor means no addChild can register a child between the
        // flag change and the interrupt sweep; nextChild and removeChild re-enter the same
        // monitor.
        synchronized (childThreads) {
            this.allowNewChildren = false;
            THChild child = null;
            // Children are interrupted and dropped from tracking but not joined, so some may still
            // be running when super.end() is called.
            while ((child = nextChild()) != null) {
                this.session.getLog().debugln(Log.SUBMIT, 2,"Interrupted " +
                    "child submit thread: " + child.getName());
                child.interrupt();
                removeChild(child);
            }
        }
        return super.end();
    }
    
    
    public void processBatch(Transaction trans) 
    throws PelteRoException, InterruptedException {
        
        if (requests.size() == 0) return;
        
        this.session.getLog().debugln(Log.SUBMIT, 2,"Threading batch of size " +
                Integer.toString(requests.size()) + " with " + 
                this.getClass().getName());
        
        //First we split the list into sub lists based on the sort order
        List subLists = new ArrayList();
        // Only adjacent requests with the same sort order share a sub-list: orders 1,1,2,1 give
        // three sub-lists [1,1], [2], [1]. The null test handles the first request, so the initial
        // 0 never merges it with anything.
        List subList = null; int lastSortOrder = 0;
        for (Iterator i = requests.iterator(); i.hasNext();) {
            Request req = (Request)i.next();
            if (subList == null || //no list, create one
                    lastSortOrder != req.getSortOrder()) { //new order
                subList = new ArrayList();
                subLists.add(subList);
            }
            lastSortOrder = req.getSortOrder();
            subList.add(req);
        }
        
        // Each sub-batch is fully joined before the next starts, so groups run in order while the
        // requests within a group run in parallel.
        try {
            for (Iterator i = subLists.iterator(); i.hasNext();) {
                this.processSubBatch(trans,(List)i.next());
            }
            // Clearing trans after commit keeps the finally block from rolling back; any exception
            // before it leaves trans set and triggers the rollback.
            trans.commit(); trans = null;
        } finally { if (trans != null) trans.rollback(); }
    }
    
    public void processSubBatch(Transaction trans, List subRequests) 
    throws PelteRoException, InterruptedException {
        
        this.session.getLog().debugln(Log.SUBMIT, 4,"Threading sub-batch of" +
                " size " + Integer.toString(subRequests.size()) + " with " + 
                this.getClass().getName());
        
        this.limiter = new PKSemaphore(this.getMaxThreads());
        for (Iterator i = subRequests.iterator(); i.hasNext();) {
            Request req = (Request)i.next();
            try {
                // runThread blocks until a permit is free; if starting or registering a child
                // fails, already started children are interrupted and joined before the failure is
                // rethrown, non-Errors wrapped in PelteRoException.
                addChild(runThread(trans,req));
            } catch (Exception e) {
                stopChildren();
                throw new PelteRoException(e);
            } catch (Error e) {
                stopChildren();
                throw e;
            }
        }
        //the last thing to do is join on all the threads
        // in the event of an interrupted exception, we should allow it to 
        //  fall through, since a parent probably did that interrupt
        //  Most likely it is because a child thread hit an error.
        
        ArrayList errors = new ArrayList();
        boolean foundCritical = false;
        THChild child = null;
        
        while ((child = nextChild()) != null) {
            try {
                if (child.isAlive()) child.join();
                removeChild(child);
                // A PelteRoCriticalException, or any recorded Throwable that is not an Exception,
                // marks the result critical; other exceptions do not. For example, one child
                // failing with a plain PelteRoException and another with OutOfMemoryError yields a
                // PelteRoCriticalException carrying both.
                if (child.error instanceof PelteRoCriticalException) {
                    foundCritical = true;
                    errors.add(child.error);
                } else if (child.error instanceof Exception) {
                    errors.add(child.error);
                } else if (child.error != null) {
                    foundCritical = true;
                    errors.add(child.error);
                }
            } catch (InterruptedException e) {
                // The interrupt is rethrown as is, without the errors gathered so far. Children
                // not yet joined are interrupted and joined first.
                foundCritical = true;
                errors.add(e);
                stopChildren();
                throw e;
            }
        }
        
        if (foundCritical) throw 
            new PelteRoCriticalException((Throwable[])
            errors.toArray(new Throwable[errors.size()]));
        else if (errors.size() > 0) throw
            new PelteRoException((Throwable[])
            errors.toArray(new Throwable[errors.size()]));
    }
    
    
    /**
     * Class-wide cap read once from configuration at class load; subclasses may override this to
     * use another limit.
     */
    protected int getMaxThreads() { return MAX_THREADS; }
    
    /**
     * A child whose join is interrupted stays in the set and is picked again by nextChild; the
     * interrupt is remembered and restored on the current thread at the end.
     */
    private void stopChildren() {
        boolean interrupted = false;
        THChild child = null;
        while ((child = nextChild()) != null) {
            child.interrupt();
            try {
                child.join();
                removeChild(child);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }
    
    /**
    * Runs a single thread.  If starting the thread runs out of memory, it 
    *  waits and retries, giving up after five attempts.
    **/
    private THChild runThread(Transaction trans, Request req) 
    throws InterruptedException {
        limiter.acquire();
        boolean done = false;
        int tries = 0; THChild child = null;
        // Four OutOfMemoryErrors cause four 5-second sleeps; a fifth gives the permit back and
        // rethrows the error.
        while (!done && tries < 5) {
            String name = 
                "Thread " + this.getClass() + "(" + req.getRefId() + ")";
            child = new THChild(trans, name, this, limiter,req);
            try { 
                tries++;
                // After shutdown starts, the child is built but not started; addChild then
                // interrupts it and throws.
                if (allowNewChildren) child.start(); 
                done = true; 
            } 
            catch (OutOfMemoryError e) { 
                done = false;
                if (tries >= 5) {
                    limiter.release();
                    throw e;
                }
                Thread.currentThread().sleep(5000);
            }
        }
        return child;
    }
    
    private static class THChild extends Thread {
        private ThreadHandler handler;
        private PKSemaphore limiter;
        private Request req;
        /**
         * Null on success; otherwise what processOne threw, read by processSubBatch after join.
         */
        private Throwable error;
        private Transaction trans;
        public THChild(Transaction t, String name, ThreadHandler th, 
                PKSemaphore l, Request r) {
            super(name);
            this.handler = th;
            this.limiter = l;
            this.req = r;
            this.trans = t;
        }
        
        public void run() {
            try {
                handler.processOne(trans,req);
            } catch (Exception e) {
                this.error = e;
            } catch (Error e) {
                this.error = e;
                throw e;
            } finally {
                trans = null;
                // Released in finally so the permit returns on success, exception or error alike.
                limiter.release();
            }
        }
    }
    
}
