package stubs.pcs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the PCS web server (WebRequest.asp) that com.peltero.pcs.PcsTransport posts to:
 * on localhost:<port>, any path, it answers the posted XML request with the file
 * <pcsfiles>/<TransactionName>.xml, as PcsFileTransport does.
 * Usage: java stubs.pcs.PcsWebServer <port> <pcsfiles folder>
 */
public class PcsWebServer implements HttpHandler {
    private static final Pattern NAME = Pattern.compile("<TransactionName>\\s*([^<\\s]+)\\s*</TransactionName>");
    private final File dir;

    public PcsWebServer(File dir) { this.dir = dir; }

    public static HttpServer start(int port, File dir) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        s.createContext("/", new PcsWebServer(dir));
        s.start();
        return s;
    }

    public void handle(HttpExchange x) throws java.io.IOException {
        String req = new String(read(x.getRequestBody()), "ISO-8859-1");
        Matcher m = NAME.matcher(req);
        File f = m.find() ? new File(dir, m.group(1) + ".xml") : null;
        byte[] body = f != null && f.isFile() ? read(new FileInputStream(f)) : new byte[0];
        x.getResponseHeaders().set("Set-Cookie", "ENSession=standin; path=/");
        x.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        OutputStream o = x.getResponseBody();
        o.write(body);
        o.close();
    }

    static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
