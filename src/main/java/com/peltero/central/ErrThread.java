/*
 * Runs one logging thread, created and started when the class is initialized, that persists queued
 * errors and then routes their log entries to LogThread. For each Entry, writeOut gives the error
 * a sync id, persists and commits it, fills the log entry's NAME and VALUE from the error and
 * queues it. The log row is therefore written later on LogThread, in its own transaction.
 */
package com.peltero.central;

import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PError;
import com.peltero.repositoryobjects.PLog;

class ErrThread extends AbstractLoggingThread {
    private static ErrThread instance = null;

    static {
        instance = new ErrThread();
        instance.start();
    }

    private ErrThread() {
    }

    public static ErrThread getInstance() {
        return instance;
    }


    static class Entry {
        PError pError;
        PLog pLog;

        public Entry(PError pError, PLog pLog) {
            this.pError = pError;
            this.pLog = pLog;
        }


    }

    public void put(Entry entry) {
        getQueue().put(entry);
    }

    protected void writeOut(Transaction trans, Object o) throws PelteRoException {
        Entry entry = (Entry) o;

        PError error = entry.pError;

        // persist the error
        error.setSyncId(error.getUniqueId(trans));
        error.persist(trans);
        trans.commit();

        long errId = error.getSyncRepositoryId();

        // modify the log entry now that we know the Error
        entry.pLog.setValue("NAME", error.getSeverity());

        // For severity ERROR, id 42, label Timeout and description no reply, the message is "ERROR
        // 42: Timeout: no reply". It is cut to its first 255 characters, so a 300-character
        // message loses its last 45.
        String msg = error.getSeverity() + " " + String.valueOf(errId) + ": " + error.getLabel();
        String desc = error.getDescription();
        if (desc != null) {
            msg += ": " + desc;
        }
        if (msg.length() > 255) {
            msg = msg.substring(0, 255);
        }
        entry.pLog.setValue("VALUE", msg);

        // and persist the log entry
        LogThread.getInstance().put(entry.pLog);

    }
}
