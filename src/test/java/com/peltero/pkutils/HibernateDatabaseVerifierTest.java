/*
 * Configures the dispatch database on an in-memory H2 store and adds a capturing log4j appender to
 * the verifier's logger at DEBUG. It runs the verifier with a filter that records every class name
 * offered and accepts only the dispatch Message class. The checks show the verifier is offered
 * JbrLab from the mappings it finds, and that it logged no results for the accepted class on the
 * just-created schema.
 */
package com.peltero.pkutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sf.hibernate.Session;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import com.peltero.monaco.dispatch.DispatchDatabase;

import junit.framework.TestCase;

/** The verifier finds the monaco mapping on the class path and queries its class. */
public class HibernateDatabaseVerifierTest extends TestCase {
    public void testVerifiesTheMonacoMessageMapping() throws Exception {
        Properties props = new Properties();
        props.setProperty("hibernate.connection.url", "jdbc:h2:mem:verifier;MODE=Oracle");
        props.setProperty("hibernate.hbm2ddl.auto", "create");
        DispatchDatabase.configure(props);
        final List seen = new ArrayList();
        final List logged = new ArrayList();
        Logger log = Logger.getLogger(HibernateDatabaseVerifier.class);
        // DEBUG lets messages down to debug level reach the capturing appender.
        log.setLevel(Level.DEBUG);
        log.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { logged.add(e.getRenderedMessage()); }
            public void close() {}
            public boolean requiresLayout() { return false; }
        });
        Session s = DispatchDatabase.getSessionFactory().openSession();
        // Accepting only Message means the verifier's log for accepted classes should show just
        // that one class.
        new HibernateDatabaseVerifier(new HibernateDatabaseVerifier.Filter() {
            public boolean accept(String cname) { seen.add(cname); return cname.endsWith(".dispatch.Message"); }
        }).verify(s);
        s.close();
        assertTrue(seen.toString(), seen.contains("com.peltero.monaco.jbr.JbrLab"));
        // No results because create has just built an empty schema and nothing was inserted.
        assertTrue(logged.toString(), logged.contains("hibernate verify class com.peltero.monaco.dispatch.Message: no results"));
    }
}
