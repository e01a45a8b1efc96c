package com.peltero.testing;

import java.io.FileWriter;

import junit.framework.TestCase;

/** Processes meeting at a barrier through files in the working folder; threads stand in for them. */
public class ProcessSynchronizerTest extends TestCase {
    private Thread barrier(final ProcessSynchronizer s) {
        Thread t = new Thread() {
            public void run() {
                try {
                    s.barrier("t");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** A ready file left by an interrupted run; the master reaches the barrier before the slave starts. */
    public void testLeftoverReadyFile() throws Exception {
        new FileWriter("procsync.t.1.ready").close();
        Thread master = barrier(new ProcessSynchronizer(0, 2));
        Thread.sleep(500);
        Thread slave = barrier(new ProcessSynchronizer(1, 2));
        master.join(5000);
        slave.join(5000);
        assertFalse(master.isAlive() || slave.isAlive());
    }
}
