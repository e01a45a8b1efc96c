package com.peltero.utils;

import junit.framework.TestCase;

public class PKQueueTest extends TestCase {
    /** Two consumers wait with different choosers; a put reaches the one whose chooser takes it. */
    public void testPutReachesTheConsumerThatChoosesIt() throws Exception {
        PKQueue q = new PKQueue();
        final Object[] got = new Object[2];
        Thread a = consumer(q, "a", got, 0);
        Thread b = consumer(q, "b", got, 1);
        q.put("b");
        b.join(5000);
        assertEquals("b", got[1]);
        q.put("a");
        a.join(5000);
        assertEquals("a", got[0]);
    }

    /** Starts a consumer taking only the given element and returns once it waits. */
    static Thread consumer(final PKQueue q, final String wanted, final Object[] got, final int slot) throws Exception {
        Thread t = new Thread() {
            public void run() {
                try {
                    got[slot] = q.get(new PKQueue.Visitor() {
                        public boolean choose(Object obj) {
                            return wanted.equals(obj);
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        };
        return startWaiting(t);
    }

    /** Starts the thread as a daemon and returns once it waits. */
    static Thread startWaiting(Thread t) throws Exception {
        t.setDaemon(true);
        t.start();
        while (t.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        return t;
    }
}
