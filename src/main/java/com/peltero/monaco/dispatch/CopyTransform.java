/*
 * Forwards each matched message unchanged to a configured directory after recording a configured
 * status on it. The status is read when the instance is built, and the target directory is created
 * in init, which must run before transform.
 */
package com.peltero.monaco.dispatch;

import com.interfaceware.chameleon.ChameleonException;

import java.io.File;
import java.io.IOException;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Logger;

public class CopyTransform extends Transform {
    private Logger log;
    private File dir;
    private String status;

    public CopyTransform(final String instance) {
        super(instance);
        log = Logger.getLogger(CopyTransform.class.getName() + "#" + instance);
        status = Config.getString(instance + ".status");
    }

    public void init() throws IOException, HibernateException, ChameleonException {
        log.debug("initializing");
        dir = Config.getDir(instance + ".dir");
        log.info("forwarding to " + dir.getCanonicalPath());
    }

    public void transform(final Message msg) throws IOException, HibernateException, ChameleonException {
        log.info(msg.getType() + " " + msg.getFilename());
        msg.setStatus(status, null);
        msg.save(DispatchDatabase.getSessionFactory());
        // The copy keeps the inbound file name, so two messages with the same name are written to
        // the same path.
        msg.write(new File(dir, msg.getFilename()));
    }
}
