package com.peltero.utils;

import junit.framework.TestCase;

public class PKSemaphoreTest extends TestCase {
    /** Two waiters, two releases before either wakes: both get a permit. */
    public void testTwoReleasesWakeTwoWaiters() throws Exception {
        final PKSemaphore sem = new PKSemaphore();
        Thread a = waiter(sem);
        Thread b = waiter(sem);
        synchronized (sem) {
            sem.release();
            sem.release();
        }
        a.join(5000);
        b.join(5000);
        assertFalse(a.isAlive() || b.isAlive());
    }

    /** Starts a thread that acquires the semaphore and returns once it waits. */
    static Thread waiter(final PKSemaphore sem) throws Exception {
        Thread t = new Thread() {
            public void run() {
                try {
                    sem.acquire();
                } catch (InterruptedException e) {
                }
            }
        };
        return PKQueueTest.startWaiting(t);
    }
}
