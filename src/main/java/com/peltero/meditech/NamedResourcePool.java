/*
 * Limits how many callers may hold a resource at once, one limit per name. getNamedResource finds
 * or creates the ResourcePool for a name in a shared static map, then blocks in allocate until a
 * slot frees up. Every Resource it returns must be passed to freeResource to give the slot back.
 * The maximum is used only when the pool is first created, so a later call with a different
 * maximum reuses the existing limit. Debug tracing goes to standard output.
 */
package com.peltero.meditech;

import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class NamedResourcePool {
    /**
     * A handle for one held slot that records its pool, so freeResource can return it without a
     * name lookup.
     */
    public static class Resource {
        ResourcePool pool;
        String name;
        int index;

        public Resource(ResourcePool pool, String name, int index)
        {
            this.pool = pool;
            this.name = name;
            this.index = index;
        }

		public void print(String message)
		{
			System.out.println(NamedResourcePool.hourtime.format(new Date()) +
							   ": " + name + "/" + index + ": " + message);
		}
    }

    public static class ResourcePool
    {
		/**
		 * Incremented under the pool lock on every allocate call, including calls later aborted by
		 * interrupt. It serves only to tell waiters apart in the trace.
		 */
		int nextTicket = 0;
		/**
		 * The number of handles currently out. allocate raises it and free lowers it, both while
		 * holding the pool monitor.
		 */
		int numResources = 0;
		int maxResources = 20;
		String name;

		public ResourcePool(String name, int maxResources)
        {
            if (procDebug) {
                System.out.println(hourtime.format(new Date()) +
                                   ": proc: initializing pool for " + name +
                                   " with " + maxResources + " slots");
            }
            this.name = name;
            this.maxResources = maxResources;
        }

        synchronized Resource allocate()
            throws InterruptedException, IllegalMonitorStateException
        {
            int ticket = nextTicket++;

            if (debug) {
                System.out.println(hourtime.format(new Date()) +
                                   ": " + name + "/" + ticket +
                                   ": new ticket waiting");
            }
            // A maximum of 0 means the pool is unlimited.
            while ((maxResources != 0) && (numResources >= maxResources)) {
                if (debug) {
                    System.out.println(hourtime.format(new Date()) +
                                       ": " + name + "/" + ticket +
                                       ": no slot available; sleeping");
                }
                try {
                    wait();
                } catch (InterruptedException ie) {
                    if (debug) {
                        System.out.println(hourtime.format(new Date()) +
                                           ": " + name + "/" + ticket +
                                           ": ticket aborted by interrupt");
                    }
                    // The count has not changed yet, so an interrupted waiter takes no slot.
                    throw ie;
                }
            }

            if (debug) {
                System.out.println(hourtime.format(new Date()) +
                                   ": " + name + "/" + ticket +
                                   ": looking");
            }
            Resource e = new Resource(this, name, ticket);
            
            numResources++;
            if (debug) {
                e.print("allocated; " +
                        (maxResources - numResources) + " slot" +
                        ((maxResources - numResources) == 1 ? "" : "s") +
                        " available");
            }
            return e;
        }

        synchronized void free(Resource e)
        {
            // Each call gives back one slot, so every handle must be freed exactly once.
            numResources--;
            notifyAll();
            if (debug) {
                e.print("freed; " +
                        (maxResources - numResources) + " slot" +
                        ((maxResources - numResources) == 1 ? "" : "s") +
                        " available");
            }
        }
    }

    static boolean debug = true;
    static boolean netDebug = true;
    static boolean procDebug = true;

    static TimeZone local = TimeZone.getDefault();
    static SimpleDateFormat datetime = new SimpleDateFormat("MM/dd HH:mm");
    /**
     * Formatting is synchronized because this one formatter is shared by every thread that prints
     * trace lines.
     */
    static SimpleDateFormat hourtime = new SimpleDateFormat("HH:mm:ss.SSS") {
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    };
    static {
        datetime.setTimeZone(local);
        hourtime.setTimeZone(local);
    }

    /**
     * Guarded by synchronizing on the map itself.
     */
    private static HashMap resourcePools = new HashMap();

    /**
     * Obtain a resource from the pool with the given name, creating the
     * pool with the given maximum number of slots if it does not exist yet.
     * Blocks until a slot is free.
     */
    public static Resource getNamedResource(String name, int max)
        throws IOException, InterruptedException
    {
        if (procDebug) {
			System.out.println(hourtime.format(new Date()) +
							   ": " +
							   "res: lookup up resource pool (" + name + ")...");
        }

        ResourcePool p;
        // Lookup and insertion share one lock, so concurrent callers with the same name get the
        // same pool. Allocation happens after the lock is released, so a wait on one pool does not
        // block lookups of other pools.
        synchronized (resourcePools) {
            p = (ResourcePool)resourcePools.get(name);
            if (p == null) {
                p = new ResourcePool(name, max);
                resourcePools.put(name, p);
            }
        }

        if (procDebug) {
			System.out.println(hourtime.format(new Date()) +
							   ": " +
							   "res: allocating resource (" + name + ")...");
        }

		Resource e = p.allocate();
        if (debug) {
            e.print("ready to go");
        }

        return e;
    }

    public static void freeResource(Resource e) {
        // A null handle is ignored, so callers can free in a finally block even when allocation
        // never returned.
        if (e == null) return;
        e.pool.free(e);
    }
}
