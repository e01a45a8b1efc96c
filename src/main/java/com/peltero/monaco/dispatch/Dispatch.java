/*
 * Runs the dispatcher. main parses the arguments, loads Config, configures the dispatch database
 * and calls Transform.initAll, then polls the inbound directory every five seconds unless
 * -dropcreate was given. Each readable, writable file becomes a Message. That Message is saved
 * with status "RY", deleted from disk and passed to every handler whose rule matches its type and
 * segments. Statistics are logged and rolled at fifteen-minute boundaries. Failures for one file
 * or one handler are counted and logged without stopping the loop.
 */
package com.peltero.monaco.dispatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Dispatch is an HL7 transformation mechanism. It sits in front of the transformation engine and distributes HL7 messages to
 * various transformations depending on the message type and/ or content.<br>
 * The transformations are specified in the pkdispatch.properties file.<br>
 * The general pattern is <xxx>.class and <xxx>.pattern. For example:<br>
 * com.peltero.monaco.dispatch.ChameleonTransform means route to com.peltero.monaco.dispatch.ChameleonTransform
 * com.peltero.monaco.dispatch.CopyTransform means copy to another directory.<br>
 * A single message can be matched by multiple transformation rules. Each matching transform will "fire".
 */
public class Dispatch {
    private static Logger log = Logger.getLogger(classForName("com.peltero.monaco.dispatch.Dispatch"));
    public static final String RES_CONFIG = "/pkdispatch.properties.standard";

    /**
     * Set by -dropcreate and also read by ChameleonTransform.init. When true, the schema is
     * recreated, monitoring is skipped and main returns after init.
     */
    public static boolean dropCreate = false;

    private File configFile = new File(Config.FILENAME);

    public Dispatch() {
        super();
    }

    public static void dumpTextResource(final String resourceName, final PrintStream out) throws IOException {
        // Copies the resource one byte at a time, printing each byte as a single char.
        final InputStream s = Dispatch.class.getResourceAsStream(resourceName);
        int ch;
        while ((ch = s.read()) > -1) {
            out.print((char) ch);
        }
        s.close();
    }

    public static void main(final String[] args) {
        try {
            final Dispatch d = new Dispatch();
            if (d.args(args)) {
                d.init();
                if (!dropCreate) {
                    d.monitor();
                }
            }
        } catch (final Throwable ex) {
            // Any throwable, including a config or database error during init, is logged as fatal
            // and main returns.
            log.fatal("badness", ex);
        }
    }

    private boolean args(final String[] args) {
        try {
            if (args.length == 0) {
                // With no arguments, the default file in the working directory is used. If that
                // file is absent, the bundled template is written there and false stops the run so
                // the file can be edited first.
                configFile = new File(Config.FILENAME);
                if (!configFile.exists()) {
                    dump();
                    System.out.println("Config file " + Config.FILENAME
                            + " created with defaults. Review the config file and restart.");
                    return false;
                }
            } else {
                for (int i = 0; i < args.length; ++i) {
                    final String arg = args[i];
                    if (arg.equals("-config")) {
                        // The following argument is consumed as the path, so "-config x.properties
                        // -dropcreate" is read as two options.
                        configFile = new File(args[++i]);
                    } else if (arg.equals("-dropcreate")) {
                        dropCreate = true;
                        BasicConfigurator.configure();
                    } else {
                        throw new IllegalStateException("bad arg " + arg);
                    }
                }
            }
            return true;
        } catch (final IOException e) {
            log.fatal(e);
            return false;
        } catch (final IllegalStateException e) {
            log.fatal(e);
            return false;
        }
    }

    /**
     * Config must be loaded first, because the database settings and the handler instances both
     * come from it. Transform.initAll runs last, after the dispatch database is configured.
     */
    private void init() throws Exception {
        Config.init(configFile);

        final Properties props = new Properties();
        props.put("hibernate.connection.url", Config.getString(Config.URL));
        props.put("hibernate.connection.password", Config.getString(Config.PASSWORD));
        props.put("hibernate.connection.username", Config.getString(Config.USER));
        if (dropCreate) {
            props.setProperty("hibernate.hbm2ddl.auto", "create");
            props.setProperty("hibernate.show_sql", "true");
        }
        DispatchDatabase.configure(props);

        Transform.initAll();
    }

    private void monitor() throws Exception {
        final File inboundDir = Config.getDir(Config.INBOUND);
        log.info("monitoring " + inboundDir);
        // 900000 ms is fifteen minutes.
        final long statInterval = 900000L;
        long statLast = 0;
        for (;;) {
            final long now = System.currentTimeMillis();
            // statLast starts at 0, so the first pass logs at once. Afterwards it holds the next
            // quarter-hour boundary counted from the epoch: now = 1,000,000 gives (1 * 900,000) +
            // 900,000 = 1,800,000.
            if (statLast < now) {
                Statistics.log();
                Statistics.roll();
                statLast = ((now / statInterval) * statInterval) + statInterval;
            }

            final File[] files = inboundDir.listFiles();
            for (int i = 0; i < files.length; ++i) {
                final File file = files[i];
                // Counter 5 is bumped for every file listed, including those skipped below.
                Statistics.inc(5);
                try {
                    // Unreadable or unwritable files stay in place, so they are counted and logged
                    // again on every poll.
                    if (!file.canRead()) {
                        Statistics.inc(4);
                        log.error("not readable " + file.getCanonicalPath());
                    } else if (!file.canWrite()) {
                        Statistics.inc(4);
                        log.error("not writeable " + file.getCanonicalPath());
                    } else {
                        final Message msg = new Message();
                        msg.read(file);
                        // A file without a type is not deleted either, so it is reported again on
                        // each pass.
                        if (msg.getType() == null) {
                            Statistics.inc(4);
                            log.error("no message type " + file.getCanonicalPath());
                        } else {
                            log.debug("processing " + file.getCanonicalPath());
                            msg.setStatus("RY", null);
                            // The message is saved before the file is deleted, so its record
                            // exists even if deletion or dispatch fails. A failed delete is
                            // counted, but dispatch still runs and the file remains to be read on
                            // the next poll.
                            msg.save(DispatchDatabase.getSessionFactory());
                            if (!file.delete()) {
                                Statistics.inc(4);
                                log.error("unable to delete " + file.getCanonicalPath());
                            }
                            dispatch(msg);
                        }
                    }
                } catch (final Exception ex) {
                    // Catching per file keeps one bad file from stopping the rest of the batch or
                    // the polling loop.
                    Statistics.inc(4);
                    log.error(file, ex);
                }
            }

            Thread.sleep(5 * 1000);
        }
    }

    private boolean dump() throws IOException {
        final PrintStream out = new PrintStream(new FileOutputStream(Config.FILENAME));
        dumpTextResource(RES_CONFIG, out);
        out.close();
        return false;
    }

    private void dispatch(final Message msg) throws IOException, HibernateException {
        final ArrayList transforms = extractHandlers(msg.getType(), msg.getSegments());
        if (transforms.size() == 0) {
            // With no matching rule, the message is saved as "IG", and counters 0 and 2 are both
            // bumped.
            msg.setStatus("IG", null);
            msg.save(DispatchDatabase.getSessionFactory());
            Statistics.inc(0);
            Statistics.inc(2);
        } else {
            final Iterator iter = transforms.iterator();
            while (iter.hasNext()) {
                final Transform transform = (Transform) iter.next();
                try {
                    // Counter 0 is bumped once for each handler fired. A failing handler is
                    // counted and logged, and the remaining handlers still run.
                    Statistics.inc(0);
                    transform.transform(msg);
                } catch (final Exception ex) {
                    Statistics.inc(4);
                    log.error(ex);
                }
            }
        }
    }

    /**
     * Walks the rules in configuration order and adds one handler per matching rule, so an
     * instance with two matching patterns fires twice. A regex must match a whole segment, one
     * matching segment is enough, and a rule with no regex matches any message of that type.
     */
    private ArrayList extractHandlers(final String msgType, final ArrayList segments) {
        final ArrayList handlers = new ArrayList();
        for (final Iterator iter = Config.getPatternEntries().iterator(); iter.hasNext();) {
            final Config.PatternEntry entry = (Config.PatternEntry) iter.next();
            if (entry.msgType.equals(msgType)) {
                boolean matched = false;
                if (entry.pattern != null) {
                    segmentloop: for (final Iterator segs = segments.iterator(); segs.hasNext();) {
                        final String segment = (String) segs.next();
                        final Matcher matcher = entry.pattern.matcher(segment);
                        if (matcher.matches()) {
                            matched = true;
                            break segmentloop;
                        }
                    }
                } else {
                    matched = true;
                }
                if (matched) {
                    handlers.add(entry.handler);
                }
            }
        }
        return handlers;
    }

    /**
     * Turns ClassNotFoundException into an error, so the static logger can be set in its field
     * initializer.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
