package com.peltero.pkapiweb;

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
}
