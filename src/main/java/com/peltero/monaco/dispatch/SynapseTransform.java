/*
 * Forwards messages through a directory tree under the instance's basedir. init resolves the
 * inbound, rejected and processed directories and starts one SynapseMonitor each on rejected and
 * processed. transform marks a message ST_PROCESSING, saves it and writes it into inbound. Files
 * that later appear in rejected or processed are saved by the monitors with the matching status.
 */
package com.peltero.monaco.dispatch;

import java.io.File;
import java.io.IOException;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Logger;

public class SynapseTransform extends Transform {
    private Logger log;

    private File inboundDir, rejectedDir, processedDir;

    public SynapseTransform (String instance) {
        super (instance);

        this.log = Logger.getLogger (SynapseTransform.class.getName() + '#' + instance);
    }

    /**
     * Must run before transform, since inboundDir is null until then; every call starts two more
     * monitor threads.
     */
    public void init () throws IOException, HibernateException {
        log.debug ("initializing");

        File baseDir = Config.getDir (instance + ".basedir");

        inboundDir = Config.getDir (baseDir, "inbound");
        log.info ("forwarding to " + inboundDir.getCanonicalPath ());

        rejectedDir = Config.getDir (baseDir, "rejected");
        processedDir = Config.getDir (baseDir, "processed");

        new SynapseMonitor (instance, rejectedDir, Message.ST_REJECTED, Statistics.REJECTED).start ();
        new SynapseMonitor (instance, processedDir, Message.ST_PROCESSED, Statistics.PROCESSED).start ();
    }

    public void transform (Message msg) throws IOException, HibernateException {
        log.debug ("forwarding " + msg.getType() + ' ' + msg.getFilename());

        // createTempFile gives a unique name; its empty file is made outside inboundDir and removed,
        // so only the write below puts a file in inboundDir.
        if (msg.getFilename () == null) {
            File tmp = File.createTempFile ("syn", ".hl7");
            tmp.delete ();
            msg.setFilename (tmp.getName ());
        }

        // Saving before writing means a failed save leaves inbound untouched, while a failed write
        // leaves a saved ST_PROCESSING record with no file.
        msg.setStatus (Message.ST_PROCESSING, null);
        msg.save (DispatchDatabase.getSessionFactory ());
        // The file keeps the message's own filename, so a file of the same name already in inbound
        // is overwritten.
        msg.write (new File (inboundDir, msg.getFilename ()));
    }
}
