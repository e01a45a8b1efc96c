/*
 * Sends HL7 messages that contain at least one OBX segment through the Chameleon Transformer and
 * records each outcome as a status on the message. Only one instance can be built per JVM. init
 * must run before transform so the loaded transformer and the JbrDatabase are ready. transform
 * saves the message through the dispatch session factory before parsing and again once the outcome
 * is known.
 */
package com.peltero.monaco.dispatch;

import com.interfaceware.chameleon.ChameleonException;
import com.peltero.monaco.jbr.JbrDatabase;
import com.peltero.monaco.transform.Transformer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Logger;

public class ChameleonTransform extends Transform {
    // set by the first instance; a second instance is rejected
    private static Logger log;
    private Transformer transformer;

    public ChameleonTransform(final String instance) {
        super(instance);
        // The guard reads a static field, so a second construction fails even if the first
        // instance is no longer referenced.
        if (log != null) {
            throw new IllegalStateException("Cannot specify ChameleonTransform twice");
        }
        log = Logger.getLogger(classForName("com.peltero.monaco.dispatch.ChameleonTransform"));
    }

    public void init() throws IOException, HibernateException, ChameleonException {
        log.info("initializing");
        transformer = new Transformer();
        // The vmd path comes from the key "<instance>.vmd". A missing or blank entry makes
        // Config.getString throw before anything is loaded.
        final String vmd = Config.getString(instance + ".vmd");
        log.info("loading " + vmd);
        transformer.load(vmd);

        // set up db
        final Properties props = new Properties();
        // Uses the same url, user and password keys as the dispatch database. With -dropcreate,
        // the schema is recreated and SQL is echoed.
        props.put("hibernate.connection.url", Config.getString(Config.URL));
        props.put("hibernate.connection.password", Config.getString(Config.PASSWORD));
        props.put("hibernate.connection.username", Config.getString(Config.USER));
        if (Dispatch.dropCreate) {
            props.setProperty("hibernate.hbm2ddl.auto", "create");
            props.setProperty("hibernate.show_sql", "true");
        }
        JbrDatabase.configure(props);
    }

    public void transform(final Message msg) throws IOException, HibernateException, ChameleonException {
        log.debug(msg.getType() + " " + msg.getFilename());
        final boolean hasObx = hasObx(msg);
        if (hasObx) {
            // Saving "IP" before parsing means a run that dies inside the parser leaves that
            // status in the database.
            msg.setStatus("IP", null);
            msg.save(DispatchDatabase.getSessionFactory());
            try {
                transformer.parseMessage(msg.toFlatwire(), null);
                msg.setStatus("PD");
                Statistics.inc(1);
            } catch (Exception ex) {
                Statistics.inc(3);
                msg.setStatus("RJ", ex);
            }
        } else {
            msg.setStatusAndReason("IG", "NO OBX");
            Statistics.inc(2);
        }
        // This one save stores whichever final status one of the branches above set.
        msg.save(DispatchDatabase.getSessionFactory());
    }

    private boolean hasObx(final Message msg) {
        // The match is case-sensitive and needs the pipe directly after "OBX". An empty segment
        // list returns false, and the message is then ignored.
        final Iterator iter = msg.getSegments().iterator();
        while (iter.hasNext()) {
            final String seg = (String) iter.next();
            if (seg.startsWith("OBX|")) {
                return true;
            }
        }
        return false;
    }

    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
