/*
 * Drives administrator logins through the servlet's doPost and judges each outcome by the URL it
 * redirects to. Request, response, session and config are java.lang.reflect.Proxy fakes that
 * answer a few methods by name and return null for every other method. The first setUp builds a
 * settings store, starts the servlet on it and populates the database. The fake session keeps
 * whatever the servlet stores in attrs, so tests can read it back.
 */
package com.peltero.web;

import com.peltero.central.Mobilizer;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repositoryupkeep.PopulateDb;
import com.peltero.testsupport.BackendStore;
import com.peltero.testsupport.TestStore;
import com.peltero.web.services.Services;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import junit.framework.TestCase;

/** Administrators' logins through the servlet's doPost, on a server started by its init. */
public class WebAuthenticationServletTest extends TestCase {
    /**
     * Set only by the first setUp, so every test in the JVM shares one started server and one
     * database.
     */
    static WebAuthenticationServlet servlet;
    static String conf;
    /**
     * JUnit 3 makes a new instance for each test method, so this map and the session over it start
     * empty in each test while the servlet stays shared.
     */
    final Map attrs = new HashMap();
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {HttpSession.class}, (p, m, a) -> m.getName().equals("getAttribute") ? attrs.get(a[0])
            : m.getName().equals("setAttribute") ? attrs.put(a[0], a[1]) : null);

    /**
     * A settings folder whose store has the tables, the settings and the active modules, loaded
     * by the setup tools in a JVM of their own (each tool starts the Mobilizer as it needs).
     */
    public static String store(String name) throws Exception {
        String dir = TestStore.configDir(name);
        FileWriter w = new FileWriter(new File(dir, "activemodules.csv"));
        // Marks twelve modules active. Closing the writer below flushes it before the child JVM
        // reads the folder.
        w.write("name,active\nFramework,true\nMPI,true\nChargeKeeper,true\nDxKeeper,true\nLabKeeper,true\n"
            + "OrderStatus,true\nRxKeeper,true\nNoteKeeper,true\nAllergyKeeper,true\nResultKeeper,true\n"
            + "VitalKeeper,true\nMedList,true\n");
        w.close();
        // The folder path is the tool's only argument, and its log goes to setup.log in the
        // folder's parent.
        TestStore.runJava(new File(dir, "../setup.log"), BackendStore.class.getName(), dir);
        return dir;
    }

    protected void setUp() throws Exception {
        if (servlet != null) return;
        conf = store("WebAuthenticationServletTest");
        servlet = new WebAuthenticationServlet();
        // The fake config lists one parameter name, pkconfig, and getInitParameter answers conf
        // whatever name it is asked for.
        servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServletConfig.class},
            (p, m, a) -> m.getName().equals("getInitParameterNames") ? Collections.enumeration(Collections.singleton("pkconfig"))
                : m.getName().equals("getInitParameter") ? conf : null));
        new PopulateDb().run();
    }

    /** Posts the login form and answers where the servlet redirects. */
    String post(final String user, final String password) throws Exception {
        HttpServletRequest request = request(user, password);
        // A one-element array, since the lambda can only capture effectively final locals; if
        // doPost never redirects, post returns null.
        final String[] url = new String[1];
        servlet.doPost(request, (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class}, (p, m, a) -> m.getName().equals("sendRedirect") ? url[0] = (String) a[0] : null));
        return url[0];
    }

    /**
     * Both getSession forms return the shared fake session. The empty context path is why expected
     * redirects start with /login. getParameter answers UserName and PassWord and gives null for
     * any other name.
     */
    HttpServletRequest request(final String user, final String password) {
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
            (p, m, a) -> m.getName().equals("getSession") ? session
                : m.getName().equals("getContextPath") ? ""
                : m.getName().equals("getRemoteAddr") ? "127.0.0.1"
                : !m.getName().equals("getParameter") ? null
                : a[0].equals("UserName") ? user : a[0].equals("PassWord") ? password : null);
    }

    public void testLoginJoinsTheSessionsWebServices() throws Exception {
        assertEquals("/login/form_login.jsp", post("doctor", "doctor"));
        // Finds the server session tied to the fake HttpSession; request(null, null) serves only
        // to carry that session.
        WebSession ws = (WebSession) Mobilizer.getInstance().getSession(request(null, null));
        assertTrue(ws.isLoggedIn());
        Services services = (Services) attrs.get(Services.SESSION_KEY);
        assertSame(ws.getServices(), services);

        // a second login in the same browser session keeps its services
        assertEquals("/login/form_login.jsp", post("doctor", "doctor"));
        WebSession again = (WebSession) Mobilizer.getInstance().getSession(request(null, null));
        // A second login builds a new WebSession, yet the same Services must pass to it, stay in
        // the session attribute and stop counting as new.
        assertNotSame(ws, again);
        assertSame(services, again.getServices());
        assertSame(services, attrs.get(Services.SESSION_KEY));
        assertFalse(services.isNew());
    }

    public void testEmptyUserNameStartsNoSession() throws Exception {
        assertEquals("/login/form_login.jsp?result=nonpassword&userName=", post("", "x"));
        assertNull(Mobilizer.getInstance().getSession(request(null, null)));
    }

    public void testRefusedLogins() throws Exception {
        assertEquals("/login/form_login.jsp?result=invaliduser&userName=nobody", post("nobody", "x"));
        // A user who exists, as the lockout step below shows, gives incomplete with a wrong
        // password, unlike the unknown nobody, which gives invaliduser.
        assertEquals("/login/form_login.jsp?result=incomplete&userName=cuddy", post("cuddy", "x"));

        // the backend refuses the password
        File answer = new File(conf, "pcsfiles/SecurityLogin.xml");
        File saved = new File(conf, "pcsfiles/SecurityLogin.saved");
        // If the rename fails, the assertion stops the test before the canned answer is touched;
        // the finally restores that answer for the steps and tests that follow.
        assertTrue(answer.renameTo(saved));
        FileWriter w = new FileWriter(answer);
        w.write("<ResponseMessage><Status>Failure</Status><StatusDescription>Invalid password</StatusDescription></ResponseMessage>");
        w.close();
        try {
            assertEquals("/login/form_login.jsp?result=login&userName=doctor", post("doctor", "wrong"));
        } finally {
            answer.delete();
            saved.renameTo(answer);
        }

        // locked out by the administrator's user page
        assertEquals("/login/form_login.jsp", post("doctor", "doctor"));
        Services services = (Services) attrs.get(Services.SESSION_KEY);
        WebSession ws = (WebSession) Mobilizer.getInstance().getSession(request(null, null));
        PKPersonnel cuddy = services.getUserService().getUserByUserName(ws, "cuddy");
        // Raising cuddy's login attempts to 99 through the doctor's session is what turns the next
        // cuddy login into result=locked.
        services.getUserService().setLoginAttempts(ws, cuddy, 99);
        assertEquals("/login/form_login.jsp?result=locked&userName=cuddy", post("cuddy", "x"));
    }
}
