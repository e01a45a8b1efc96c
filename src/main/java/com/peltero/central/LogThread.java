/*
 * Runs one logging thread, started when the class is initialized, that gives each queued PLog a
 * sync id from the current transaction, persists it and commits after every entry.
 */
package com.peltero.central;

import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PLog;

class LogThread extends AbstractLoggingThread {
    /**
     * The field initializer runs before the static block below, so instance is already set when it
     * is started.
     */
    private static LogThread instance = new LogThread();
    
    static {
        instance.start();
    }

    private LogThread() {
    }

    public static LogThread getInstance() {
        return instance;
    }

    public void put(PLog logEntry) {
        getQueue().put(logEntry);
    }


    protected void writeOut(Transaction trans, Object o) throws PelteRoException {
        PLog logEntry = (PLog) o;
        logEntry.setSyncId(logEntry.getUniqueId(trans));
        logEntry.persist(trans);
        trans.commit();
    }
}
