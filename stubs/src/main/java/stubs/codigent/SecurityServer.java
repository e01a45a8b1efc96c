package stubs.codigent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Stands in for the web server whose HTTP Basic check com.peltero.codigent.CodigentTransport uses
 * as the password check (Backend.BaseUrl + Backend.Servlet.Security): on localhost:<port>, any
 * path, 200 when the Authorization header names a "user:password" line of <users file>, else 401.
 * Usage: java stubs.codigent.SecurityServer <port> <users file>  (port 0: any free port)
 */
public class SecurityServer implements HttpHandler {
    private final File users;

    public SecurityServer(File users) { this.users = users; }

    public static HttpServer start(int port, File users) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        s.createContext("/", new SecurityServer(users));
        s.start();
        return s;
    }

    public void handle(HttpExchange x) throws java.io.IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        List lines = Files.readAllLines(users.toPath());
        boolean ok = auth != null && auth.startsWith("Basic ")
            && lines.contains(new String(Base64.getDecoder().decode(auth.substring(6).trim()), "ISO-8859-1"));
        byte[] body = (ok ? "OK" : "Unauthorized").getBytes();
        x.sendResponseHeaders(ok ? 200 : 401, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
