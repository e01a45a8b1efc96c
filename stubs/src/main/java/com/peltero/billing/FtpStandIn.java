/*
 * Serves FTP on a loopback port, one client at a time; STOR copies the data connection opened by
 * the preceding EPSV into the folder CWD reached.
 */
package com.peltero.billing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the billing site's FTP server, the one FtpTransport sends to: a JDK-only server on
 * the loopback address and a free port that takes any login and stores each upload (STOR, through
 * extended passive mode) under a root folder, following CWD. It serves one client at a time until
 * closed.
 */
public class FtpStandIn extends Thread {
    private final ServerSocket server;
    private final File root;

    public FtpStandIn(File root) throws IOException {
        super("FTP stand-in");
        this.root = root;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        try {
            while (true) {
                Socket s = server.accept();
                try {
                    serve(s);
                } catch (IOException ex) {
                    // the client went away; wait for the next one
                } finally {
                    s.close();
                }
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
        File dir = root;
        ServerSocket data = null;
        reply(out, "220 ready");
        for (String line; (line = in.readLine()) != null; ) {
            int sp = line.indexOf(' ');
            String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
            String arg = sp < 0 ? "" : line.substring(sp + 1);
            // Unlike a real FTP server, any USER or PASS gets 230 without a check.
            if (cmd.equals("USER") || cmd.equals("PASS")) {
                reply(out, "230 logged in");
            } else if (cmd.equals("TYPE") || (cmd.equals("EPSV") && arg.equals("ALL"))) {
                reply(out, "200 ok");
            } else if (cmd.equals("CWD")) {
                // CWD never checks that the folder exists, where a real server answers 550; STOR
                // creates it instead.
                dir = new File(dir, arg);
                reply(out, "250 ok");
            } else if (cmd.equals("EPSV")) {
                data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                reply(out, "229 Entering Extended Passive Mode (|||" + data.getLocalPort() + "|)");
            } else if (cmd.equals("STOR") && data != null) {
                reply(out, "150 receiving");
                Socket d = data.accept();
                dir.mkdirs();
                OutputStream file = new FileOutputStream(new File(dir, arg));
                InputStream din = d.getInputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = din.read(buf)) > 0; ) {
                    file.write(buf, 0, n);
                }
                file.close();
                d.close();
                data.close();
                data = null;
                reply(out, "226 stored");
            } else if (cmd.equals("QUIT")) {
                reply(out, "221 bye");
                return;
            } else {
                reply(out, "502 not implemented");
            }
        }
    }

    private void reply(Writer out, String msg) throws IOException {
        out.write(msg + "\r\n");
        out.flush();
    }
}
