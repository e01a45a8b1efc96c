package com.peltero.utils;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

public class MultipartRequestTest extends TestCase {
    /** Parsed as TransportServlet does: from the request's content type and body. */
    public void testTwoFilesAndAField() throws Exception {
        String body = "--XyZ\r\n"
            + "Content-Disposition: form-data; name=\"type\"\r\n\r\nSUBM\r\n"
            + "--XyZ\r\n"
            + "Content-Disposition: form-data; name=\"pkPI_HPL_\"; filename=\"pkPI_HPL_\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n\u0001\r\n\u0002\r\n"
            + "--XyZ\r\n"
            + "Content-Disposition: form-data; name=\"pkPI_pkMT\"; filename=\"pkPI_pkMT\"\r\n\r\n\r\n"
            + "--XyZ--\r\n";
        final byte[] bytes = body.getBytes("ISO-8859-1");
        final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (p, m, a) -> {
                if (m.getName().equals("getContentType")) return "multipart/form-data; boundary=XyZ";
                if (m.getName().equals("getContentLength")) return bytes.length;
                return new ServletInputStream() {
                    public int read() { return in.read(); }
                };
            });
        MultipartRequest multi = new MultipartRequest(req, null);
        assertEquals("SUBM", multi.getParameter("type"));
        assertEquals(2, multi.files.size());
        assertEquals("\u0001\r\n\u0002", new String((byte[]) multi.files.get("pkPI_HPL_"), "ISO-8859-1"));
        assertEquals(0, ((byte[]) multi.files.get("pkPI_pkMT")).length);
    }
}
