/*
 * Runs as a daemon thread that polls one directory every 15 seconds. Each writable file found is
 * read into a Message, given the configured status, saved, and counted under statType. The file is
 * deleted afterwards whether or not that succeeded, and failures are counted as ERRORS. If a whole
 * pass fails, such as when the directory cannot be listed, the thread logs the error and waits an
 * extra minute.
 */
package com.peltero.monaco.dispatch;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SynapseMonitor extends Thread {
    private Logger log;
    private File monitorDir;
    private String status;
    private String dirName;
    private int statType;

    public SynapseMonitor (String instance, File monitorDir, String status, int statType) throws IOException {
        // A daemon thread does not keep the JVM running.
        this.setDaemon (true);
        this.log = Logger.getLogger (SynapseMonitor.class.getName () + '#' + instance);
        this.monitorDir = monitorDir;
        this.status = status;
        // Resolved once for logging; a failure here makes the constructor throw IOException.
        this.dirName = monitorDir.getCanonicalPath ();
        this.statType = statType;
    }

    /**
     * monitor never returns normally, so the thread ends only when an exception, such as an
     * interrupted sleep, escapes it and is logged here.
     */
    public void run () {
        try {
            log.info ("monitoring " + dirName);
            monitor ();
        } catch (Exception e) {
            log.error (dirName, e);
        }
    }

    private void monitor () throws Exception {
        while (true) {
            try {
                // listFiles returns null when the directory cannot be read, and files.length then
                // throws into the outer catch below.
                File [] files = monitorDir.listFiles ();
                for (int i = 0; i < files.length; i++) {
                    File file = files [i];
                    // Files that are not writable are skipped and left in place, to be checked
                    // again on every pass.
                    if (file.canWrite ()) {
                        String path = file.getCanonicalPath ();
                        log.debug ("found " + path);
                        try {
                            Message msg = new Message ();
                            msg.read (file);
                            msg.setStatus (status, null);
                            msg.save (DispatchDatabase.getSessionFactory ());
                            Statistics.inc (statType);
                        } catch (Exception ex) {
                            Statistics.inc (Statistics.ERRORS);
                            log.error (path, ex);
                        } finally {
                            // Deleting in finally means a file that failed to parse or save is not
                            // retried. If the delete itself fails, the file stays and is processed
                            // again on the next pass.
                            if (! file.delete ()) {
                                Statistics.inc (Statistics.ERRORS);
                                log.error ("unable to delete " + path);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                log.error (dirName, ex);
                // After a failed pass the thread waits 60 seconds plus the regular 15, so 75
                // seconds in all.
                Thread.sleep (1000 * 60);
            }

            Thread.sleep (1000 * 15);
        }
    }
}
