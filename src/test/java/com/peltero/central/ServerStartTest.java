/*
 * Builds a fresh store with every table and the shipped configuration, starts the server with
 * Mobilizer, then calls AliveServlet.doGet with a response proxy and checks the health XML it
 * writes.
 */
package com.peltero.central;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import com.peltero.control.AliveServlet;
import com.peltero.repositorytesters.Create;
import com.peltero.repositoryupkeep.LoadConfig;
import com.peltero.repositoryupkeep.SeedingToolsTest;
import com.peltero.testsupport.TestStore;

import junit.framework.TestCase;

/** A full start from the shipped settings on a fresh H2 store, then the health probe. */
public class ServerStartTest extends TestCase {
    public void testFullStartThenAliveAnswersHealth() throws Exception {
        String conf = TestStore.configDir("ServerStartTest");
        SeedingToolsTest.run(Create.class, conf, "AllTables");
        SeedingToolsTest.run(LoadConfig.class, conf, "");
        Mobilizer.getInstance().initialize(new String[] {"-configpath", conf});
        // The shipped settings pick PcsFileTransport as the backend transport.
        assertEquals(com.peltero.pcs.PcsFileTransport.class, com.peltero.utils.Configuration.BackendTransport.getValue());

        final StringWriter body = new StringWriter();
        // Only getWriter answers, with a writer into body; every other call on the response
        // returns null.
        HttpServletResponse rsp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class},
            (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(body) : null);
        new AliveServlet().doGet(null, rsp);
        assertTrue(body.toString(), body.toString().startsWith("<health><status>green</status>"));
        // Right after start no database transaction is in use, while any count may be ready; (?s)
        // lets .* cross line breaks.
        assertTrue(body.toString(), body.toString().matches("(?s).*<dbtransactions>\\s*<inuse>0</inuse>\\s*<ready>\\d+</ready>.*"));
    }
}
