/*
 * Drains a PKQueue one entry at a time, handing each entry to the subclass's writeOut together
 * with a Transaction. The transaction is kept open across entries until it is older than
 * TX_STAY_ALIVE, and it is aborted and dropped after any failure. The loop ends only when the
 * PKQueue.FINISHED marker is taken.
 */
package com.peltero.central;

import com.peltero.repository.Transaction;
import com.peltero.utils.PKQueue;

/**
 * Superclass for threads that are responsible for logging information to the repository
 */
abstract class AbstractLoggingThread extends Thread {
    public final static long TX_STAY_ALIVE = 30 * 60 * 1000;     // 30 minutes
    private PKQueue queue;


    protected AbstractLoggingThread() {
        super();

        queue = new PKQueue();
        // The thread is named after the concrete subclass. As a daemon thread it does not keep the
        // JVM running, so entries still queued at exit are not written.
        setName(getClass().getName());
        setDaemon(true);
    }

    /*************************************************************************
     * Subclasses must implement this to write out whatever thing
     * they've pulled off of the queue.
     */
    abstract protected void writeOut(Transaction trans, Object o) throws PelteRoException;


    protected PKQueue getQueue() {
        return queue;
    }


    final public void run() {

        Transaction trans = null;
        long txStartTime = 0L;

        while (true) {
            boolean ok = false;
            try {
                try {
                    Object entry = queue.get();
                    // Returning here runs the finally block with ok still false, so an open
                    // transaction is aborted on shutdown.
                    if (entry == PKQueue.FINISHED) {
                        // time to quit
                        return;
                    }


                    // Age is checked only when an entry arrives. A transaction started at minute 0
                    // is replaced when the next entry comes after minute 30, however long the
                    // queue sat idle.
                    if ((trans != null) && (System.currentTimeMillis() - txStartTime) > TX_STAY_ALIVE) {
                        trans.abort();      // replace a transaction that has been open too long
                        trans = null;
                    }

                    if (trans == null) {
                        trans = new Transaction();
                        trans.start();
                        txStartTime = System.currentTimeMillis();
                    }

                    writeOut(trans, entry);

                    ok = true;

                }
                finally {
                    if (!ok && trans != null) {
                        // The field is cleared before abort so that, if abort itself throws, the
                        // next entry still starts a new transaction.
                        Transaction temp = trans;
                        trans = null;
                        temp.abort();
                    }
                }
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
