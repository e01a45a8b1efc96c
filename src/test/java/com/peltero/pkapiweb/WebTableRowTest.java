package com.peltero.pkapiweb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpSession;

import com.peltero.pkapi.PkPrintable;

import junit.framework.TestCase;

public class WebTableRowTest extends TestCase {
    /** A linking column without a title displayer renders as a link to its page, labelled. */
    public void testLinkWithoutTitle() {
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpSession.class}, (p, m, a) -> null);
        WebCustomLink link = (printable, label, args) -> printable;
        WebTableLayout layout = new WebTableLayout();
        layout.addColumn(-1, "Name", (HtmlDisplayer) null, link, "generic.jsp", (HtmlDisplayer) null);
        String html = (String) new WebTableRow(session, layout, new PkPrintable() {}, null).next();
        assertTrue(html, html.startsWith("<a href=\"generic.jsp?obj=_PKATTR_") && html.endsWith("&title=\">Name</a>"));
    }

    /** Debug output whose file cannot be opened goes to standard error and leaves it open. */
    public void testDebugFallbackKeepsStandardErrorOpen() {
        File f = new File("/tmp/pkweb.out"), kept = new File("/tmp/pkweb.out.kept");
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(!f.exists() || f.renameTo(kept));
        try {
            assertTrue(f.mkdir()); // a folder: the file cannot be opened
            System.setErr(new PrintStream(out, true));
            PkWeb.debugln("first");
            System.err.println("second");
        } finally {
            System.setErr(err);
            f.delete();
            kept.renameTo(f);
        }
        assertTrue(out.toString(), out.toString().contains("first") && out.toString().contains("second"));
    }
}
